/*
 * Turns touch gestures on the video surface into player and display actions, and opens the side
 * panels and tips of the play screen. It registers itself as the SurfaceOverlayView touch listener
 * and as the MediaActionDispatcher listener. Horizontal scrolls become seeks on AudioController,
 * vertical scrolls become brightness or volume steps through the tip views, and pinches become
 * video scale changes on the activity. A seek keeps its running target in seekPosition from
 * onGestureStart through each onGestureScroll and commits it only in onGestureEnd. Panel openers
 * hide the overlay first. Lifecycle and configuration calls are forwarded to the panels and tips,
 * and back presses close the first panel found showing.
 */
package com.prisario.video.mode.video.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import app.video.util.VideoPrefs;
import app.core.video.util.VideoSettings;
import app.core.video.loader.MediaActionDispatcher;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VideoPlayController implements MediaActionDispatcher.ActionListener, SurfaceOverlayView.SurfaceTouchListener {
    /**
     * Mirrors the last value given to setLocked; the same flag is pushed to the overlay, the
     * surface and the activity.
     */
    private boolean locked;
    private CaptureOverlay cutPanel;
    private SpeedOverlay audioPanel;
    private SleepOverlay speedPanel;
    private ContinuePlayOverlay aspectPanel;
    private QueueOverlay subtitlePanel;
    private VideoOverlayView overlayView;
    private FastForwardOverlay gestureHelper;
    private RewindOverlay rewindOverlay;
    private VideoABView abView;
    private VideoPlayActivity activity;
    /**
     * Sum of volume-gesture fractions not yet turned into a volume step; cleared at each gesture
     * start and after each step.
     */
    private float accumulatedScroll = 0f;
    private VideoBrightnessTipView brightnessTip;
    private SurfaceOverlayView surfaceOverlay;
    private VolumeTipView volumeTip;
    private VideoFramePopup previewTip;
    private MediaActionDispatcher actionDispatcher;
    /**
     * Target position in ms of the seek gesture in progress; -1 means no seek scroll has happened
     * in the current gesture.
     */
    private int seekPosition;
    /**
     * True once a horizontal seek scroll has occurred in the current gesture; onGestureEnd uses it
     * to decide whether to re-show the overlay.
     */
    private boolean seeking = false;
    private SubtitleOverlay trackPanel;
    private ZoomTipView zoomTip;

    /**
     * Both listener registrations happen here. setLocked(false, false) comes last because it
     * reaches surfaceOverlay and the activity. It starts everything unlocked without showing a
     * toast.
     */
    public VideoPlayController(VideoPlayActivity activity, VideoOverlayView overlayView, VideoDisplayView videoDisplayView, VideoABView videoABView, SurfaceOverlayView surfaceOverlay) {
        this.activity = activity;
        this.overlayView = overlayView;
        overlayView.setController(this);
        overlayView.setDisplayView(videoDisplayView);
        abView = videoABView;
        actionDispatcher = new MediaActionDispatcher();
        actionDispatcher.setListener(this);
        brightnessTip = new VideoBrightnessTipView(activity);
        volumeTip = new VolumeTipView(activity);
        previewTip = new VideoFramePopup(activity);
        this.surfaceOverlay = surfaceOverlay;
        surfaceOverlay.setOnSurfaceTouchListener(this);
        cutPanel = new CaptureOverlay(activity);
        audioPanel = new SpeedOverlay(activity);
        speedPanel = new SleepOverlay(activity);
        aspectPanel = new ContinuePlayOverlay(activity);
        subtitlePanel = new QueueOverlay(activity);
        trackPanel = new SubtitleOverlay(activity);
        zoomTip = new ZoomTipView(activity);
        rewindOverlay = new RewindOverlay(activity);
        gestureHelper = new FastForwardOverlay(activity);
        setLocked(false, false);
    }

    public void updateTips(boolean isTouched) {
        // Touching shows only the frame preview; releasing hides the volume, preview and
        // brightness tips together.
        if (isTouched) {
            previewTip.show2();
        } else {
            volumeTip.hide();
            previewTip.hide();
            brightnessTip.hide();
        }
    }

    public void adjustVolume(boolean isPositive) {
        // A visible overlay has its pending auto-hide cancelled and is hidden before the volume
        // tip steps.
        if (overlayView.getVisibility() == View.VISIBLE) {
            overlayView.cancelHide();
            overlayView.hideOverlay(false);
        }
        volumeTip.stepVolume(isPositive);
    }

    public void showAspectPanel() {
        overlayView.hideOverlay(true);
        // The overlay is hidden in every case; the panel itself opens only when the resume-play
        // preference equals 2.
        if (VideoPrefs.getInstance().getResumePlayMode() == 2)
            aspectPanel.show2();
    }

    public void showSubtitlePanel() {
        // Like the audio and track panel openers: hide the overlay, cancel its pending hide, hide
        // the system bars, then show the panel.
        overlayView.hideOverlay(false);
        overlayView.cancelHide();
        VideoSettings.setSystemBarsHidden(activity, true);
        subtitlePanel.show2();
    }

    public void showSpeedPanel() {
        overlayView.hideOverlay(true);
        speedPanel.show2();
    }

    public void showAudioPanel() {
        overlayView.hideOverlay(false);
        overlayView.cancelHide();
        VideoSettings.setSystemBarsHidden(activity, true);
        audioPanel.show2();
    }

    public void showTrackPanel() {
        overlayView.hideOverlay(false);
        overlayView.cancelHide();
        VideoSettings.setSystemBarsHidden(activity, true);
        trackPanel.show2();
    }

    public void updateOverlayProgress() {
        overlayView.setTimingState(activity.getTimingType(), activity.getTimingValue());
    }

    public void hideOverlayView() {
        overlayView.updateTimingCountdown();
    }

    public void setAbViewVisible(boolean z) {
        abView.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    public void resetOverlay() {
        overlayView.toggleOverlay();
    }

    @Override
    public void onScaleChanged(float scale) {
        // Scale is multiplied by the activity's base scale and limited by clampScale before it is
        // applied.
        activity.applyVideoScale(clampScale(scale));
    }

    @Override
    public void onGestureStart() {
        // Resets the per-gesture state so one gesture's seek or volume remainder never carries
        // into the next.
        seekPosition = -1;
        seeking = false;
        accumulatedScroll = 0f;
    }

    @Override
    public void onGestureScroll(MotionEvent motion, SurfaceOverlayView view, int gestureType, float fraction, float distanceY) {
        // 2: horizontal seek, 0: brightness, 1: volume
        if (gestureType == 2) {
            MediaItem currentItem = overlayView.getMediaItem();
            // Seeking needs a current item for its duration bound; without one the scroll is
            // ignored.
            if (currentItem == null)
                return;
            // The first seek scroll of a gesture starts from the player's live position; later
            // scrolls build on the running target.
            if (seekPosition == -1)
                seekPosition = AudioController.getInstance().getPlayerPosition();
            // A fraction counts as 120 s in landscape and 60 s in portrait; e.g. fraction 0.25 in
            // landscape adds 0.25*120*1000 = 30000 ms, then the result is clamped to 0..duration.
            seekPosition = androidx.core.math.MathUtils.clamp((int) (fraction * (ScreenUtils.isLandscape(activity) ? 120.0f : 60.0f) * 1000.0f + seekPosition), 0, currentItem.getDuration());
            overlayView.forwardCustomEvent(motion, distanceY);
            seeking = true;
        } else if (gestureType == 0) {
            adjustBrightness(fraction);
        } else if (gestureType == 1) {
            // Small volume scrolls add up until their magnitude reaches 0.1, giving one step; e.g.
            // 0.04 three times gives 0.12, one step up, then the sum restarts at 0.
            accumulatedScroll += fraction;
            if (Math.abs(accumulatedScroll) >= 0.1f) {
                adjustVolume(accumulatedScroll > 0);
                accumulatedScroll = 0f;
            }
        }
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        // A fling does nothing beyond the scroll it ends; the seek or level change is applied
        // by onGestureScroll and onGestureEnd.
    }

    @Override
    public void onSingleTap(SurfaceOverlayView view) {
        resetOverlay();
    }

    // direction 5 seeks back and 6 seeks forward; any other tap toggles playback
    @Override
    public void onSeekStep(SurfaceOverlayView view, int direction) {
        // Rewind branch: double-tap enabled, direction 5, and the fast-forward overlay not
        // showing. The target is 10000 ms back, floored at 0; e.g. at 4000 ms the target is 0.
        if (VideoPrefs.getInstance().isDoubleTap() && direction == 5 && !gestureHelper.isShowing()) {
            int target = Math.max(0, AudioController.getInstance().getPlayerPosition() - 10000);
            // When rewind() returns true the computed target is passed to setRepeatMode; otherwise
            // the fixed value 1 is passed.
            if (rewindOverlay.rewind()) {
                AudioController.getInstance().setRepeatMode(target, false);
                return;
            }
            AudioController.getInstance().setRepeatMode(1, false);
        } else if (!VideoPrefs.getInstance().isDoubleTap() || direction != 6 || rewindOverlay.isShowing()) {
            if (gestureHelper.isShowing() || rewindOverlay.isShowing()) {
                return;
            }
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pausePlayback();
                activity.onTapPause();
                return;
            }
            AudioController.getInstance().togglePlayPause();
        } else {
            // The forward target is 10000 ms ahead, capped at the current item's getDuration
            // value.
            int forward = Math.min(AudioController.getInstance().getCurrentMediaItem().getDuration(), AudioController.getInstance().getPlayerPosition() + 10000);
            // When fastForward() returns true the capped target is passed. Otherwise duration - 1
            // is passed, with true as the second argument.
            if (gestureHelper.fastForward()) {
                AudioController.getInstance().setRepeatMode(forward, false);
                return;
            }
            AudioController.getInstance().setRepeatMode(AudioController.getInstance().getCurrentMediaItem().getDuration() - 1, true);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int videoWidth, int videoHeight) {
        activity.resizeSurface(videoWidth, videoHeight);
    }

    @Override
    public void onGestureEnd(MotionEvent event) {
        // A seek is committed only if a seek scroll set seekPosition during this gesture; the
        // final event is forwarded with zero distance.
        if (seekPosition != -1) {
            AudioController.getInstance().setRepeatMode(seekPosition, false);
            overlayView.forwardCustomEvent(event, 0.0f);
        }
        if (previewTip != null)
            previewTip.hide();
        if (brightnessTip != null)
            brightnessTip.hide();
        // The overlay is re-shown only after a real seek, and only when it is still visible.
        if (seeking && overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.showOverlay(false);
        }

    }

    @Override
    public void onLongPress() {
        activity.onSurfaceLongPress();
    }

    @Override
    public void onPinchZoom(SurfaceOverlayView view, float scale) {
        activity.applyVideoScale(clampScale(scale));
        // The same clamped scale is applied to the video and displayed as a percentage by the zoom
        // tip.
        zoomTip.showPercent(clampScale(scale));
    }

    public void setPreviewOffset(int previewOffset) {
        // The offset is shifted by 16 dp converted to pixels before it moves the preview
        // indicator.
        float thumbOffset = previewOffset + DensityUtils.dp2px(activity, 16.0f);
        previewTip.moveIndicator(thumbOffset);
    }

    public void takeScreenshot(MediaItem mediaItem) {
        // A null item does nothing; otherwise the system bars and overlay are hidden before the
        // frame is captured.
        if (mediaItem != null) {
            VideoSettings.setSystemBarsHidden(activity, true);
            overlayView.hideOverlay(true);
            float[] screenSize = VideoSettings.getScreenshotSize(activity, activity.getDisplayView());
            // A zero width or height from getScreenshotSize yields the error toast instead of a
            // capture.
            if (screenSize[0] != 0.0f && screenSize[1] != 0.0f) {
                Bitmap bitmap = activity.getTextureView().getBitmap((int) screenSize[0], (int) screenSize[1]);
                // When the activity reports mirroring, the captured bitmap is passed through
                // mirrorBitmap before going to the capture panel.
                if (activity.isMirrored()) {
                    cutPanel.setScreenshot(VideoSettings.mirrorBitmap(bitmap));
                } else {
                    cutPanel.setScreenshot(bitmap);
                }
            } else {
                ToastUtils.show(activity, R.string.video_cut_error);
            }
        }

    }

    public float clampScale(float f) {
        // Result is base scale times f, limited to 0.25..8; e.g. base 1.5 and f 2 gives 3.0, while
        // f 8 gives 12, capped to 8.
        return Math.min(Math.max(activity.getBaseScale() * f, 0.25f), 8.0f);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Called once the activity has built the controller: the panels start listening to the player.
     */
    public void init() {
        onResume();
    }

    public void onPause() {
        subtitlePanel.onPause();
        audioPanel.onPause();
        speedPanel.onPause();
        aspectPanel.onPause();
        cutPanel.onPause();
        brightnessTip.onPause();
        previewTip.onPause();
        volumeTip.onPause();
        trackPanel.onPause();
    }

    public void onResume() {
        subtitlePanel.onResume();
        audioPanel.onResume();
        speedPanel.onResume();
        aspectPanel.onResume();
        cutPanel.onResume();
        brightnessTip.onResume();
        previewTip.onResume();
        volumeTip.onResume();
        trackPanel.onResume();
    }

    /**
     * Panels are checked in a fixed order, and only the first one showing is hidden; true means
     * the back press was consumed, false leaves it to the caller.
     */
    public boolean onBackPressed() {
        if (subtitlePanel.isShowing()) {
            subtitlePanel.hide();
            return true;
        } else if (audioPanel.isShowing()) {
            audioPanel.hide();
            return true;
        } else if (speedPanel.isShowing()) {
            speedPanel.hide();
            return true;
        } else if (aspectPanel.isShowing()) {
            aspectPanel.hide();
            return true;
        } else if (cutPanel.isShowing()) {
            cutPanel.hide();
            return true;
        } else if (trackPanel.isShowing()) {
            trackPanel.hide();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        overlayView.onConfigurationChanged(newConfig);
        subtitlePanel.onConfigChanged(newConfig);
        audioPanel.onConfigChanged(newConfig);
        speedPanel.onConfigChanged(newConfig);
        aspectPanel.onConfigChanged(newConfig);
        cutPanel.onConfigChanged(newConfig);
        brightnessTip.onConfigChanged(newConfig);
        previewTip.onConfigChanged(newConfig);
        volumeTip.onConfigChanged(newConfig);
        trackPanel.onConfigChanged(newConfig);
    }

    public void onDestroy() {
        // Of all the helpers, only the preview tip is reset on destroy.
        if (previewTip != null)
            previewTip.resetIndicator();
    }

    public void adjustBrightness(float brightness) {
        if (overlayView.getVisibility() == View.VISIBLE) {
            overlayView.cancelHide();
            overlayView.hideOverlay(false);
        }
        brightnessTip.adjustBrightness(brightness);
    }

    public void setBrightness(Activity activity, float brightness) {
        brightnessTip.setBrightness(activity, brightness);
    }

    public void setLocked(boolean isLocked, boolean showTip) {
        // The toast appears only when showTip is set; the state change itself always reaches the
        // overlay, the surface and the activity.
        if (showTip) {
            ToastUtils.show(activity, isLocked ? R.string.video_play_lock : R.string.video_play_unlock);
        }
        locked = isLocked;
        overlayView.setLocked(isLocked);
        surfaceOverlay.setLocked(isLocked);
        activity.onLockChanged(isLocked);
    }

    public void showZoomText(String mode) {
        zoomTip.showText(mode);
    }

    public void setOverlayProgress(int progress, boolean hasSubtitles) {
        overlayView.setAspectRatio(progress, hasSubtitles);
    }

    public void seekToItem(MediaItem mediaItem, int position) {
        previewTip.show2();
        // A hidden overlay is shown for the seek; the system bars are revealed only when the
        // controls are not locked.
        if (overlayView.getVisibility() != View.VISIBLE) {
            if (!isLocked())
                VideoSettings.setSystemBarsHidden(activity, false);
            overlayView.showOverlay(true);
        }
        if (mediaItem != null) {
            // The position is clamped to 0..duration, then the preview text is updated and a frame
            // is requested under type 11; the bitmap arrives later in onActionComplete.
            position = androidx.core.math.MathUtils.clamp(position, 0, mediaItem.getDuration());
            previewTip.updateProgress(mediaItem, position);
            actionDispatcher.loadFrame(11, mediaItem, position);
        }
    }

    @Override
    public void onActionComplete(int type, MediaItem item, Bitmap result) {
        // Only type 11 results, the seek preview frames, are used; other action types are ignored.
        if (type == 11)
            previewTip.setFrameBitmap(result);
    }
}
