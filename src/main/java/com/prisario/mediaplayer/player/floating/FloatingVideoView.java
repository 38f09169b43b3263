/*
 * Shows the video from the shared AudioController in a floating window. It uses a TextureView for
 * the picture and adds a title, a progress bar, subtitles and a set of playback buttons that can
 * hide. Attaching starts playback if it is paused, syncs the view with the current item and play
 * state, then registers on the EventBus; detaching unregisters it. Bus events update the item,
 * loading state, progress and subtitles. The texture's surface goes to the controller when it
 * becomes available and is cleared when it is destroyed, and the texture is resized from the
 * item's dimensions.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.model.player.module.PlayerQueue;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.lb.library.ObjectUtils;
import com.lb.library.ToastUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;

import app.database.MediaDao;
import bus.EventBus;
import app.core.video.event.item.VideoChangedEvent;
import app.core.video.event.player.MediaCompleteEvent;
import app.core.video.event.player.MediaDisplayEvent;
import app.core.video.event.player.VideoPreparedEvent;
import app.core.video.event.player.VideoProgressEvent;
import app.core.video.event.player.VideoStateEvent;
import app.core.video.subtitle.event.SubtitleDownloadEvent;
import app.core.video.subtitle.event.SubtitleLoadEvent;
import app.core.video.subtitle.event.SubtitleSettingEvent;
import media.player.event.SelectMediaChangedEvent;
import app.lyric.LyricCache;
import app.lyric.LyricRequest;
import app.player.bass.SurfaceTarget;
import app.core.video.subtitle.loader.SubtitleLoader;
import app.video.util.VideoPrefs;
import app.core.video.util.MediaSetUtils;
import app.core.media.util.ReflectUtils;
import com.squareup.otto.Subscribe;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Acts as its own click listener for the control buttons and as the surface texture listener for
 * the video texture.
 */
public class FloatingVideoView extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener {

    private ProgressBar loadingBar;
    private ProgressBar progressBar;
    private TextView titleText;
    private View controller;

    private FrameLayout bottomLayout;
    private AppCompatImageView previousButton;
    private AppCompatImageView playButton;
    private AppCompatImageView nextButton;
    private AppCompatImageView closeButton;
    private AppCompatImageView fullButton;
    private AppCompatImageView moveButton;
    private AppCompatImageView back10Button;
    private AppCompatImageView forward10Button;

    private TextureView textureView;
    private ImageView playIcon;
    private SubtitleView subtitleView;
    private Context context;
    private MediaItem currentItem;
    /**
     * True from attach until the first prepared event. While it is true, an item change resizes
     * the texture instead of swapping the loading bar and texture by comparing against the
     * previous item.
     */
    private boolean awaitingInitialSize = true;

    /**
     * Posted by dispatchTouchEvent 3000 ms after each touch release, and cancelled by the next
     * touch down, so the controls hide only after the user stops touching.
     */
    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            controller.setVisibility(View.GONE);
        }
    };

    public FloatingVideoView(Context context) {
        super(context);
        this.context = context;
        // Inflates into this FrameLayout, so every findViewById below searches the inflated window
        // layout; the lookups must come after this call.
        inflate(context, R.layout.video_layout_float_window, this);

        findViewById(R.id.float_previous).setOnClickListener(this);
        findViewById(R.id.float_next).setOnClickListener(this);
        findViewById(R.id.float_close).setOnClickListener(this);
        findViewById(R.id.float_full).setOnClickListener(this);

        previousButton = (AppCompatImageView) findViewById(R.id.float_previous);
        playButton = (AppCompatImageView) findViewById(R.id.float_play);
        nextButton = (AppCompatImageView) findViewById(R.id.float_next);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.center_layout);
        titleText = (TextView) findViewById(R.id.float_title_text);
        loadingBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

        // Same id as playButton, so one view gets both the scaling and the play/pause click
        // handling.
        playIcon = (ImageView) findViewById(R.id.float_play);
        playIcon.setOnClickListener(this);
        textureView = (TextureView) findViewById(R.id.float_texture_view);
        textureView.setSurfaceTextureListener(this);
        progressBar = (ProgressBar) findViewById(R.id.float_progressbar);
        // Seeds the bar's maximum from the controller's current item; onMediaItemChanged resets it
        // for each new item.
        progressBar.setMax(AudioController.getInstance().getCurrentMediaItem().getDuration());
        progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0xFFFFFFFF, 0xFF1FC46F, 0));
        subtitleView = (SubtitleView) findViewById(R.id.float_subtitle_view);

        controller = findViewById(R.id.float_controller);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        closeButton = (AppCompatImageView) findViewById(R.id.float_close);
        fullButton = (AppCompatImageView) findViewById(R.id.float_full);
        moveButton = (AppCompatImageView) findViewById(R.id.float_move);
        back10Button = (AppCompatImageView) findViewById(R.id.float_10_back);
        forward10Button = (AppCompatImageView) findViewById(R.id.float_10_forward);

        // The back and forward buttons get their listeners here; the other buttons got theirs
        // above and through playIcon.
        back10Button.setOnClickListener(this);
        forward10Button.setOnClickListener(this);
    }

    /**
     * Does nothing while the current item is unset, when either of its getWidth()/getHeight()
     * values is 0, or when the given size is 0. This avoids laying out the texture before the window or
     * the item has been measured.
     */
    private void updateVideoSize(int width, int height) {
        if (currentItem == null || currentItem.getWidth() == 0 || currentItem.getHeight() == 0 || width == 0 || height == 0) {
            return;
        }
        // Landscape items take the full given size. Other items take the full height and a 9:16
        // width, rounded down by integer division: a height of 640 gives a width of 360.
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        if (currentItem.getWidth() > currentItem.getHeight()) { //宽大于高度
            lp.width = width;
            lp.height = height;
        } else {
            lp.height = height;
            if (currentItem.getWidth() == 0 || currentItem.getHeight() == 0) {
                lp.width = width;
            } else {
                lp.width = height * 9 / 16;
            }
        }

        textureView.setLayoutParams(lp);
    }

    /**
     * Makes the view a square of scale times the small icon dimension, truncated to int, so 0.5 on
     * a 48 px dimension gives 24 px. The view's params must be LinearLayout.LayoutParams or the
     * cast throws.
     */
    private void scaleSmallView(View view, float scale) {
        float smallSize = context.getResources().getDimension(R.dimen.float_manager_window_image_size1);
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) view.getLayoutParams();
        int viewSize = (int) (scale * smallSize);
        para.width = para.height = viewSize;
        view.setLayoutParams(para);
    }

    /**
     * Makes the view a square of scale times the large icon dimension, cast to int. The params are
     * FrameLayout's here. The rewind and forward buttons also get a 32 dp margin on their outer
     * side, scaled the same way.
     */
    private void scaleLargeView(View view, float scale) {
        float largeSize = context.getResources().getDimension(R.dimen.float_manager_window_image_size2);
        LayoutParams para = (LayoutParams) view.getLayoutParams();
        int viewSize = (int) (scale * largeSize);
        para.width = para.height = viewSize;
        if (view.getId() == R.id.float_10_back) {
            para.leftMargin = (int) (DensityUtils.dp2px(context, 32.0f) * scale);
        } else if (view.getId() == R.id.float_10_forward) {
            para.rightMargin = (int) (DensityUtils.dp2px(context, 32.0f) * scale);
        }
        view.setLayoutParams(para);
    }

    /**
     * Sizes the three center buttons from the small dimension and the other five from the large
     * one; a scale of 1 restores the dimension sizes.
     */
    public void setScale(float scale) {
        scaleSmallView(previousButton, scale);
        scaleSmallView(playButton, scale);
        scaleSmallView(nextButton, scale);
        scaleLargeView(closeButton, scale);
        scaleLargeView(fullButton, scale);
        scaleLargeView(moveButton, scale);
        scaleLargeView(back10Button, scale);
        scaleLargeView(forward10Button, scale);
    }

    /**
     * Flips only between VISIBLE and GONE; it does not start the hide timer, which only a touch
     * release posts.
     */
    public void toggleController() {
        controller.setVisibility(controller.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * Runs before the children see the event, so touches on the buttons also reset the timer. A
     * down cancels a pending hide and an up restarts the 3000 ms delay. Other actions leave the
     * timer as it is, and the event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hideControllerTask);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideControllerTask);
            postDelayed(hideControllerTask, 3000);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Resets awaitingInitialSize so the synthetic item change below sizes the texture. The view is
     * fed the current item and play state directly before registering, so it starts in sync even
     * though no bus event has arrived.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().togglePlayPause();
        }
        awaitingInitialSize = true;
        onMediaItemChanged(VideoChangedEvent.create(AudioController.getInstance().getCurrentMediaItem()));
        onMediaPlayStateChanged(VideoStateEvent.create(AudioController.getInstance().isPlaying()));
        subtitleView.setTextColor(VideoPrefs.getInstance().getSubtitleColor());
        subtitleView.setVisibility(VideoPrefs.getInstance().isSubtitleVisible() ? VISIBLE : GONE);
        EventBus.getInstance().register(this);
    }

    /**
     * Previous and next run only when the queue holds more than one item and otherwise show a
     * toast. The full-screen button creates its launcher by reflection from a class name and does
     * nothing if that returns null. Close empties the surface config before calling exitPlayer.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.float_previous) {
            if (AudioController.getInstance().getQueueSize() > 1) {
                AudioController.getInstance().playPrevious();
            } else {
                ToastUtils.show(getContext(), R.string.video_player_previous_no_more_tips);
            }
        } else if (v.getId() == R.id.float_next) {
            if (AudioController.getInstance().getQueueSize() > 1) {
                AudioController.getInstance().playNext();
            } else {
                ToastUtils.show(getContext(), R.string.video_player_next_no_more_tips);
            }
        } else if (v.getId() == R.id.float_play) {
            AudioController.getInstance().togglePlayback();
        } else if (v.getId() == R.id.float_full) {
            VideoPlayLauncher opener = (VideoPlayLauncher) ReflectUtils.newInstance("com.prisario.mediaplayer.reflect.VideoPlayOpener");
            if (opener != null) {
                AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurface(null));
                opener.openVideoPlayActivity(getContext(), true, true);
            }
        } else if (v.getId() == R.id.float_close) {
            AudioController.getInstance().setPlayerConfig(SurfaceTarget.createEmpty());
            AudioController.getInstance().exitPlayer();
        } else if (v.getId() == R.id.float_10_back) {
            // Targets 10000 ms before the current position. At or below zero it shows a toast and
            // passes 1 instead: a position of 7000 gives -3000, so 1 is passed, while 25000 gives
            // 15000.
            int currentPosition = AudioController.getInstance().getPlayerPosition();
            int willPlayTime = currentPosition - (10 * 1000);
            int seekTime = Math.max(0, willPlayTime);
            if (willPlayTime <= 0) {
                ToastUtils.show(context, R.string.video_play_rewind_start);
                AudioController.getInstance().setRepeatMode(1, false);
            } else {
                AudioController.getInstance().setRepeatMode(seekTime, false);
            }
        } else if (v.getId() == R.id.float_10_forward) {
            int currentPosition = AudioController.getInstance().getPlayerPosition();
            int duration = AudioController.getInstance().getCurrentMediaItem().getDuration();
            int willPlayTime = currentPosition + (10 * 1000);
            // In the else branch willPlayTime is below the duration, so the min leaves it
            // unchanged: 20000 becomes 30000 for a duration of 60000.
            int seekTime = Math.min(duration, willPlayTime);
            // At or past the end, the target is one less than getDuration() and the flag is true.
            // For example, with 60000 and a position of 55000, the call gets 59999.
            if (willPlayTime >= AudioController.getInstance().getCurrentMediaItem().getDuration()) {
                ToastUtils.show(context, R.string.video_play_fast_end);
                AudioController.getInstance().setRepeatMode(AudioController.getInstance().getCurrentMediaItem().getDuration() - 1, true);
            } else {
                AudioController.getInstance().setRepeatMode(seekTime, false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the register in onAttachedToWindow so the bus stops delivering events to a
        // detached window.
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // Any display type other than 2 makes the controller release its floating helper.
        if (event.getDisplay().getType() != 2)
            AudioController.getInstance().releaseFloatingHelper();
    }

    @Subscribe
    public void onMediaItemChanged(VideoChangedEvent event) {
        // A status of -1 empties the surface and exits the player, but the rest of the method
        // still records the item.
        if (event.getMediaItem().getStatus() == -1) {
            AudioController.getInstance().setPlayerConfig(SurfaceTarget.createEmpty());
            AudioController.getInstance().exitPlayer();
        }
        if (awaitingInitialSize) {
            updateVideoSize(getWidth(), getHeight());
        } else {
            // Compares against the previous item before currentItem is overwritten below.
            // Resending the same path shows the texture, and a new path shows the loading bar
            // until onMediaPrepared. currentItem is non-null here because the attach call ran
            // while awaitingInitialSize was still true.
            if (event.getMediaItem().getPath().equals(currentItem.getPath())) {
                loadingBar.setVisibility(GONE);
                textureView.setVisibility(VISIBLE);
            } else {
                loadingBar.setVisibility(VISIBLE);
                textureView.setVisibility(GONE);
            }
        }
        currentItem = event.getMediaItem();
        titleText.setText(MediaSetUtils.getDisplayName(currentItem));
        progressBar.setMax(currentItem.getDuration());
        // Starts the subtitle load for the new item into this window's subtitle view.
        SubtitleLoader.load(event.getMediaItem(), subtitleView);
    }

    @Subscribe
    public void onMediaPlayComplete(MediaCompleteEvent event) {
        // On completion the controller's surface config is set empty.
        AudioController.getInstance().setPlayerConfig(SurfaceTarget.createEmpty());
    }

    @Subscribe
    public void onMediaPlayStateChanged(VideoStateEvent event) {
        // The selected state of the play icon mirrors whether playback is running, and the
        // subtitle view is told the same.
        playIcon.setSelected(event.isPlaying());
        subtitleView.setPlaying(event.isPlaying());
    }

    @Subscribe
    public void onMediaPrepared(VideoPreparedEvent event) {
        // Cleared first, so from now on item changes swap the loading bar and texture instead of
        // resizing. A loading event only shows the bar; otherwise the texture is shown and resized
        // to the current window size.
        awaitingInitialSize = false;
        if (event.isLoading()) {
            loadingBar.setVisibility(VISIBLE);
        } else {
            if (!awaitingInitialSize) {
                loadingBar.setVisibility(GONE);
                textureView.setVisibility(VISIBLE);
            }
            updateVideoSize(getWidth(), getHeight());
        }
    }

    @Subscribe
    public void onMusicProgressChanged(VideoProgressEvent event) {
        // One progress value drives both the subtitle timing and the bar, whose maximum is the
        // item's duration.
        subtitleView.setCurrentTime(event.getProgress());
        progressBar.setProgress(event.getProgress());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resizing the window resizes the texture; before an item is set this is a no-op because
        // of the guard in updateVideoSize.
        updateVideoSize(w, h);
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        String path = event.getPath();
        MediaItem video = event.getRequest().getMediaItem();
        // A failed download (no path) leaves the video's subtitle as it was.
        if (path == null) {
            return;
        }
        video.setLrcPath(path);
        MediaDao.updateLrcPath(video.getStatus(), path);
        LyricCache.evict(new LyricRequest(video));
        AudioController.getInstance().updateMediaItem(video, new PlayerQueue.ItemReplacer<MediaItem>() {
            @Override
            public void replace(MediaItem oldItem, MediaItem newItem) {
                oldItem.setLrcPath(newItem.getLrcPath());
            }
        });
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        // Ignores results for any other item or with null subtitles, so a late load for a previous
        // video does not replace the current video's text.
        if (ObjectUtils.equals(currentItem, event.getMediaItem()) && event.getSubtitles() != null) {
            subtitleView.setSubtitle(event.getMediaItem(), event.getSubtitles());
        }
    }

    @Subscribe
    public void onSubtitleSelectMediaChanged(SelectMediaChangedEvent event) {
        // Reloads through the single-argument load only when the selection concerns the item now
        // showing.
        if (ObjectUtils.equals(currentItem, event.getMediaItem())) {
            SubtitleLoader.load(event.getMediaItem());
        }
    }

    @Subscribe
    public void onSubtitleSettingChanged(SubtitleSettingEvent event) {
        // Reapplies colour, size in sp and visibility; attaching applies only colour and
        // visibility.
        subtitleView.setTextColor(VideoPrefs.getInstance().getSubtitleColor());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, VideoPrefs.getInstance().getSubtitleSize());
        subtitleView.setVisibility(VideoPrefs.getInstance().isSubtitleVisible() ? VISIBLE : GONE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // For play type 2 the texture is wrapped in a new Surface and handed to the controller.
        // onMediaPrepared then runs with the controller's current prepared state, so a player that
        // finished preparing before the surface existed still updates the view. Any other type
        // releases the floating helper.
        if (AudioController.getInstance().getCurrentPlayInfo().getType() == 2) {
            AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurfaceAlt(new Surface(surface)));
            onMediaPrepared(VideoPreparedEvent.create(AudioController.getInstance().getCurrentMediaItem(), AudioController.getInstance().isPrepared()));
        } else {
            AudioController.getInstance().releaseFloatingHelper();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clears the surface only for play type 2. Returning true lets the TextureView release the
        // SurfaceTexture itself.
        if (AudioController.getInstance().getCurrentPlayInfo().getType() == 2)
            AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurfaceAlt(null));
        return true;
    }

    /**
     * No work is needed here; the texture's layout size comes from updateVideoSize.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Puts the same listener on the move button and on the whole window, so gestures starting on
     * either reach it.
     */
    public void setGestureDetector(FloatingTouchListener gestureDetector) {
        findViewById(R.id.float_move).setOnTouchListener(gestureDetector);
        this.setOnTouchListener(gestureDetector);
    }
}
