/*
 * Drives the playback screen, a ViewFlipper that switches between a pager page (child 0) and a
 * lyric page (child 1). Player callbacks update the lyric view and the PlayPager; those that
 * arrive while the fragment is not resumed set needsRefresh, and onResume then reloads the music
 * list and moves both views to the current position. FFT frames from VisualizerController reach
 * the pager only while the fragment is resumed, and the listener added in onViewCreated is removed
 * in onDestroyView. The displayed child is saved and restored under one bundle key, and it decides
 * whether the screen is kept on.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import app.audio.effects.AudioSessionManager;
import app.audio.effects.VisualizerController;
import app.lib.music.audio.effects.preset.ThemeChangedEvent;
import media.core.music.model.event.LyricChangedEvent;
import com.prisario.music.model.lrc.LrcManager;
import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingsDialog;
import app.music.util.MusicPreferences;
import app.core.skin.theme.Theme;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.ui.PlayPager;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.AndroidUtil;
import com.lb.library.ColorUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class PlayMusicFragment extends BaseFragment2 implements View.OnClickListener,
        VisualizerController.VisualizerListener {

    private ImageView soundButton;
    private ViewFlipper flipper;
    private LyricView lyricView;
    private PlayPager lyricController;
    private Music currentMusic;
    /**
     * Starts true so the first onResume reloads the list and the position; set again whenever an
     * update is deferred while the fragment is not resumed.
     */
    private boolean needsRefresh = true;

    public static PlayMusicFragment newInstance() {
        return new PlayMusicFragment();
    }

    @Override
    public void onPlayModeChanged() {
        // The effect check runs in both cases; only the not-resumed case also schedules the full
        // refresh in onResume.
        if (isResumed()) {
            lyricController.checkEffectChanged();
        } else {
            lyricController.checkEffectChanged();
            needsRefresh = true;
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        lyricView.setCurrentTime(progress);
        lyricController.setCurrentTime(progress);
    }

    @Override
    public void onWaveformData(byte[] waveform) {
    }

    @Override
    public void onMusicChanged(Music music) {
        currentMusic = music;
        // The lyric is loaded even when the fragment is not resumed; only the pager update is
        // deferred.
        LrcManager.loadLyric(lyricView, music);
        if (isResumed()) {
            lyricController.setCurrentMusic(music);
        } else {
            needsRefresh = true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_music;
    }

    @Override
    public void onMusicListChanged() {
        // The pager reloads right away; when not resumed, the flag makes onResume repeat this and
        // also resync the playback position.
        lyricController.reloadMusics();
        if (!isResumed()) {
            needsRefresh = true;
        }
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        View statusSpace = view.findViewById(R.id.status_bar_space);
        if (statusSpace != null) {
            StatusBarUtils.applyStatusBarHeight(statusSpace);
        }
        flipper = (ViewFlipper) view.findViewById(R.id.music_play_flipper);
        // Without animation support the flipper switches children instantly.
        if (!DeviceUtils.isAnimationSupported()) {
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
        }
        soundButton = flipper.findViewById(R.id.music_play_pager_sound);
        soundButton.setOnClickListener(this);
        flipper.findViewById(R.id.music_play_pager_effect).setOnClickListener(this);
        flipper.findViewById(R.id.music_play_lrc_setting).setOnClickListener(this);
        flipper.findViewById(R.id.music_play_lrc_search).setOnClickListener(this);
        ViewPager viewPager = (ViewPager) flipper.findViewById(R.id.fragment_content_pager);
        lyricController = new PlayPager(activity, viewPager, this);
        lyricView = (LyricView) flipper.findViewById(R.id.music_play_lrc);
        lyricView.setOnClickListener(this);
        currentMusic = AudioController.getInstance().getCurrentMusic();
        LrcManager.loadLyric(lyricView, currentMusic);
        // Replays the player callbacks once so the new views match the current player state;
        // needsRefresh is already true from its initializer.
        onPlayModeChanged();
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        updateLyricStyle();
        // The current preset is wrapped in a ThemeChangedEvent so onEffectChanged sets the sound
        // button's selected state the same way later events do.
        onEffectChanged(new ThemeChangedEvent(AudioSessionManager.getInstance().getCurrentEffect()));
        if (savedInstanceState != null) {
            // Uses the key written by onSaveInstanceState and falls back to child 0 when the key
            // is absent.
            flipper.setDisplayedChild(savedInstanceState.getInt("key_displayed_child", 0));
        }
        VisualizerController.addListener(this);
        // Visualizer capture is activated only when the effect preference is on.
        VisualizerController.setActive(MusicPreferences.getInstance().isEffectEnable());
    }

    @Override
    public void onStateChanged(boolean playing) {
    }

    public void updateLyricStyle() {
        int lyricSize = MusicPreferences.getInstance().getLyricTextSize();
        int lyricColor = MusicPreferences.getInstance().getLyricColor();
        // Either view may still be null if this runs before onViewCreated, so each is checked.
        if (lyricView != null) {
            lyricView.setTextSize(lyricSize);
            lyricView.setCurrentTextColor(lyricColor);
        }
        if (lyricController != null) {
            lyricController.updateTextStyle(lyricSize, lyricColor);
        }
    }

    @Override
    public void onFftData(byte[] fft) {
        // FFT frames are dropped while the fragment is paused or before the pager exists.
        if (isResumed() && lyricController != null) {
            lyricController.onVisualizerData(fft);
        }
    }

    @Override
    public void onClick(View v) {
        BaseDialogFragment dialog;
        switch (v.getId()) {
            // Opening the lyric page keeps the screen on and going back clears the flag; onResume
            // reapplies the same rule from the displayed child.
            case R.id.item_play_pager:
                flipper.showNext();
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            case R.id.music_play_lrc:
                flipper.showPrevious();
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            // The search and effect buttons share one handler: on child 0 it opens the effect
            // screen; on the lyric page it opens lyric search, or shows a toast when the current
            // music id is -1.
            case R.id.music_play_lrc_search:
            case R.id.music_play_pager_effect:
                if (flipper.getDisplayedChild() == 0) {
                    AndroidUtil.start(activity, JYEffectActivity.class);
                } else if (currentMusic.getId() == -1) {
                    ToastUtils.show(activity, R.string.no_music_enqueue);
                } else {
                    dialog = LrcSearchDialog.newInstance(currentMusic);
                    dialog.show(getHostFragmentManager(), null);
                }
                return;
            // The settings and sound buttons share one handler: on child 0 it opens the effect
            // group, otherwise the lyric settings dialog.
            case R.id.music_play_lrc_setting:
            case R.id.music_play_pager_sound:
                if (flipper.getDisplayedChild() == 0) {
                    ActivityEffectGroup.start(activity);
                } else {
                    dialog = LyricSettingsDialog.newInstance();
                    dialog.show(getHostFragmentManager(), null);
                }
                return;
            default:
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VisualizerController.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Child 1 is the lyric page, the only one that keeps the screen on.
        if (flipper.getDisplayedChild() == 1) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // refreshEffect runs on every resume; the music list and position are resynced only when
        // needsRefresh was set.
        lyricController.refreshEffect();
        if (needsRefresh) {
            // The flag is cleared before onMusicListChanged because that method sets it again only when
            // the fragment is not resumed.
            needsRefresh = false;
            onMusicListChanged();
            onProgressChanged(AudioController.getInstance().getCurrentPosition());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onViewCreated.
        outState.putInt("key_displayed_child", flipper.getDisplayedChild());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean applyTheme(Theme theme, Object flag, View view) {
        // This flag is handled fully here and returns true without the base styling; every other
        // flag goes to the superclass.
        if ("soundEffect".equals(flag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtils.createColorStateList(-1, theme.getThemeColor()));
            return true;
        }
        return super.applyTheme(theme, flag, view);
    }

    @Override
    public void onPlayStateChanged(boolean isShown) {
        lyricController.setRotating(isShown);
    }

    @Override
    public void onEffectChanged(Object object) {
        // The base handling runs first; lyric events restyle the lyrics, and theme events select
        // the sound button whenever the preset id is not -1.
        super.onEffectChanged(object);
        if (object instanceof LyricChangedEvent) {
            updateLyricStyle();
        } else if (object instanceof ThemeChangedEvent) {
            soundButton.setSelected(((ThemeChangedEvent) object).getPreset().getId() != -1);
        }
    }
}
