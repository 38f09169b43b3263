/*
 * Shows the video that the shared AudioController plays, on a TextureView built and rebuilt inside
 * the player frame, and hands gestures, panels and overlays to a VideoPlayController. Methods
 * marked @Subscribe receive Otto events that keep the surface, mirror setting and subtitles in
 * step with the current item, play state, progress and subtitle preferences. A display event whose
 * type is not 1, or a completed item, closes the screen. When a surface texture becomes available,
 * a new Surface goes to the AudioController and the prepared step runs, which applies the aspect
 * ratio and reveals the view. onPause, onResume and finish share the autoPlay flag and type-1
 * checks, so a video paused by leaving the screen plays again on return.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Dimension;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.SleepTimer;
import com.prisario.mediaplayer.subtitle.view.SubtitleDragLayout;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.activity.base.VideoBaseFragment;
import com.prisario.video.mode.video.view.VideoABView;
import com.prisario.video.mode.video.view.VideoDisplayView;
import com.prisario.video.mode.video.view.VideoOverlayView;
import com.prisario.video.mode.video.view.VideoPlayController;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ToastUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.core.video.event.item.VideoChangedEvent;
import app.core.video.event.player.MediaCompleteEvent;
import app.core.video.event.player.MediaDisplayEvent;
import app.core.video.event.player.VideoPreparedEvent;
import app.core.video.event.player.VideoProgressEvent;
import app.core.video.event.player.VideoStateEvent;
import app.player.bass.SurfaceTarget;
import app.core.video.subtitle.event.SubtitleDownloadEvent;
import app.core.video.subtitle.event.SubtitleLoadEvent;
import app.core.video.subtitle.event.SubtitleOffsetEvent;
import app.core.video.subtitle.event.SubtitleSettingEvent;
import app.core.video.subtitle.loader.SubtitleLoader;
import app.video.util.VideoPrefs;
import app.core.video.util.VideoSettings;
import app.media.lyric.MediaRenamer;
import app.video.util.FloatWindowPermission;
import app.video.util.SystemUiUtils;
import com.squareup.otto.Subscribe;

import com.prisario.video.activity.folder.PlayerMenuFragment;
import com.prisario.video.activity.folder.VideoHelpFragment1;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Acts as the surface texture listener of every TextureView that resetTextureView creates, and as
 * a sleep timer listener registered in initView and removed in onDestroy.
 */
public class VideoPlayActivity extends VideoBaseActivity implements SleepTimer.SleepTimerListener, TextureView.SurfaceTextureListener {
    /**
     * Initial texture height in dp; VideoSettings.applyVideoLayout resizes the view later.
     */
    private static final int VIDEO_HEIGHT = 200;
    /**
     * A result with this request code only sets awaitingOverlayPermission; the permission itself
     * is checked in onRestart.
     */
    private static int REQ_KEY_OVERLAY_PERMISSOIN = 10119;
    private FrameLayout playerParent;
    private View nightCoverView;
    private SubtitleDragLayout subtitleDragLayout;
    private SubtitleView subtitleView;
    /**
     * initData reads the extra back with a default of false. FLAG_ACTIVITY_NEW_TASK is added
     * because Android requires it when an activity is started from a context that is not an
     * Activity.
     */
    public static void open(Context context, boolean autoPlay) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", autoPlay);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    public VideoPlayController controller;
    /**
     * Last state passed to onStateChanged, returned by getTimingType.
     */
    private int playbackState;
    private boolean audioMode = false;
    /**
     * When true, the next onResume toggles playback once and clears it; onPause sets it only after
     * pausing a playing video, and pauseVideo clears it.
     */
    private boolean autoPlay = true;
    /**
     * Index handed to VideoSettings.applyVideoLayout; each new TextureView reloads it from the
     * preferences or resets it to 0.
     */
    private int aspectRatio = 0;
    /**
     * Returned by getBaseScale and used as the scale argument to applyVideoLayout;
     * applyAspectRatio can put it back to 1.0.
     */
    private float playbackSpeed = 1.0f;
    private TextureView textureView;
    /**
     * Time passed with the last onStateChanged call, returned by getTimingValue.
     */
    private long positionMs;
    /**
     * Time of the back press that showed the exit toast; a second press within 2000 ms leaves.
     */
    private long lastBackPressTime = 0;
    /**
     * True until the first prepared event that is not loading; onMediaItemChanged sets it again
     * for a new path, so the aspect panel can open once per item.
     */
    private boolean firstPrepare = true;
    /**
     * Set by onActivityResult and read by onRestart; it stays set until the overlay permission is
     * found granted.
     */
    private boolean awaitingOverlayPermission = false;
    /**
     * Cleared on every onPause so touch handling is not left blocked after the screen leaves.
     */
    public boolean suppressTouch = false;
    private MediaItem mediaItem = null;
    private boolean mirrored;
    /**
     * Only stored and returned here; dialogs set and read it.
     */
    private boolean playingBeforeDialog;
    public boolean isSuppressTouch() {
        return this.suppressTouch;
    }
    /**
     * commitAllowingStateLoss lets the removal run even after the state has been saved.
     */
    public void removeControllerFragment() {
        VideoBaseFragment fragment = (VideoBaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }
    /**
     * An exception, for example a fragment in the container that is not a VideoBaseFragment, is
     * logged and gives null.
     */
    public VideoBaseFragment getControllerFragment() {
        try {
            return (VideoBaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
        } catch (Exception e) {
            Logger.error("MainActivity", e);
        }
        return null;
    }
    /**
     * Night mode has no flag of its own; it is the visibility of the cover view that
     * toggleNightMode flips.
     */
    public boolean isNightMode() {
        return nightCoverView.getVisibility() == View.VISIBLE;
    }
    public FrameLayout getOverlayContainer() {
        return findViewById(R.id.video_overlay_view);
    }
    /**
     * The frame holding the video, the overlays and the tips shown over them.
     */
    public FrameLayout getContainerView() {
        return playerParent;
    }
    public VideoDisplayView getDisplayView() {
        return findViewById(R.id.video_display_view);
    }
    public int getAspectRatioIndex() {
        return this.aspectRatio;
    }
    public int getTimingType() {
        return playbackState;
    }
    public TextureView getTextureView() {
        return textureView;
    }
    public long getTimingValue() {
        return positionMs;
    }
    public float getBaseScale() {
        return playbackSpeed;
    }
    public boolean isAudioMode() {
        return audioMode;
    }
    public void onPlayStarted() {
    }
    public void setAbViewVisible(boolean visible) {
        controller.setAbViewVisible(visible);
    }
    public void setSuppressTouch(boolean suppressTouch) {
        this.suppressTouch = suppressTouch;
    }
    public void onLockChanged(boolean locked) {
        subtitleDragLayout.setCanDrag(!locked);
    }
    public void setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
    }
    public void toggleNightMode() {
        nightCoverView.setVisibility(nightCoverView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
    /**
     * Example: applyAspectRatio(2, true, false) sets the scale to 1.0, stores 2 only if the
     * remember preference is on, lays out with ratio 2 and scale 1.0, then passes (2, false) to
     * the controller.
     */
    public void applyAspectRatio(int ratio, boolean resetSpeed, boolean onlyScale) {
        if (resetSpeed) {
            playbackSpeed = 1.0f;
        }
        aspectRatio = ratio;
        if (VideoPrefs.getInstance().isRememberAspectRatio()) {
            VideoPrefs.getInstance().setSavedAspectRatio(aspectRatio);
        }
        VideoSettings.applyVideoLayout(this, textureView, nightCoverView, aspectRatio, getBaseScale(), audioMode);
        controller.setOverlayProgress(aspectRatio, onlyScale);
    }
    public void resizeSurface(int width, int height) {
        VideoSettings.resizeVideo(this, textureView, width, height);
    }
    @Override
    public void onThemeChanged(Theme theme) {
        ThemeManager.getInstance().applyTheme(getContentView(), this);
    }
    /**
     * The given scale is only laid out, not stored; the next applyAspectRatio uses the stored
     * value set by setBaseScale.
     */
    public void applyVideoScale(float scale) {
        VideoSettings.applyVideoLayout(this, textureView, nightCoverView, aspectRatio, scale, audioMode);
    }
    public void resetVideoView() {
        VideoSettings.resetVideoLayout(this, textureView);
    }
    public void setBaseScale(float scale) {
        this.playbackSpeed = scale;
    }
    /**
     * The user paused playback from the surface or the overlay; the overlay follows the play state
     * by itself, so the screen has nothing to add.
     */
    public void onTapPause() {
    }
    /**
     * A long press on the video surface; the player gives it no action of its own.
     */
    public void onSurfaceLongPress() {
    }
    /**
     * Opens the subtitle panel over the video.
     */
    public void showSubtitleDialog() {
        controller.showTrackPanel();
    }
    /**
     * Closes the player help pages.
     */
    public void closeHelp() {
        removeControllerFragment();
    }
    public boolean isMirrored() {
        return mirrored;
    }
    /**
     * Shows the video flipped left to right, or as it is.
     */
    public void setMirror(boolean mirror) {
        // The flag is kept even without a view. A view made by resetTextureView starts unflipped,
        // so initView and onMediaItemChanged call this after it.
        this.mirrored = mirror;
        if (textureView != null) {
            textureView.setScaleX(mirror ? -1f : 1f);
        }
    }
    /**
     * The path of the video playing.
     */
    public String getVideoPath() {
        // Null until initView reads the current item.
        return mediaItem != null ? mediaItem.getPath() : null;
    }
    /**
     * Pauses the video and keeps it paused when the screen comes back.
     */
    public void pauseVideo() {
        // Clearing autoPlay keeps onResume from toggling playback back on.
        autoPlay = false;
        AudioController.getInstance().pausePlayback();
    }
    /**
     * Remembers whether the video was playing when a dialog paused it.
     */
    public void setPlayingBeforeDialog(boolean playing) {
        this.playingBeforeDialog = playing;
    }
    /**
     * Whether the video should play again when the dialog that paused it closes.
     */
    public boolean shouldResumeAfterDialog() {
        return playingBeforeDialog;
    }
    public void showHelpFragment() {
        showFragment(VideoHelpFragment1.newInstance(), false);
    }
    @Override
    public void onStateChanged(int state, long time) {
        // Every call refreshes the overlay progress; a state of 3 also opens the speed panel
        // first.
        this.positionMs = time;
        this.playbackState = state;
        if (state == 3) {
            controller.showSpeedPanel();
        }
        controller.updateOverlayProgress();
    }
    public void replaceControllerFragment(VideoBaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment's simple class name is its tag, as in switchFragment.
        transaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }
    public void hideOverlayView() {
        controller.hideOverlayView();
    }
    @Override
    public void finish() {
        // Only for type-1 playback, the same check used by initData, onPause, onResume and the
        // texture callback. The player gets an empty surface target before it is paused, then its
        // position is saved and the sleep timer cancelled.
        if (AudioController.getInstance().getCurrentPlayInfo().getType() == 1) {
            AudioController.getInstance().setPlayerConfig(SurfaceTarget.createEmpty());
            AudioController.getInstance().pausePlayback();
            AudioController.getInstance().saveCurrentProgress(AudioController.getInstance().getPlayerPosition());
            AudioController.getInstance().cancelSleepTimer();
        }
        super.finish();
    }
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Order matters: subtitleView must be found before onMediaPlayStateChanged uses it,
        // playerParent before resetTextureView adds the texture to it, and mediaItem before
        // getVideoPath reads it.
        VideoSettings.setImmersive(this, true);
        VideoSettings.applySystemUi(this);
        subtitleDragLayout = findViewById(R.id.player_subtitle_drag_layout);
        subtitleView = findViewById(R.id.player_subtitle_view);
        controller = new VideoPlayController(this, (VideoOverlayView) findViewById(R.id.video_overlay_view), (VideoDisplayView) findViewById(R.id.video_display_view), (VideoABView) findViewById(R.id.video_ab_view), (SurfaceOverlayView) findViewById(R.id.surface_overlay_view));
        controller.init();
        if (VideoPrefs.getInstance().isSaveBrightness()) {
            controller.setBrightness(this, VideoPrefs.getInstance().getSavedBrightness());
        }
        playerParent = findViewById(R.id.player_parent);
        nightCoverView = rootView.findViewById(R.id.night_mode_cover_view);
        nightCoverView.setVisibility(View.GONE);
        resetTextureView();
        // Runs the current play state through the same handler events use, so the subtitle view
        // starts in step with the player.
        onMediaPlayStateChanged(VideoStateEvent.create(AudioController.getInstance().isPlaying()));
        mediaItem = AudioController.getInstance().getCurrentMediaItem();
        // Each file keeps its own mirror setting.
        setMirror(VideoSettings.isMirror(getVideoPath()));
        // The guide is marked shown before it opens, so it appears at most once.
        if (VideoPrefs.getInstance().isShowPlayerGuide()) {
            VideoPrefs.getInstance().markPlayerGuideShown();
            showHelpFragment();
        }
        SleepTimer.getInstance().addListener(this);
        // The subtitle style is stored once it is used; a colour or size already picked (in the
        // subtitle settings of the video list) is kept, the other gets its default.
        if (!VideoPrefs.getInstance().hasSubtitleStyle()) {
            VideoPrefs.getInstance().setSubtitleColor(VideoPrefs.getInstance().getSubtitleColor());
            VideoPrefs.getInstance().setSubtitleSize(VideoPrefs.getInstance().getSubtitleSize());
        }
        onSubtitleSettingChanged(SubtitleSettingEvent.create());
        // mediaItem is used without a null check here. Its media type is set to 1 before the
        // subtitles are loaded for it.
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setMediaItem(mediaItem);
            mediaItem.setMediaType(1);
            SubtitleLoader.load(mediaItem, subtitleView);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.video_play;
    }
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VideoSettings.setStatusBarColor(this, 1291845632);
        SystemUiUtils.setFullscreen(this, true);
        VideoSettings.applySystemUi(this);
        if (getIntent() != null) {
            // Unless type-1 playback is already running, the player gets a target with a null
            // surface; the real surface arrives in onSurfaceTextureAvailable.
            if (AudioController.getInstance().getCurrentPlayInfo().getType() != 1) {
                AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurface(null));
            }
            autoPlay = getIntent().getBooleanExtra("KEY_AUTO_PLAY", false);
        }
        return super.initData(savedInstanceState);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_KEY_OVERLAY_PERMISSOIN) {
            this.awaitingOverlayPermission = true;
        }
    }
    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped first, then the controller may consume the press.
        // Otherwise the first press shows a toast and only a second press within 2000 ms exits.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (controller.onBackPressed()) return;
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(this, R.string.video_exit);
            } else {
                super.onBackPressed();
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
        // Reapplies the current ratio without resetting the scale, so the layout fits the new
        // screen size.
        applyAspectRatio(aspectRatio, false, false);
        // An open PlayerMenuFragment is dismissed through onBackPressed and replaced by a fresh
        // one built for the new configuration.
        if (getControllerFragment() != null && getControllerFragment() instanceof  PlayerMenuFragment) {
            onBackPressed();
            showFragment(new PlayerMenuFragment(), true);
        }
    }
    @Override
    protected void onDestroy() {
        // The controller is released before the sleep timer listener is removed and the base class
        // tears down.
        controller.onDestroy();
        // A closed player's panels leave the event bus.
        controller.onPause();
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }
    // Volume keys go to the menu fragment when it is shown, otherwise to the player controller
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for either volume key stops the default volume handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (getControllerFragment() != null && getControllerFragment() instanceof  PlayerMenuFragment) {
                ((PlayerMenuFragment) getControllerFragment()).stepVolume(true);
            } else {
                controller.adjustVolume(true);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (getControllerFragment() != null && getControllerFragment() instanceof  PlayerMenuFragment) {
                ((PlayerMenuFragment) getControllerFragment()).stepVolume(false);
            } else {
                controller.adjustVolume(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // Any display type other than 1 closes this screen through finish.
        if (event.getDisplay().getType() != 1) {
            finish();
        }
    }
    @Subscribe
    public void onMediaItemChanged(VideoChangedEvent event) {
        // The current item must already be set. Only a different path rebuilds the texture, hides
        // the AB view and clears audio mode; the same path keeps the surface but still refreshes
        // the item, mirror and subtitles.
        if (!mediaItem.getPath().equals(event.getMediaItem().getPath())) {
            resetTextureView();
            setAbViewVisible(false);
            firstPrepare = true;
            audioMode = false;
        }
        mediaItem = event.getMediaItem();
        mediaItem.setMediaType(1);
        setMirror(VideoSettings.isMirror(getVideoPath()));
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setMediaItem(mediaItem);
            SubtitleLoader.load(mediaItem, subtitleView);
        }
    }
    @Subscribe
    public void onMediaPlayComplete(MediaCompleteEvent event) {
        finish();
    }
    @Subscribe
    public void onMediaPlayStateChanged(VideoStateEvent event) {
        // The subtitle view follows the play state in both directions; only starting play calls
        // onPlayStarted.
        subtitleView.setPlaying(event.isPlaying());
        if (event.isPlaying()) {
            onPlayStarted();
        }
    }
    @Subscribe
    public void onMediaPrepared(VideoPreparedEvent event) {
        if (!event.isLoading()) {
            // Loading events are ignored. On the first prepare of an item, a start time above 1000
            // opens the aspect panel; the layout is then applied with the scale reset to 1.0, and
            // the texture hidden by resetTextureView is shown.
            if (event.getMediaItem().getStartTime() > 1000 && firstPrepare) {
                controller.showAspectPanel();
            }
            applyAspectRatio(aspectRatio, true, false);
            textureView.setAlpha(1.0f);
            firstPrepare = false;
        }
    }
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // The player gets a null surface, then a new view is built; its texture callback supplies
        // the real surface.
        AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurface(null));
        resetTextureView();
    }
    @Subscribe
    public void onMusicProgressChanged(VideoProgressEvent event) {
        subtitleView.setCurrentTime(event.getProgress());
        // While the sleep timer is on, every progress event hides the overlay.
        if (AudioController.getInstance().isSleepTimerOn()) {
            hideOverlayView();
        }
    }
    @Override
    protected void onPause() {
        // autoPlay becomes true only when this pause stops a playing video. Example: playing, then
        // onPause pauses and sets true, then onResume toggles once and playback continues.
        if (AudioController.getInstance().getCurrentPlayInfo().getType() == 1 && AudioController.getInstance().isPlaying()) {
            autoPlay = true;
            AudioController.getInstance().pausePlayback();
        }
        setSuppressTouch(false);
        super.onPause();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Both flags are needed. The confirm flag is cleared at once, and the permission is
        // checked after 500 ms; if it is still missing, awaitingOverlayPermission stays set.
        if (awaitingOverlayPermission && FloatWindowPermission.isDialogConfirmed()) {
            FloatWindowPermission.setDialogConfirmed(false);
            getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FloatWindowPermission.hasOverlayPermission(VideoPlayActivity.this)) {
                        AudioController.getInstance().showVideoFloating();
                        awaitingOverlayPermission = false;
                    }
                }
            }, 500);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // togglePlayPause flips the state, so this relies on onPause having left the video paused.
        if (AudioController.getInstance().getCurrentPlayInfo().getType() == 1 && autoPlay) {
            autoPlay = false;
            AudioController.getInstance().togglePlayPause();
        }
    }
    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        String path = event.getPath();
        // Both messages use the requested subtitle's name; a null path means the download failed.
        ToastUtils.show(this, path != null ? getString(R.string.video_subtitle_download_succeed, event.getSubtitleInfo().getName()) : getString(R.string.video_subtitle_download_failed, event.getSubtitleInfo().getName()));
        // A failed download leaves the video's subtitle as it was.
        if (path != null) {
            MediaRenamer.renameItem(event.getRequest().getMediaItem(), path);
        }
    }
    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        subtitleView.setSubtitle(event.getMediaItem(), event.getSubtitles());
        // Dragging is enabled only when subtitles are visible and the loaded list is not null.
        subtitleDragLayout.setEnabled(VideoPrefs.getInstance().isSubtitleVisible() && event.getSubtitles() != null);
    }
    @Subscribe
    public void onSubtitleOffset(SubtitleOffsetEvent event) {
        // Resends the current player position so the shown line moves to the new offset at once.
        subtitleView.setCurrentTime(AudioController.getInstance().getPlayerPosition());
    }
    @Subscribe
    public void onSubtitleSettingChanged(SubtitleSettingEvent event) {
        subtitleView.setTextColor(VideoPrefs.getInstance().getSubtitleColor());
        subtitleView.setTextSize(Dimension.SP, VideoPrefs.getInstance().getSubtitleSize());
        subtitleView.setVisibility(VideoPrefs.getInstance().isSubtitleVisible() ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (AudioController.getInstance().getCurrentPlayInfo().getType() == 1) {
            // The new texture is wrapped in a Surface for the player. onMediaPrepared then runs
            // directly with the player's current item and prepared flag, so layout and visibility
            // apply to this texture.
            AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurface(new Surface(surfaceTexture)));
            onMediaPrepared(VideoPreparedEvent.create(AudioController.getInstance().getCurrentMediaItem(), AudioController.getInstance().isPrepared()));
        } else {
            finish();
        }
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true tells the TextureView to release the SurfaceTexture itself; nothing draws
        // into it afterwards.
        return true;
    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
    private void resetTextureView() {
        // The old view's listener is cleared before removal so its callbacks no longer reach this
        // activity.
        if (textureView != null && textureView.getParent() != null) {
            textureView.setSurfaceTextureListener(null);
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        textureView = new TextureView(this);
        // Width -1 is MATCH_PARENT; the height comes from VIDEO_HEIGHT in dp.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, DensityUtils.dp2px(this, VIDEO_HEIGHT));
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
        // Index 0 places the texture under the overlays that share playerParent.
        playerParent.addView(textureView, 0);
        // Each new view reloads the saved ratio only when remembering is on, otherwise 0.
        aspectRatio = VideoPrefs.getInstance().isRememberAspectRatio() ? VideoPrefs.getInstance().getSavedAspectRatio() : 0;
        textureView.setSurfaceTextureListener(this);
        // Kept invisible until onMediaPrepared sets alpha to 1, so no unscaled frame shows.
        textureView.setAlpha(0f);
    }
    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    /**
     * initData sets the window up for full-screen playback, so the base leaves the status bar
     * alone.
     */
    @Override
    protected boolean hasStatusBar() {
        return false;
    }
    @Override
    public void switchFragment(VideoBaseFragment fragment, boolean addToBackStack, boolean runAnimation) {
        // Custom animations are set before replace because they apply only to the operations added
        // after them.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (runAnimation) {
            transaction.setCustomAnimations(R.anim.video_right_in, R.anim.video_left_out, R.anim.video_left_in, R.anim.video_right_out);
        }
        transaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        // With the back stack, onBackPressed pops this fragment before the controller or exit
        // check.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
