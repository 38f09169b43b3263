/*
 * Shows a captured video frame over the player, with close, share and save buttons. setScreenshot
 * stores the bitmap and shows the overlay. Showing pauses playback and records whether it was
 * running, and hide clears the image and toggles playback back on only in that case. Saving and
 * sharing run on a background executor. After a successful save, hide is posted back to the main
 * thread. The bottom button row's margin is recomputed from the orientation at inflation and on
 * every configuration change.
 */
package com.prisario.video.mode.video.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.AppHolder;
import com.lb.library.CloseUtils;
import com.lb.library.TimeUtils;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;

import app.core.skin.theme.Theme;
import app.core.video.util.MediaSetUtils;
import lib.base.media.util.NavigationBarUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.FileOutputStream;

public class CaptureOverlay extends VideoTipView implements View.OnClickListener {
    /**
     * Set in show2 and read in hide, so playback is restarted only if this overlay was the one
     * that paused it.
     */
    private boolean wasPlaying;
    private LinearLayout bottomLayout;
    /**
     * Held only while the overlay is shown. hide drops it so the frame can be freed.
     */
    private Bitmap bitmap;
    private ImageView image;

    public CaptureOverlay(VideoPlayActivity activity) {
        super(activity);

    }

    @Override
    public void show2() {
        super.show2();
        // The assignment inside the condition records the state and tests it in one step. The
        // pause happens only when something was playing.
        if (wasPlaying = AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pausePlayback();
        }

    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_overlay_capture, null);
        image = (ImageView) view.findViewById(R.id.video_capture_image);
        bottomLayout = (LinearLayout) view.findViewById(R.id.layout_capture_bottom);
        view.findViewById(R.id.video_capture_close).setOnClickListener(this);
        view.findViewById(R.id.video_capture_share).setOnClickListener(this);
        view.findViewById(R.id.video_capture_save).setOnClickListener(this);
        // Applies the orientation margin once at inflation. onConfigChanged repeats it after
        // rotation.
        updateBottomMargin(bottomLayout);
        return view;
    }

    @Override
    public void hide() {
        super.hide();
        bitmap = null;
        if (image != null) {
            image.setImageDrawable(null);
        }
        if (wasPlaying) {
            // show2 paused playback, so toggling here resumes it. Without the wasPlaying check, a
            // video that was already paused would start playing.
            AudioController.getInstance().togglePlayPause();
        }
    }

    @Override
    protected boolean consumesTouch() {
        return true;
    }


    @Override
    public void onConfigChanged(Configuration configuration) {
        super.onConfigChanged(configuration);
        if (bottomLayout != null) {
            updateBottomMargin(bottomLayout);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_capture_close:
                hide();
                break;
            case R.id.video_capture_share:
                // The current bitmap is passed as an argument, so the background task keeps its
                // own reference even if hide nulls the field while the task runs.
                shareScreenshot(bitmap);
                break;
            case R.id.video_capture_save:
                saveScreenshot(bitmap);
                break;
        }
    }


    /**
     * 保存截图
     */
    private void saveScreenshot(final Bitmap bitmap) {
        // The string is resolved here on the calling thread, before the task starts, and is
        // captured for the success toast.
        final String save_to = activity.getString(R.string.video_save_to);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream stream = null;
                try {
                    // The file name is the current time to the second, for example 2-digit fields
                    // like yyyy-MM-dd_HH-mm-ss.png. Two saves within the same second therefore get
                    // the same path.
                    String nameSS = TimeUtils.format(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss") + ".png";
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots/" + nameSS;
                    FileUtils.prepareFile(path, true);
                    stream = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    // Asks the media scanner to index the new file so it shows up in galleries.
                    MediaSetUtils.scanFile(AppHolder.getInstance().getContext(), path);
                    ToastUtils.show(activity, save_to + path);
                    // hide touches views, so it is posted to the main thread. This only happens on
                    // success, so after a failure the overlay stays open with the frame.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    });
                } catch (final Exception e) {
                    Logger.error("CaptureOverlay", e);
                    ToastUtils.show(activity, R.string.video_screenshot_failed);
                } finally {
                    // Runs in every case. The stream is still null if the failure came before it
                    // was opened.
                    CloseUtils.close(stream);
                }

            }
        });


    }

    /**
     * 分享截图
     */
    private void shareScreenshot(final Bitmap bitmap) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // insertImage stores the bitmap in the shared image collection and returns its
                    // content URL as a string. Any exception from here to the chooser is only
                    // logged, with no toast, and the overlay stays open.
                    String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooser = Intent.createChooser(intent, activity.getString(R.string.share));
                    activity.startActivity(chooser);
                } catch (Exception e) {
                    Logger.error("CaptureOverlay", e);
                }

            }
        });
    }

    /**
     * 显示截图
     */
    public void setScreenshot(Bitmap bitmap) {
        // A null capture only shows an error toast. The overlay is not shown and the previous
        // bitmap is kept.
        if (bitmap == null) {
            ToastUtils.show(activity, R.string.video_cut_error);
        } else {
            // show2 also pauses playback. The bitmap is then stored so the share and save buttons
            // can use it.
            show2();
            this.bitmap = bitmap;
            image.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, View action) {
        return false;
    }

    public void updateBottomMargin(LinearLayout linearLayout) {
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        // In portrait, the margin is the navigation bar height plus 24 dp. In landscape it is 24
        // dp only. For example, with a 96 px bar at density 2, portrait gives 96 + 48 = 144 px and
        // landscape gives 48 px. The cast requires the row's parent to be a FrameLayout.
        layoutParams.bottomMargin = portrait ? NavigationBarUtils.getNavigationBarHeight(activity) + DensityUtils.dp2px(activity, 24) : DensityUtils.dp2px(activity, 24);
        linearLayout.setLayoutParams(layoutParams);
    }
}
