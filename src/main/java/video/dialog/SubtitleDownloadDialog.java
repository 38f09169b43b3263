/*
 * Lets the user edit a subtitle search query, see and change the search languages, and start a
 * search for one media item. newInstance puts the item in the arguments, and onCreateView reads it
 * back, prefills the query with its title and builds two clickable spans whose clicks return to
 * onClick. The languages field is filled by onSubtitleLanguageChanged, first called directly from
 * onCreateView and later by events, and confirm reads it to build a SubtitleRequest. Confirm hands
 * control to SubtitleProgressDialog and clears resumePlayerOnDismiss, so onDismiss resumes
 * playback only when the dialog closes without a search.
 */
package video.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.download.SubtitleDownloader;
import com.prisario.mediaplayer.subtitle.download.SubtitleLanguageUtils;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.privacy.ClickSpan;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.base.VideoDialogSkin;
import com.prisario.video.view.VideoAutoClearEditText;
import com.lb.country.Language;
import com.lb.library.ColorUtils;
import com.lb.library.EditTextUtils;
import com.lb.library.Logger;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;

import com.squareup.otto.Subscribe;
import media.subtitle.event.SubtitleLanguageEvent;
import app.core.video.util.MediaSetUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class SubtitleDownloadDialog extends VideoDialogSkin implements View.OnClickListener {
    /**
     * Selected search languages; replaced on every language event and passed as is into the
     * request on confirm.
     */
    private List<Language> languages;
    private TextView languageView;
    private MediaItem mediaItem;
    /**
     * Starts true so closing the dialog resumes playback; confirm sets it false because the later
     * result dialogs decide about resuming.
     */
    private boolean resumePlayerOnDismiss = true;
    private VideoAutoClearEditText searchEdit;
    private TextView searchFromView;

    /**
     * The item is stored in the arguments under "video" so onCreateView can read it back,
     * including after the fragment is recreated.
     */
    public static SubtitleDownloadDialog newInstance(MediaItem mediaItem2) {
        SubtitleDownloadDialog subtitleDownloadDialog = new SubtitleDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem2);
        subtitleDownloadDialog.setArguments(bundle);
        return subtitleDownloadDialog;
    }

    @SuppressLint({"StringFormatInvalid"})
    private CharSequence createSearchFromText() {
        String string = getContext().getResources().getString(R.string.video_subtitle_search_from, new Object[]{"www.opensubtitles.org"});
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        ClickSpan span = new ClickSpan(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        span.setOnClickListener(this);
        // If the formatted text lacks the address, the span falls back to starting at 0.
        int indexOf = string.indexOf("www.opensubtitles.org");
        if (indexOf < 0) {
            indexOf = 0;
        }
        // 21 is the length of the address, so the span covers exactly it; flag 34 makes the span
        // inclusive at both ends.
        spannableStringBuilder.setSpan(span, indexOf, indexOf + 21, 34);
        return spannableStringBuilder;
    }

    /**
     * Shows a progress indicator over the given activity; SubtitleProgressDialog calls
     * hideProgress once the matching result arrives.
     */
    public void showProgress(Activity activity, String str) {
        com.lb.library.progress.ProgressHelper.show(activity, str);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subtitle_cancel:
                break;
            case R.id.subtitle_confirm:
                String query = EditTextUtils.getText(this.searchEdit, true);
                // An empty query stops here with a toast, and the dialog stays open.
                if (TextUtils.isEmpty(query)) {
                    ToastUtils.show(this.activity, R.string.video_equize_edit_input_error);
                    return;
                }
                // The request carries the media item, the current languages and the query;
                // SubtitleProgressDialog later compares each event's request with this one.
                SubtitleRequest subtitleRequest = new SubtitleRequest();
                subtitleRequest.setMediaItem(this.mediaItem);
                subtitleRequest.setLanguages(this.languages);
                subtitleRequest.setQuery(query);
                subtitleRequest.setUserAgent("YOUR_OPENSUBTITLES_USER_AGENT");
                // The progress dialog gets no SubtitleInfo, which puts it in search mode: it
                // cannot be cancelled and waits for a SubtitleSearchEvent.
                SubtitleProgressDialog.newInstance(subtitleRequest, null).show(getHostFragmentManager(), (String) null);
                SubtitleDownloader.search(subtitleRequest);
                showProgress(this.activity, getString(R.string.video_subtitle_searching));
                // Playback resumption now belongs to the follow-up dialogs, so the dismiss below
                // must not resume.
                this.resumePlayerOnDismiss = false;
                break;
            case R.id.subtitle_language:
                // Opens the language picker; the new choice comes back as a SubtitleLanguageEvent
                // rather than as a return value.
                SubtitleLanguageDialog.newInstance().show(getHostFragmentManager(), (String) null);
                this.languageView.setText(this.languageView.getText());
                return;
            case R.id.subtitle_search_from:
                this.searchFromView.setText(this.searchFromView.getText());
                // Opens the site in a browser, passing this app's package name as an extra; if
                // starting the activity fails, the error is only logged, and only in debug builds.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.opensubtitles.org"));
                intent.putExtra("com.android.browser.application_id", this.activity.getPackageName());
                try {
                    this.activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        Logger.error("Exception", e.toString());
                        return;
                    }
                    return;
                }
            default:
                return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Reads the item stored by newInstance; getTitle is called on it below, so it must be
        // present.
        this.mediaItem = (MediaItem) getArguments().getParcelable("video");
        View inflate = layoutInflater.inflate(R.layout.video_dialog_subtitle_download, null);
        this.searchFromView = (TextView) inflate.findViewById(R.id.subtitle_search_from);
        // LinkMovementMethod is what lets the ClickSpan in this text react to taps.
        this.searchFromView.setMovementMethod(LinkMovementMethod.getInstance());
        this.searchFromView.setText(createSearchFromText());
        this.languageView = (TextView) inflate.findViewById(R.id.subtitle_language);
        this.languageView.setMovementMethod(LinkMovementMethod.getInstance());
        this.searchEdit = (VideoAutoClearEditText) inflate.findViewById(R.id.subtitle_edit);
        // Caps the query at 80 characters before the title is filled in.
        EditTextUtils.setMaxLength(this.searchEdit, 80);
        this.searchEdit.setText(this.mediaItem.getTitle());
        inflate.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        // Passing this lets applyTheme below style the views tagged for it.
        ThemeManager.getInstance().applyTheme(inflate, this);
        // Fills the language line with the current languages; later changes arrive as events
        // once the base has registered the dialog.
        onSubtitleLanguageChanged(new SubtitleLanguageEvent(SubtitleLanguageUtils.getSelectedLanguages()));
        return inflate;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Resumes only if no search was started and the host is a VideoPlayActivity that asks for
        // resuming after dialogs.
        if (this.resumePlayerOnDismiss && (this.activity instanceof VideoPlayActivity) && ((VideoPlayActivity) this.activity).shouldResumeAfterDialog()) {
            AudioController.getInstance().togglePlayPause();
        }
    }

    @Subscribe
    public void onSubtitleLanguageChanged(SubtitleLanguageEvent event) {
        String string = getContext().getResources().getString(R.string.video_subtitle_language);
        StringBuilder sb = new StringBuilder();
        sb.append(string);
        sb.append(": ");
        String sb2 = sb.toString();
        int length = sb2.length();
        // Stored here so confirm sends whatever was shown last.
        this.languages = event.getLanguages();
        String str = sb2;
        for (int i = 0; i < this.languages.size(); i++) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(str);
            sb3.append(((Language) this.languages.get(i)).getName());
            str = sb3.toString();
            // No comma after the last name.
            if (i != this.languages.size() - 1) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append(str);
                sb4.append(",");
                str = sb4.toString();
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        ClickSpan span = new ClickSpan(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        span.setOnClickListener(this);
        spannableStringBuilder.setSpan(span, length, str.length(), 34);
        this.languageView.setText(spannableStringBuilder);
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        if ("dialogEditText".equals(obj)) {
            // The background is wrapped so it can take a tint list: the theme color for the state
            // pair listed first, a fixed color for the normal state.
            Drawable drawable = DrawableCompat.wrap(view.getBackground());
            DrawableCompat.setTintList(drawable, new ColorStateList(new int[][]{new int[]{16842908, 16842910}, ColorUtils.STATE_NORMAL}, new int[]{theme.getThemeColor(), -3355444}));
            ViewUtils.setBackground(view, drawable);
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHighlightColor(theme.getThemeColor());
            editText.setHintTextColor(theme.getSecondaryTextColor());
            editText.setLinkTextColor(theme.getThemeColor());
            MediaSetUtils.setCursorColor(editText, theme.getThemeColor());
        } else if ("dialogView".equals(obj)) {
            // EditText is a TextView, so it is excluded here to reach its own branch below.
            if (view instanceof TextView && !(view instanceof EditText)) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getThemeColor());
            } else if (view instanceof EditText) {
                EditText editText2 = (EditText) view;
                editText2.setTextColor(theme.getTextColor());
                editText2.setHighlightColor(theme.getSecondaryTextColor());
                editText2.setHintTextColor(theme.getSecondaryTextColor());
            }
        }
        return super.applyTheme(theme, obj, view);
    }
}
