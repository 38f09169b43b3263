/*
 * Lists the subtitles found for a request, lets the user pick one and starts its download. The
 * list and request come from the arguments; the adapter reads the outer subtitles list, and each
 * row compares its item with the shared selectedSubtitle to show a selected mark. Tapping a row
 * changes the selection and rebinds every row. Confirm with a selection dismisses this dialog,
 * adds a SubtitleProgressDialog in download mode, starts the download and shows progress; the
 * dialog width grows for longer lists.
 */
package video.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.download.SubtitleDownloader;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.base.VideoDialogSkin;
import com.lb.library.AppHolder;
import com.lb.library.CollectionUtils;
import com.lb.library.ColorUtils;
import com.lb.library.ObjectUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.config.LyricPaths;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SubtitleSearchResultDialog extends VideoDialogSkin implements View.OnClickListener {
    private SearchResultAdapter adapter;
    /**
     * Single selection shared by all rows; null until a row is tapped, and confirm refuses to
     * proceed while it is null.
     */
    private SubtitleInfo selectedSubtitle;
    private List<SubtitleInfo> subtitles;
    private SubtitleRequest subtitleRequest;

    private class SearchResultAdapter extends RecyclerView.Adapter<SearchResultHolder> {
        private LayoutInflater inflater;

        public SearchResultAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        public int getItemCount() {
            // Counts the outer list directly, so the adapter holds no copy of the data.
            return CollectionUtils.size(SubtitleSearchResultDialog.this.subtitles);
        }

        @Override
        public void onBindViewHolder(SearchResultHolder searchResultHolder, int i) {
            searchResultHolder.bind((SubtitleInfo) SubtitleSearchResultDialog.this.subtitles.get(i));
        }

        @Override
        public SearchResultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent but not attached to it, since RecyclerView attaches rows
            // itself.
            SearchResultHolder searchResultHolder = new SearchResultHolder(this.inflater.inflate(R.layout.video_dialog_subtitle_search_result_item, viewGroup, false));
            return searchResultHolder;
        }
    }

    private class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SubtitleInfo subtitle;
        private TextView nameView;
        private ImageView selectView;

        public SearchResultHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.search_result_item_name);
            this.selectView = (ImageView) view.findViewById(R.id.search_result_item_select);
            view.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            this.nameView.setTextColor(theme.getTextColor());
            // The mark gets a two-color state list built from the text and theme colors, switched
            // by the selected state that updateSelectState sets.
            ImageViewCompat.setImageTintList(this.selectView, ColorUtils.createColorStateList(theme.getTextColor(), theme.getThemeColor()));
        }

        /**
         * Appends a space, the language, a comma and the formatted size after the name, in the
         * secondary color. Example: name "movie.srt" (9 characters) and suffix " en,12 KB" (9
         * characters) give a span from 9 to 18; flag 33 keeps text typed at either edge outside
         * it.
         */
        private CharSequence buildItemText(SubtitleInfo subtitleInfo) {
            String name = subtitleInfo.getName();
            StringBuilder sb = new StringBuilder();
            sb.append(" ");
            sb.append(subtitleInfo.getLanguage());
            sb.append(",");
            sb.append(Formatter.formatFileSize(this.itemView.getContext(), subtitleInfo.getSize()));
            String sb2 = sb.toString();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + sb2);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getSecondaryTextColor()), name.length(), name.length() + sb2.length(), 33);
            return spannableStringBuilder;
        }

        private void updateSelectState() {
            // A row is marked selected only when its item equals the dialog-wide selection.
            this.selectView.setSelected(ObjectUtils.equals(SubtitleSearchResultDialog.this.selectedSubtitle, this.subtitle));
        }

        public void bind(SubtitleInfo subtitleInfo) {
            this.subtitle = subtitleInfo;
            this.nameView.setText(buildItemText(subtitleInfo));
            updateSelectState();
        }

        @Override
        public void onClick(View view) {
            // Tapping the row that is already selected does nothing, so a tap never clears the
            // selection.
            if (!ObjectUtils.equals(SubtitleSearchResultDialog.this.selectedSubtitle, this.subtitle)) {
                SubtitleSearchResultDialog.this.selectedSubtitle = this.subtitle;
                // Every row is refreshed because the previous selection's position is not kept.
                // There is no payload-aware bind override, so RecyclerView calls the plain bind
                // and each row rebuilds its text and mark. Example: choosing row 2 of 4 rebinds
                // rows 0 to 3, and only row 2 shows as selected.
                SubtitleSearchResultDialog.this.adapter.notifyItemRangeChanged(0, SubtitleSearchResultDialog.this.adapter.getItemCount(), "updateState");
            }
        }
    }

    /**
     * Request and list are stored in the arguments under "request" and "list" for onCreateView.
     */
    public static SubtitleSearchResultDialog newInstance(SubtitleRequest subtitleRequest, ArrayList<SubtitleInfo> arrayList) {
        SubtitleSearchResultDialog subtitleSearchResultDialog = new SubtitleSearchResultDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", subtitleRequest);
        bundle.putParcelableArrayList("list", arrayList);
        subtitleSearchResultDialog.setArguments(bundle);
        return subtitleSearchResultDialog;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Reads the adapter, so it requires onCreateView to have run. Fewer than 5 results use -2,
        // wrap content; otherwise the width is 80% of the screen, for example 864 px on a 1080 px
        // screen.
        return this.adapter.getItemCount() < 5 ? -2 : (int) (((float) ScreenUtils.getScreenWidth(this.activity)) * 0.8f);
    }

    public void showProgress(Activity activity, String str) {
        com.lb.library.progress.ProgressHelper.show(activity, str);
    }

    @Override
    public void onClick(View view) {
        // Cancel reaches the dismiss at the end; confirm without a selection only shows a toast
        // and keeps the dialog open; any other id does nothing.
        if (view.getId() != R.id.subtitle_cancel) {
            if (view.getId() == R.id.subtitle_confirm) {
                if (this.selectedSubtitle != null) {
                    dismissAllowingStateLoss();
                    // Passing the chosen SubtitleInfo puts the progress dialog in download mode,
                    // where it waits for the matching download event.
                    SubtitleProgressDialog progressDialog = SubtitleProgressDialog.newInstance(this.subtitleRequest, this.selectedSubtitle);
                    this.activity.getSupportFragmentManager().beginTransaction().add(progressDialog, null).commitAllowingStateLoss();
                    // The file is saved under LyricPaths.VIDEO_SUBTITLE_DIR.
                    SubtitleDownloader.download(this.subtitleRequest, this.selectedSubtitle, LyricPaths.VIDEO_SUBTITLE_DIR);
                    // Progress is shown on the activity that AppHolder reports as topmost, not on
                    // this.activity.
                    showProgress(AppHolder.getInstance().getTopActivity(), getString(R.string.video_subtitle_downloading));
                } else {
                    ToastUtils.show(this.activity, R.string.video_select_videos_is_blank);
                }
            }
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.subtitles = getArguments().getParcelableArrayList("list");
        this.subtitleRequest = (SubtitleRequest) getArguments().getParcelable("request");
        View inflate = layoutInflater.inflate(R.layout.video_dialog_subtitle_search_result, null);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.subtitle_search_recycler);
        // Vertical list, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 1, false));
        this.adapter = new SearchResultAdapter(layoutInflater);
        recyclerView.setAdapter(this.adapter);
        inflate.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(inflate);
        return inflate;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Unlike SubtitleDownloadDialog there is no flag here, so playback resumes on every
        // dismissal, including after confirm starts a download, whenever the player allows it.
        if ((this.activity instanceof VideoPlayActivity) && ((VideoPlayActivity) this.activity).shouldResumeAfterDialog()) {
            AudioController.getInstance().togglePlayPause();
        }
    }
}
