/*
 * Shows a four-page pager that opens on the song page, above a seek bar and playback buttons that
 * all act through the AudioController singleton. initView reads the controller's state once, and
 * after that the overridden callbacks (onMusicChanged, onProgressChanged, onPlayStateChanged,
 * onPlayModeChanged) keep the views current. Each callback returns early if its views are not yet
 * found. While the seek bar is being dragged, the tracking flag blocks playback progress from
 * moving the thumb, and letting go seeks to the thumb's position.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.StatusBarUtils;
import com.lb.library.TimeUtils;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.EqualizerFragment;
import com.prisario.music.activity.fragment.LrcGuideFragment;
import com.prisario.music.activity.fragment.PlayEffectFragment;
import com.prisario.music.activity.fragment.PlayMusicFragment;
import com.prisario.music.activity.fragment.VisualizerFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import app.dialog.TempoDialog;
import app.menu.MusicMenu2;
import app.music.util.MusicPreferences;
import app.player.mode.PlayModes;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The now-playing screen: pages for the equalizer bands, the song (album picture, visual effect
 * and lyrics), the volume and sound effects, and the visualizer, above the song's progress and
 * the playback buttons. The first visit shows the lyrics guide over the song page.
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Pager positions used by the adapter. getItem's default branch serves PAGE_MUSIC and any
     * other index.
     */
    private static final int PAGE_EFFECT = 0;
    private static final int PAGE_MUSIC = 1;
    private static final int PAGE_VOLUME = 2;
    private static final int PAGE_VISUALIZER = 3;
    private static final int PAGE_COUNT = 4;

    private Toolbar toolbar;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView durationView;
    private ImageView playPauseButton;
    private ImageView modeButton;
    private ImageView favoriteButton;
    /**
     * True from touch-down to release on the seek bar. During that time onProgressChanged(int)
     * ignores playback updates, so the thumb stays under the finger.
     */
    private boolean tracking;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Speed and pitch, and the playing song's own menu.
        toolbar.inflateMenu(R.menu.menu_activity_music_play);
        // "More" is an action view whose clicks go to onClick through the menu_more id. The tempo
        // item goes through the item listener below.
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false for any other item leaves it unhandled here.
                if (item.getItemId() != R.id.menu_tempo) {
                    return false;
                }
                TempoDialog.newInstance().show(getSupportFragmentManager(), null);
                return true;
            }
        });

        ViewPager pager = rootView.findViewById(R.id.music_play_pager);
        pager.setAdapter(new PlayPagesAdapter(getSupportFragmentManager()));
        // Keeps one page on each side of the current one alive. With the song page (1) current,
        // pages 0 and 2 are kept, and page 3 is made when the user comes near it.
        pager.setOffscreenPageLimit(1);
        if (savedInstanceState == null) {
            // Only a fresh start jumps to the song page, with no scroll animation. After
            // recreation the pager restores its own position.
            pager.setCurrentItem(PAGE_MUSIC, false);
        }

        progressBar = rootView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currentTimeView = rootView.findViewById(R.id.music_play_current_time);
        durationView = rootView.findViewById(R.id.music_play_duration);
        playPauseButton = rootView.findViewById(R.id.music_play_play_pause);
        modeButton = rootView.findViewById(R.id.music_play_mode);
        favoriteButton = rootView.findViewById(R.id.music_play_favorite);
        playPauseButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        rootView.findViewById(R.id.music_play_previous).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_next).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_queue).setOnClickListener(this);

        // The callbacks only fire on changes, so the current state is read once here. This must
        // come after the views are found, because each callback writes to them.
        AudioController controller = AudioController.getInstance();
        onMusicChanged(controller.getCurrentMusic());
        onPlayStateChanged(controller.isPlaying());
        onPlayModeChanged();
        onProgressChanged(controller.getCurrentPosition());

        // The flag is cleared before the guide is added, so the guide appears once even if the
        // user leaves it straight away. Its back-stack entry lets back remove it.
        if (savedInstanceState == null && MusicPreferences.getInstance().isLrcGuide()) {
            MusicPreferences.getInstance().setLrcGuide(false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.music_play_guide_container, new LrcGuideFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // A controller callback can arrive before initView has found the views, so it is dropped
        // then.
        if (toolbar == null) {
            return;
        }
        // A null song or id -1 counts as none. For example, null gives the "now playing" title, no
        // subtitle, a seek bar max of 0, a duration of 0 formatted, and the favourite button
        // unselected.
        boolean hasMusic = music != null && music.getId() != -1;
        // A real song with an empty title also falls back to the "now playing" title.
        toolbar.setTitle(hasMusic && !TextUtils.isEmpty(music.getTitle()) ? music.getTitle() : getString(R.string.now_playing));
        toolbar.setSubtitle(hasMusic ? music.getArtist() : null);
        long duration = hasMusic ? music.getDuration() : 0;
        // A negative duration is clamped to 0 before it becomes the seek bar's max.
        progressBar.setMax((int) Math.max(0, duration));
        durationView.setText(TimeUtils.formatDuration(duration));
        favoriteButton.setSelected(hasMusic && music.isFavorite());
    }

    @Override
    public void onProgressChanged(int progress) {
        // Skipped while the user drags the thumb. After release, the next playback update moves it
        // again.
        if (progressBar == null || tracking) {
            return;
        }
        // A programmatic setProgress also calls the SeekBar listener below, with fromUser false,
        // so the time text is only set here.
        progressBar.setProgress(progress);
        currentTimeView.setText(TimeUtils.formatDuration(progress));
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playPauseButton != null) {
            playPauseButton.setSelected(playing);
        }
    }

    @Override
    public void onPlayModeChanged() {
        if (modeButton != null) {
            // Reads the mode from the controller, not from a parameter, so this call also works
            // for the first read in initView.
            modeButton.setImageResource(PlayModes.getModeIcon(AudioController.getInstance().getAudioMode()));
        }
    }

    @Override
    public void onClick(View v) {
        AudioController controller = AudioController.getInstance();
        int id = v.getId();
        if (id == R.id.music_play_play_pause) {
            controller.togglePlayPause();
        } else if (id == R.id.music_play_previous) {
            controller.previous();
        } else if (id == R.id.music_play_next) {
            controller.next();
        } else if (id == R.id.music_play_mode) {
            // Only the mode is set here. The icon changes when the controller calls
            // onPlayModeChanged.
            controller.setAudioMode(PlayModes.getNextMode());
        } else if (id == R.id.music_play_favorite) {
            // The button is refreshed only when toggleFavorite reports true, and it reads the
            // song's flag after the toggle.
            if (controller.toggleFavorite(controller.getCurrentMusic())) {
                favoriteButton.setSelected(controller.getCurrentMusic().isFavorite());
            }
        } else if (id == R.id.music_play_queue) {
            ActivityMusicQueue.start(this);
        } else if (id == R.id.menu_more) {
            new MusicMenu2(this, controller.getCurrentMusic()).show(v);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time text here, so the label follows the thumb while playback
        // updates are blocked.
        if (fromUser) {
            currentTimeView.setText(TimeUtils.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    /**
     * The song jumps to where the thumb was let go.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // The position is read from the bar on release, so only where the thumb ends up is sent to
        // the controller.
        AudioController.getInstance().seekTo(seekBar.getProgress(), false);
    }

    /**
     * The screen's pages, made once each by the fragment manager.
     */
    private static class PlayPagesAdapter extends FragmentPagerAdapter {

        PlayPagesAdapter(FragmentManager manager) {
            // Only the visible page is resumed. The other pages kept alive stay started but are
            // not resumed.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // PAGE_VOLUME maps to EqualizerFragment and PAGE_EFFECT to PlayEffectFragment, and
            // every other position, including PAGE_MUSIC, gets the song page.
            switch (position) {
                case PAGE_EFFECT:
                    return PlayEffectFragment.newInstance();
                case PAGE_VOLUME:
                    return EqualizerFragment.newInstance();
                case PAGE_VISUALIZER:
                    return VisualizerFragment.newInstance();
                default:
                    return PlayMusicFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
