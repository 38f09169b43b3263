/*
 * Waits for one subtitle search or download to finish and then routes to the next step. The
 * arguments hold the request and an optional SubtitleInfo: null means search mode, where the
 * dialog cannot be cancelled and swallows the back key, and non-null means download mode, where it
 * can be cancelled. Each event handler acts only in its own mode and only for an event whose
 * request equals this one, so results for other requests are ignored. A search result opens
 * SubtitleSearchResultDialog or shows a failure toast; a download result registers the file with
 * the media scanner, passes it to MediaRenamer and shows a toast.
 */
package video.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.base.VideoDialogSkin;
import com.lb.library.CollectionUtils;
import com.lb.library.ObjectUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogHelper;

import com.squareup.otto.Subscribe;
import app.core.video.subtitle.event.SubtitleDownloadEvent;
import media.subtitle.event.SubtitleSearchEvent;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.media.lyric.MediaRenamer;
import app.video.util.MediaShareUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;

public class SubtitleProgressDialog extends VideoDialogSkin {
    /**
     * Whether a SubtitleInfo was passed; set in onCreateView and read by onStart to set
     * cancelability.
     */
    private boolean hasInfo;
    private SubtitleInfo subtitleInfo;
    private SubtitleRequest subtitleRequest;

    public static SubtitleProgressDialog newInstance(SubtitleRequest subtitleRequest, SubtitleInfo subtitleInfo) {
        SubtitleProgressDialog subtitleProgressDialog = new SubtitleProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SubtitleRequest", subtitleRequest);
        bundle.putParcelable("SubtitleInfo", subtitleInfo);
        subtitleProgressDialog.setArguments(bundle);
        return subtitleProgressDialog;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Color 0 is fully transparent, so only the layout's own content shows.
        return new ColorDrawable(0);
    }

    public void hideProgress() {
        DialogHelper.dismissAll();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        this.subtitleRequest = (SubtitleRequest) arguments.getParcelable("SubtitleRequest");
        this.subtitleInfo = (SubtitleInfo) arguments.getParcelable("SubtitleInfo");
        // Search mode versus download mode is decided once here, from whether a SubtitleInfo was
        // passed.
        this.hasInfo = this.subtitleInfo != null;
        View inflate = layoutInflater.inflate(R.layout.video_dialog_subtitle_progress, null);
        ThemeManager.getInstance().applyTheme(inflate, this);
        // The base registers the dialog for events only while its view exists, so events never
        // reach a destroyed view.
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // In download mode the back key and outside taps cancel; in search mode both are
            // blocked and the key listener below takes the back key.
            dialog.setCancelable(this.hasInfo);
            dialog.setCanceledOnTouchOutside(this.hasInfo);
            dialog.setOnKeyListener(this.hasInfo ? null : new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // consume the back key while searching
                    return i == 4;
                }
            });
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        // Acts only in download mode and only for its own request, so a search-mode dialog or a
        // dialog for another download does not react.
        if (this.subtitleInfo != null && ObjectUtils.equals(this.subtitleRequest, event.getRequest())) {
            dismissAllowingStateLoss();
            hideProgress();
            String path = event.getPath();
            // A null path marks a failed download and leads to the failure toast.
            if (path != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("title", this.subtitleInfo.getName());
                // MediaStore keeps date_added in seconds, hence the division: 12,345 ms becomes
                // 12.
                contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
                contentValues.put("media_type", Integer.valueOf(0));
                contentValues.put("_data", path);
                // Adds the downloaded file to the external Files collection. The returned URI is
                // then sent in a media-scanner broadcast. From Android 10 on MediaStore refuses a
                // row that names its file (_data), so the saved file itself is scanned instead.
                this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Uri.fromFile(new File(path)) : this.activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues)));
                // Passes the request's media item and the saved path to MediaRenamer.
                MediaRenamer.renameItem(event.getRequest().getMediaItem(), path);
                // The toast names the subtitle from the event, not the stored subtitleInfo.
                ToastUtils.show(this.activity, this.activity.getString(R.string.video_subtitle_download_succeed, event.getSubtitleInfo().getName()));
                return;
            }
            ToastUtils.show(this.activity, this.activity.getString(R.string.video_subtitle_download_failed, event.getSubtitleInfo().getName()));
        }
    }

    @Subscribe
    public void onSubtitleSearchResult(SubtitleSearchEvent event) {
        // Acts only in search mode and only for its own request.
        if (this.subtitleInfo == null && ObjectUtils.equals(this.subtitleRequest, event.getRequest())) {
            dismissAllowingStateLoss();
            hideProgress();
            ArrayList<SubtitleInfo> results = event.getResults();
            if (CollectionUtils.size(results) > 0) {
                // Any result opens the selection dialog; commitAllowingStateLoss lets the
                // transaction go through even if the activity has already saved its state.
                this.activity.getSupportFragmentManager().beginTransaction().add(SubtitleSearchResultDialog.newInstance(event.getRequest(), results), null).commitAllowingStateLoss();
                return;
            }
            // The message depends on connectivity: failed2 when a network is connected, failed1
            // when not.
            ToastUtils.show(this.activity, MediaShareUtils.isNetworkConnected(this.activity) ? R.string.video_subtitle_search_failed2 : R.string.video_subtitle_search_failed1);
            // The download dialog stopped resuming playback when the search started, and no result
            // dialog opens on this path, so playback is resumed here if the player allows it.
            if ((this.activity instanceof VideoPlayActivity) && ((VideoPlayActivity) this.activity).shouldResumeAfterDialog()) {
                AudioController.getInstance().togglePlayPause();
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Tints the progress drawable with the theme color; a bar without one is left as is, and
        // base styling runs in every case.
        if ("subtitleProgressBar".equals(obj)) {
            ProgressBar progressBar = (ProgressBar) view;
            Drawable progressDrawable = progressBar.getProgressDrawable();
            if (progressDrawable != null) {
                Drawable drawable = DrawableCompat.wrap(progressDrawable);
                DrawableCompat.setTint(drawable, theme.getThemeColor());
                progressBar.setProgressDrawable(drawable);
            }
        }
        return super.applyTheme(theme, obj, view);
    }
}
