/*
 * Lets the user pick a start and an end on a range bar over one video, preview that part, and save
 * it as a new file. The item arrives as the "video" extra and is read in initData; initView builds
 * the range player and the thumbnail loader and keeps the controls disabled until the player
 * reports the item ready. Dragging the bar's ends moves the player's range, dragging the scroll
 * position seeks, and player progress moves the bar back. Saving opens a name dialog, runs a
 * VideoCutter whose progress and result come back through this activity, and then offers sharing
 * or ends the activity.
 */
package com.prisario.video.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.VideoCutRangeView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.FileUtils;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtils;
import com.lb.library.TimeUtils;
import com.lb.library.ToastUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.core.video.loader.MediaActionDispatcher;
import app.videocut.VideoCutCallback;
import app.videocut.VideoCutter;
import player.video.VideoRangePlayer;
import app.video.util.FormatUtils;
import app.core.video.util.MediaSetUtils;
import video.dialog.CutVideoDialog;
import video.dialog.VideoProgressDialog;
import video.dialog.VideoShareDialog;
import app.video.util.MediaShareUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The activity registers itself as the listener for the surface holder, the range bar, the player,
 * the clicked views, the thumbnail loader and the cutter, so every callback below arrives on this
 * one object.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoCutActivity extends VideoBaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.OnViewRangeChangedListener, VideoRangePlayer.RangeListener, View.OnClickListener, MediaActionDispatcher.ActionListener, VideoCutCallback {

    /**
     * Set in initData and replaced by a category item when the extra is missing, so it is not null
     * once initView runs; its getDuration() scales every bar fraction into a time.
     */
    private MediaItem mediaItem;
    private VideoRangePlayer playerController;
    private MediaActionDispatcher thumbnailLoader;
    private View container;
    private ImageView playIcon, saveButton;
    private SurfaceView surfaceView;
    /**
     * Null until the first confirmed save; kept so onDestroy can cancel a cut still running.
     */
    private VideoCutter cutTask;
    private VideoCutRangeView rangeView;
    private TextView startTimeView, endTimeView, selectTimeView;
    /**
     * Created only when a save is confirmed; onProgress and onComplete check it for null and
     * visibility before touching it.
     */
    private VideoProgressDialog progressDialog;

    /**
     * The bar's ranges are fractions from 0 to 1; multiplying by getDuration() turns them into
     * times, e.g. 0.25 and 0.75 of 60000 give 15000 and 45000. Only one cut runs at a time; a
     * second request returns without doing anything.
     */
    private void cutVideo(String target) {
        if (VideoCutter.isRunning()) return;
        long leftTime = (long) (rangeView.getLeftRange() * mediaItem.getDuration());
        long rightTime = (long) (rangeView.getRightRange() * mediaItem.getDuration());
        if (Logger.DEBUG) {
            Log.e("VideoCutter", "leftTime:" + TimeUtils.formatDuration(leftTime));
            Log.e("VideoCutter", "rightTime:" + TimeUtils.formatDuration(rightTime));
        }
        // The task is kept in a field so that onDestroy can cancel it, and the preview is paused
        // while the cut runs.
        cutTask = new VideoCutter();
        cutTask.start3(this, mediaItem, target, leftTime, rightTime, this);
        playerController.pause();
    }

    /**
     * The item goes under the "video" key, which initData reads back.
     */
    public static void launch(Activity activity, MediaItem v) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("video", v);
        activity.startActivity(intent);
    }

    /**
     * Called with false in initView and with true in onItemReady, so nothing can be pressed before
     * the player has the item.
     */
    private void setControlsEnabled(boolean enabled) {
        playIcon.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        container.setEnabled(enabled);
    }

    /**
     * Both dialogs are added with commitAllowingStateLoss, so adding them does not throw if the
     * activity's state has already been saved.
     */
    private void showSaveDialog() {
        CutVideoDialog cutVideoDialog = CutVideoDialog.newInstance(mediaItem);
        cutVideoDialog.setListener(new CutVideoDialog.ConfirmListener() {
            @Override
            public void onConfirm(String target) {
                cutVideo(target);
                progressDialog = VideoProgressDialog.newInstance();
                getSupportFragmentManager().beginTransaction().add(progressDialog, null).commitAllowingStateLoss();
            }
        });
        getSupportFragmentManager().beginTransaction().add(cutVideoDialog, null).commitAllowingStateLoss();
    }

    private void addToLibrary(String path) {
        // The file name and the full path are both derived from the one output path.
        MediaShareUtils.scanMediaFile(this, FileUtils.getFileName(path), 3, path);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Runs after the base theme, so the dark status bar icons it sets are not overridden by
        // it.
        StatusBarUtils.setLightStatusBar(this, false);
    }

    @Override
    public void onScrollProgress(VideoCutRangeView manager, boolean isDragging, float value) {
        if (isDragging) {
            int crtProgress = (int) (value * mediaItem.getDuration());
            playerController.seekWithPlayState(crtProgress, false);
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // The play icon shows only while playback is paused.
        playIcon.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onProgressChanged(int progress) {
        // This is the inverse of the seek mapping: progress 30000 of a 60000-long item gives 0.5
        // on the bar.
        float aa = ((float) progress) / mediaItem.getDuration();
        rangeView.setProgress(aa, false);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        findViewById(R.id.title_back).setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.title_save);
        saveButton.setOnClickListener(this);
        TextView nameView = (TextView) findViewById(R.id.title_name);
        nameView.setText(MediaSetUtils.getDisplayName(mediaItem));

        playIcon = (ImageView) findViewById(R.id.video_cut_play);
        playIcon.setOnClickListener(this);
        container = findViewById(R.id.video_cut_container);
        container.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
        rangeView = (VideoCutRangeView) findViewById(R.id.video_cut_range_view);
        rangeView.setTintColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        rangeView.setOnViewRangeChangedListener(this);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        selectTimeView = (TextView) findViewById(R.id.select_time);

        playerController = new VideoRangePlayer();
        playerController.setListener(this);
        playerController.prepare(mediaItem);
        setControlsEnabled(false);

        thumbnailLoader = new MediaActionDispatcher();
        thumbnailLoader.setListener(this);
        // One frame from the start of the video fills the strip of the range bar.
        thumbnailLoader.loadFrame(0, mediaItem, 0);
    }

    @Override
    public void onProgress(float progress) {
        if (progressDialog != null && progressDialog.isVisible() && progress > 0) {
            progressDialog.updateProgress((int) (progress * 100));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_cut;
    }

    @Override
    public void onViewRangeChanged(VideoCutRangeView manager, boolean isDragging, float currentLeft, float currentRight) {
        if (Logger.DEBUG)
            Log.e("VideoCutActivity", "onViewRangeChanged left:" + currentLeft + " right:" + currentRight);
        int left = (int) (currentLeft * mediaItem.getDuration());
        int right = (int) (currentRight * mediaItem.getDuration());

        if (isDragging) {
            // Each end is set only when it differs, so a drag that moves one handle leaves the
            // other end of the player's range untouched.
            if (playerController.getRangeStart() != left) {
                playerController.setRangeStart(left);
            }
            if (playerController.getRangeEnd() != right) {
                playerController.setRangeEnd(right);
            }
        }
        startTimeView.setText(FormatUtils.formatDuration(left));
        endTimeView.setText(FormatUtils.formatDuration(right));
        selectTimeView.setText(getString(R.string.video_cut_video_select_time, FormatUtils.formatDuration(right - left)));
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mediaItem = getIntent().getParcelableExtra("video");
        if (mediaItem == null) {
            mediaItem = MediaItem.createCategory(1);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_save:
                showSaveDialog();
                break;
            case R.id.video_cut_play:
                playerController.play();
                break;
            case R.id.video_cut_container:
                playerController.togglePlayPause();
                break;
            case R.id.title_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        playerController.release();
        thumbnailLoader.release();
        if (cutTask != null) cutTask.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview whenever the activity leaves the foreground.
        playerController.pause();
    }

    @Override
    public void onItemReady(MediaItem mediaItem) {
        playerController.play();
        onViewRangeChanged(rangeView, false, 0f, 1f);
        setControlsEnabled(true);
        // The smallest selection is 1000 in the units of getDuration(). For a 60000-long item
        // that is 1000/60000 ≈ 0.0167 of the bar.
        rangeView.setMinRange(1000f / mediaItem.getDuration());

        // This is posted so the parent has been measured before its size is read.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) surfaceView.getParent();
                int vW = parent.getWidth();
                int vH = parent.getHeight();

                // Inside run(), mediaItem is this method's parameter, which hides the field.
                // Worked example: a 1080x1500 parent and a 1920x1080 video give 1080*1080 =
                // 1166400, which is not above 1500*1920 = 2880000, so the width stays 1080 and the
                // height becomes 1080*1080/1920 = 607.
                int vwidth = mediaItem.getWidth();
                int vheight = mediaItem.getHeight();
                // fit the video aspect ratio into the parent bounds
                if (vW * vheight > vH * vwidth) {
                    vW = (int) ((float) (vH * vwidth) / vheight);
                } else {
                    vH = (int) ((float) (vW * vheight) / vwidth);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = vW;
                layoutParams.height = vH;
                surfaceView.setLayoutParams(layoutParams);
            }
        });
        // Playback started above is paused within the same call, so the preview waits for the play
        // icon or a tap on the container.
        playerController.pause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player draws into this holder once the surface exists; the changed and destroyed
        // callbacks do nothing.
        playerController.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onComplete(String target) {
        if (target != null) {
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.dismissAllowingStateLoss();
            }
            VideoShareDialog shareDialog = VideoShareDialog.newInstance(target);
            getSupportFragmentManager().beginTransaction().add(shareDialog, null).commitAllowingStateLoss();
            shareDialog.setListener(new VideoShareDialog.ShareListener() {
                @Override
                public void onShare(String path) {
                    // The new file is scanned into the media library, then shared as a type 1 item
                    // built from its path alone, and the activity ends.
                    addToLibrary(path);
                    // 分享
                    MediaItem mediaItem2 = new MediaItem();
                    mediaItem2.setMediaType(1);
                    mediaItem2.setPath(path);

                    MediaShareUtils.shareMediaItem(VideoCutActivity.this, mediaItem2);
                    AndroidUtil.end(VideoCutActivity.this);
                }

                @Override
                public void onDelete() {
                    // Choosing delete in the share dialog only ends the activity here.
                    AndroidUtil.end(VideoCutActivity.this);
                }
            });
        } else {
            ToastUtils.show(VideoCutActivity.this, R.string.video_cut_error);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onActionComplete(int index, MediaItem mediaItem, Bitmap bitmap) {
        // The bitmap is the frame requested in initView, which paints the strip behind the bar.
        rangeView.setScrollPaintBitmap(bitmap);
    }
}
