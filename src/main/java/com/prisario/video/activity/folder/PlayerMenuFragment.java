/*
 * Drives the video player's slide-in settings menu, which has brightness and volume seek bars,
 * sleep-timer and aspect-ratio single-select groups, and a grid of ten quick actions.
 * updateMenuLayout inflates a portrait or landscape layout into the container, finds every view
 * again and attaches this fragment as listener, so the view fields are only valid after it has
 * run. The volume bar spans twice the engine's maximum volume, and its upper half is applied as
 * equalizer volume boost. Actions go to the hosting VideoPlayActivity and to the AudioController,
 * SleepTimer and EqualizerManager singletons.
 */
package com.prisario.video.activity.folder;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.EqualizerManager;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.prisario.mediaplayer.player.module.SleepTimer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoActivityEqualizer;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.base.VideoBaseFragment;
import com.prisario.video.mode.video.view.VideoBrightnessTipView;
import com.prisario.video.view.SingleSelectGroup;
import com.prisario.video.view.TimePickerView;
import com.lb.country.LanguageNameHelper;
import com.lb.library.ToastUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ColorUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.MaterialDialog;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.core.video.event.player.VolumeLevel;
import app.music.util.MusicPreferences;
import app.core.video.util.VideoSettings;
import app.player.bass.AudioTrackInfo;
import app.player.bass.SurfaceTarget;
import app.playmode.PlayModeHelper;
import app.music.util.ThemeDialogs;
import video.dialog.DeleteConfirmDialog;
import app.video.util.MediaShareUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerMenuFragment extends VideoBaseFragment implements View.OnClickListener, SeekBar.SeekBarListener, SingleSelectGroup.SingleSelectListener {
    /**
     * Read once, when the class is initialised, from the PlayerEngine singleton; both the volume
     * bar mapping and volumeStep are derived from it.
     */
    private static final int volumeMax = PlayerEngine.getInstance().getMaxVolume();
    /**
     * -1 matches no Configuration orientation constant, so the first updateMenuLayout call always
     * inflates a layout.
     */
    private int orientation = -1;
    private ScrollView scrollView;
    private SeekBar brightnessSeekBar;
    private SeekBar voiceSeekBar;
    private SingleSelectGroup sleepGroup;
    private SingleSelectGroup ratioGroup;
    private RecyclerView moreRecycler;
    private MoreAdapter moreAdapter;
    /**
     * Parallel to itemIcons and indexed by adapter position; both arrays hold ten entries to match
     * MoreAdapter.getItemCount, and their order fixes the positions that bind and onClick switch
     * on.
     */
    private final int[] itemTitles = {
            R.string.video_player_audio_text,
            R.string.video_subtitle,
            R.string.video_slidingmenu_theme_night,
            R.string.equalizer,
            R.string.video_player_loop_text,
            R.string.video_player_ab_repeat,
            R.string.video_player_select_audio_text,
            R.string.video_cl_mirror,
            R.string.video_delete,
            R.string.share};
    private final int[] itemIcons = {
            R.drawable.video_ic_player_audio,
            R.drawable.video_vector_subtitle,
            R.drawable.video_ic_player_night_mode,
            R.drawable.video_vector_left_eq,
            R.drawable.video_ic_player_loop,
            R.drawable.video_ic_player_ab_repeat,
            R.drawable.video_ic_player_select_audio,
            R.drawable.video_ic_player_mirror,
            R.drawable.video_ic_player_delete,
            R.drawable.vector_editor_share};
    /**
     * Integer division: a volumeMax of 15 gives a step of 1 and 100 gives 6, while anything below
     * 15 gives 0, which updateMenuLayout raises to 1.
     */
    private int volumeStep = volumeMax / 15;

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_player_menu;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The first inflation follows the orientation the activity currently has.
        updateMenuLayout(activity.getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateMenuLayout(newConfig.orientation);
        // The views inflated by updateMenuLayout are re-themed here so they take the current
        // theme's colors.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    private void updateMenuLayout(int orientation) {
        ViewGroup layoutContainer = (ViewGroup) getLayoutContainer();
        // There is nothing to inflate into until the fragment's container exists.
        if (layoutContainer == null)
            return;
        // An unchanged orientation keeps the existing views and their state; only a real rotation
        // rebuilds the menu.
        if (this.orientation == orientation)
            return;
        // Keeps each stepVolume call moving the bar by at least one unit.
        if (volumeStep < 1) {
            volumeStep = 1;
        }
        this.orientation = orientation;
        // The old layout is removed first so that the portrait and landscape layouts never stack
        // in the container.
        layoutContainer.removeAllViews();
        int layoutId = this.orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.video_layout_player_menu_landscape : R.layout.video_layout_player_menu_protrait;
        boolean isLandscape = layoutId == R.layout.video_layout_player_menu_landscape;
        View contentView = activity.getLayoutInflater().inflate(layoutId, layoutContainer);
        scrollView = contentView.findViewById(R.id.id_scroll_view);
        contentView.findViewById(R.id.more_root_view).setOnClickListener(this);
        contentView.findViewById(R.id.more_view).setOnClickListener(this);

        moreRecycler = contentView.findViewById(R.id.recycler_player_more);
        moreAdapter = new MoreAdapter();
        // Ten columns put all ten actions on one row in landscape; five columns give two rows in
        // portrait.
        moreRecycler.setLayoutManager(new GridLayoutManager(activity, isLandscape ? 10 : 5, RecyclerView.VERTICAL, false));
        moreRecycler.setAdapter(moreAdapter);
        brightnessSeekBar = contentView.findViewById(R.id.brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        voiceSeekBar = contentView.findViewById(R.id.voice_seekbar);
        voiceSeekBar.setOnSeekBarChangeListener(this);
        sleepGroup = contentView.findViewById(R.id.player_sleep_group);
        sleepGroup.setOnSingleSelectListener(this);
        ratioGroup = contentView.findViewById(R.id.player_ratio_group);
        ratioGroup.setOnSingleSelectListener(this);
        // 0..volumeMax is the engine volume and volumeMax+1..2*volumeMax is boost; with volumeMax
        // 15 the bar runs 0..30.
        voiceSeekBar.setMax(PlayerEngine.getInstance().getMaxVolume() * 2);
        setVolumeProgress(VolumeLevel.create(PlayerEngine.getInstance().getVolume()));
        // Brightness is a 0..1 fraction scaled to the bar, e.g. 0.5 on a bar of max 100 gives
        // progress 50; onProgressChanged divides it back.
        brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * VideoBrightnessTipView.getScreenBrightness(activity)));
        sleepGroup.setSelectIndex(getSleepSelectIndex());
        ratioGroup.setSelectIndex(getVideoActivity().getAspectRatioIndex());
    }

    private VideoPlayActivity getVideoActivity() {
        return (VideoPlayActivity) activity;
    }

    /**
     * Maps timer state to the sleep group's index: an active AudioController sleep timer wins as
     * 4; otherwise 10, 30 and 60 minutes give 1, 2 and 3, zero or less gives 0, and any other
     * count, such as 45 minutes from the custom dialog, gives 5.
     */
    private int getSleepSelectIndex() {
        if (AudioController.getInstance().isSleepTimerOn()) {
            return 4;
        }
        int minutes = SleepTimer.getInstance().getSleepMinutes();
        if (minutes == 10) {
            return 1;
        }
        if (minutes == 30) {
            return 2;
        }
        if (minutes == 60) {
            return 3;
        }
        return minutes <= 0 ? 0 : 5;
    }

    /**
     * Inverse of the voice branch of onProgressChanged: at full engine volume the boost fraction
     * is added on top, so volumeMax 15 with boost 0.4 gives progress 15 + 6 = 21; below the
     * maximum the boost is not shown.
     */
    public void setVolumeProgress(VolumeLevel volumeLevel) {
        if (volumeLevel.getLevel() == volumeMax) {
            voiceSeekBar.setProgress(volumeMax + (int) (volumeMax * EqualizerManager.getInstance().getVolumeBoost()));
        } else {
            voiceSeekBar.setProgress(volumeLevel.getLevel());
        }
    }

    /**
     * Moves the bar by volumeStep and then calls onProgressChanged itself with fromUser true, so
     * that the change passes its fromUser check and reaches the engine and equalizer.
     */
    public void stepVolume(boolean isUp) {
        int currentVolume = voiceSeekBar.getProgress();
        if (isUp) {
            currentVolume += volumeStep;
        } else {
            currentVolume -= volumeStep;
        }
        voiceSeekBar.setProgress(currentVolume);
        onProgressChanged(voiceSeekBar, currentVolume, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the backdrop and the menu's own view close the menu through the activity's back
            // handling.
            case R.id.more_root_view:
            case R.id.more_view:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onSingleSelectChanged(ViewGroup group, View view, int newSelectIndex) {
        switch (group.getId()) {
            case R.id.player_sleep_group:
                // Every sleep choice first clears the after-timer preferences and the controller's
                // sleep timer, so that only the newly chosen mode stays active.
                MusicPreferences.getInstance().setAfterTimerOperation(0);
                MusicPreferences.getInstance().setTimerAfterPlay(false);
                AudioController.getInstance().cancelSleepTimer();
                if (newSelectIndex == 0) {
                    SleepTimer.getInstance().start(activity, 0);
                } else if (newSelectIndex == 1) {
                    SleepTimer.getInstance().start(activity, 10);
                } else if (newSelectIndex == 2) {
                    SleepTimer.getInstance().start(activity, 30);
                } else if (newSelectIndex == 3) {
                    SleepTimer.getInstance().start(activity, 60);
                } else if (newSelectIndex == 4) {
                    if (!AudioController.getInstance().isPlaying()) {
                        getVideoActivity().pauseVideo();
                    }
                    SleepTimer.getInstance().stopPlayback();
                    ToastUtils.show(activity, R.string.video_player_sleep_the_end_toast_text);
                }
                break;
            case R.id.player_ratio_group:
                // Index 8 of the ratio group leaves the current aspect ratio unchanged.
                if (newSelectIndex == 8) return;
                getVideoActivity().applyAspectRatio(newSelectIndex, true, false);
                break;
        }
    }

    @Override
    public boolean onSelectIntercept(ViewGroup group, View view, int newSelectIndex) {
        if (sleepGroup == group && newSelectIndex == 5) {
            showSleepTimerDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        switch (seekBar.getId()) {
            case R.id.brightness_seekbar:
                // Brightness is set as progress over max, the same fraction that updateMenuLayout
                // scaled when filling the bar.
                VideoBrightnessTipView.setScreenBrightness(activity, (float) progress / seekBar.getMax());
                break;
            case R.id.voice_seekbar:
                // Progress above the player's maximum volume is applied as volume boost
                if (progress > volumeMax) {
                    PlayerEngine.getInstance().setVolume(volumeMax);
                    // With volumeMax 15 and progress 24, the engine stays at 15 and the boost
                    // level is (24 - 15) / 15 = 0.6; a full bar of 30 gives 1.0.
                    EqualizerManager.getInstance().setVolumeBoostLevel((float) (progress - volumeMax) / volumeMax, true);
                    EqualizerManager.getInstance().setVolumeBoostEnabled(true, true);
                } else {
                    PlayerEngine.getInstance().setVolume(progress);
                    EqualizerManager.getInstance().setVolumeBoostLevel(0f, true);
                    EqualizerManager.getInstance().setVolumeBoostEnabled(false, true);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the surrounding scroll view from taking over the gesture while a bar is dragged;
        // onStopTrackingTouch hands it back.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Builds a themed dialog around a TimePickerView; the OK handler turns the picked clock time
     * into a minute count for SleepTimer.
     */
    private void showSleepTimerDialog() {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        TimePickerView timePicker = new TimePickerView(activity);
        builder.background = AppCompatResources.getDrawable(activity, R.drawable.video_popup_menu_day_bg);
        builder.textColor = Color.BLACK;
        builder.customView = timePicker.getView();
        builder.title = activity.getString(R.string.video_player_sleep_select_time_title);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The distance from now to the picked time, truncated to whole minutes by integer
                // division, so 90.5 minutes ahead gives 90.
                int minutes = (int) ((timePicker.getTimeMillis() - System.currentTimeMillis()) / 1000 / 60);
                // Marks the custom entry as selected and repeats the reset done in
                // onSingleSelectChanged before starting the new timer.
                sleepGroup.setSelectIndex(5);
                MusicPreferences.getInstance().setAfterTimerOperation(0);
                MusicPreferences.getInstance().setTimerAfterPlay(false);
                AudioController.getInstance().cancelSleepTimer();
                SleepTimer.getInstance().start(activity, minutes);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("themeSelectItem".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // Selectable icons and labels get a three-color state list of white, the theme
                // color and mid-gray.
                ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(Color.WHITE, theme.getThemeColor(), 0xff808080));
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(ColorUtils.createColorStateList(Color.WHITE, theme.getThemeColor(), 0xff808080));
            }
            return true;
        } else if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                int radius = DensityUtils.dp2px(view.getContext(), 8f);
                // The voice bar's drawable and thumb use one extra fixed color besides the theme
                // color, which sets it apart from the single-color brightness bar.
                if (view == voiceSeekBar) {
                    SeekBar voiceSeekBar = (SeekBar) view;
                    voiceSeekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, 0xffff5b38, theme.getThemeColor(), radius));
                    voiceSeekBar.setThumbOverlayColor(ColorUtils.createColorStateList(theme.getThemeColor(), 0xffff5b38));
                } else {
                    SeekBar seekBar = (SeekBar) view;
                    seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, theme.getThemeColor(), radius));
                    seekBar.setThumbOverlayColor(ColorStateList.valueOf(theme.getThemeColor()));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Serves the fixed set of ten quick actions; each holder reads its title and icon from the
     * fragment's arrays.
     */
    public class MoreAdapter extends RecyclerView.Adapter<MoreItemHolder> {
        @Override
        public void onBindViewHolder(MoreItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public MoreItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MoreItemHolder(((BaseActivity) activity).getLayoutInflater().inflate(R.layout.video_layout_item_player_more, parent, false));
        }

        @Override
        public int getItemCount() {
            return 10;
        }
    }

    public class MoreItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView iconView;
        TextView titleView;
        /**
         * Saved by bind so that onClick knows which action the tapped item stands for.
         */
        int position;

        public MoreItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_player_more_item);
            titleView = itemView.findViewById(R.id.text_player_more_item);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the default icon and title first, then changes the items whose look depends on live
         * state.
         */
        void bind(int position) {
            this.position = position;
            iconView.setImageResource(itemIcons[position]);

            titleView.setText(itemTitles[position]);

            // Night mode, A-B repeat at position 5 and mirror at position 7 are drawn in the theme
            // color when on and white when off; the icon is tinted through a LightingColorFilter
            // that multiplies by that color and adds 1.
            if (position == 2) {
                titleView.setTextColor(getVideoActivity().isNightMode() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE);
                iconView.setColorFilter(new LightingColorFilter(getVideoActivity().isNightMode() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE, 1));
            }
            if (position == 4) {
                // The loop item shows the title and icon of the current play mode instead of the
                // static ones in the arrays.
                titleView.setText(PlayModeHelper.getTitleRes(AudioController.getInstance().getCurrentQueueInfo()));
                iconView.setImageResource(PlayModeHelper.getIconRes(AudioController.getInstance().getCurrentQueueInfo()));
            }
            if (position == 5) {
                titleView.setTextColor(AudioController.getInstance().isVideoMode() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE);
                iconView.setColorFilter(new LightingColorFilter(AudioController.getInstance().isVideoMode() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE, 1));
            }
            if (position == 7) {
                titleView.setTextColor(getVideoActivity().isMirrored() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE);
                iconView.setColorFilter(new LightingColorFilter(getVideoActivity().isMirrored() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE, 1));
            }
        }

        @Override
        public void onClick(View v) {
            switch (position) {
                case 0:
                    // Audio-only playback moves output to a null surface, which keeps the audio
                    // going without video, and resumes playback if it was paused; a track that
                    // stopped on an error only gets a toast.
                    if (AudioController.getInstance().isErrorStop()) {
                        ToastUtils.show(activity, R.string.video_unsupport_media_file);
                    } else {
                        AudioController.getInstance().setPlayerConfig(SurfaceTarget.createNullSurface());
                        if (!AudioController.getInstance().isPlaying()) {
                            AudioController.getInstance().togglePlayPause();
                        }
                    }
                    break;
                case 1:
                    // Subtitles apply only when the current item is a video; the menu is closed
                    // before the subtitle dialog opens.
                    if (AudioController.getInstance().getCurrentMediaItem() != null && AudioController.getInstance().getCurrentMediaItem().isVideo()) {
                        ((BaseActivity) activity).onBackPressed();
                        getVideoActivity().showSubtitleDialog();
                    } else {
                        ToastUtils.show(activity, R.string.video_unsupport_media_file);
                    }
                    break;
                case 2:
                    getVideoActivity().toggleNightMode();
                    // Rebinding this one item redraws its on or off color after the toggle.
                    moreAdapter.notifyItemChanged(position);
                    break;
                case 3:
                    VideoActivityEqualizer.launch(activity, true, AudioController.getInstance().isPlaying());
                    break;
                case 4:
                    // Switches to the next play mode, announces its title and rebinds the item so
                    // that its icon and label follow.
                    AudioController.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                    ToastUtils.show(activity, PlayModeHelper.getTitleRes(AudioController.getInstance().getCurrentQueueInfo()));
                    moreAdapter.notifyItemChanged(position);
                    break;
                case 5:
                    // If video mode is on it is switched off and the A-B view is hidden; otherwise
                    // only the A-B view is shown. Either way the menu closes.
                    if (AudioController.getInstance().isVideoMode()) {
                        AudioController.getInstance().setVideoMode(false);
                        getVideoActivity().setAbViewVisible(false);
                    } else {
                        getVideoActivity().setAbViewVisible(true);
                    }
                    moreAdapter.notifyItemChanged(position);
                    ((BaseActivity) activity).onBackPressed();
                    break;
                case 6:
                    MaterialDialog.Params builder = ThemeDialogs.newThemeBuilder(activity);
                    builder.message = ((BaseActivity) activity).getString(R.string.video_player_select_audio_text);
                    List<String> trackNames = new ArrayList<>();
                    AudioTrackInfo trackInfo = AudioController.getInstance().getPlaybackConfig();
                    int trackCount = trackInfo.getCount();
                    // Leaves onClick without a dialog when the current media reports no audio
                    // tracks.
                    if (trackCount <= 0) {
                        ToastUtils.showLong(activity, PlayerMenuFragment.this.getString(R.string.video_select_audio_none));
                        return;
                    }
                    for (int i = 0; i < trackCount; i++) {
                        // Each row is labeled with its one-based track number followed by the
                        // track's language name from LanguageNameHelper.
                        String name = ((BaseActivity) activity).getString(R.string.video_select_audio_audio, (i + 1) + "") + LanguageNameHelper.getInstance(activity).getName(trackInfo.getTrackInfo(i).getLanguage(), "und");
                        trackNames.add(name);
                    }
                    builder.items = trackNames;
                    builder.itemClickListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            DialogHelper.dismissAll();
                            AudioController.getInstance().setPlayerShuffle(trackInfo.getTrackId(position));
                        }
                    };
                    // Preselects the track that is currently playing.
                    builder.selectedIndex = trackInfo.getSelectedPosition();
                    MaterialDialog.show(activity, builder);
                    break;
                case 7:
                    // The new mirror state is applied to the player and then saved per video path
                    // through VideoSettings.
                    boolean isMirror = !getVideoActivity().isMirrored();
                    getVideoActivity().setMirror(isMirror);
                    VideoSettings.setMirror(getVideoActivity().getVideoPath(), isMirror);
                    moreAdapter.notifyItemChanged(position);
                    break;
                case 8:
                    // This must run before pausePlayback so that it still sees whether playback
                    // was running.
                    getVideoActivity().setPlayingBeforeDialog(AudioController.getInstance().isPlaying());
                    AudioController.getInstance().pausePlayback();
                    // The confirmation dialog is shown through the activity's fragment manager,
                    // with the current media item passed to it.
                    DeleteConfirmDialog.newInstance(AudioController.getInstance().getCurrentMediaItem(), false)
                            .show(((BaseActivity) activity).getSupportFragmentManager(), null);
                    break;
                case 9:
                    // Shares whatever media item the controller is currently playing.
                    MediaShareUtils.shareMediaItem(activity, AudioController.getInstance().getCurrentMediaItem());
                    break;
            }
        }
    }
}
