/*
 * Opens a web search for a song's lyrics in an embedded browser and saves lyric text the user
 * copies from it. The clipboard listener stores each new copied text in clipText and switches the
 * bottom panel from the tip to a confirm prompt, setting searching. On confirm, a worker thread
 * writes clipText to a lyric path from LyricSearcher, and on the UI thread the result is set as
 * the song's lyric and the screen closes, or a failure toast is shown. The listener is registered
 * in initView and removed in onDestroy, and the web view follows the activity's pause, resume and
 * destroy.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.music.util.ToolbarUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.IntentUtils;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;
import com.lb.library.handler.TaskExecutor;
import com.lb.library.web.SimpleWebView;

import app.core.skin.theme.Theme;
import com.prisario.music.model.lrc.LrcManager;
import com.prisario.music.model.lrc.LyricSearcher;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.net.URLEncoder;

public class ActivityLrcNetSearch extends BaseActivity implements
        ClipboardManager.OnPrimaryClipChangedListener, View.OnClickListener {
    private SimpleWebView webView;
    private String musicName;
    private Music music;
    /**
     * Last copied text awaiting confirmation; an empty string means none, and cancel resets it.
     */
    private String clipText = "";
    private View bottomLayout;
    /**
     * True only while the panel shows the confirm prompt; OK saves text only in that state.
     */
    private boolean searching;
    private ClipboardManager clipboardManager;

    /**
     * A null music adds no artist. For keyword "Song" and artist "Band" the query is "lyrics
     * Song.lrc Band", encoded as "lyrics+Song.lrc+Band". If encoding throws, the unencoded text is
     * returned.
     */
    private static String encodeQuery(Music music, String keyword) {
        StringBuffer stringBuffer = new StringBuffer().append("lyrics ").append(keyword).append(".lrc");
        if (music != null && !TextUtils.isEmpty(music.getArtist())) {
            stringBuffer.append(" ").append(music.getArtist());
        }
        String query = stringBuffer.toString();
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            Logger.error("ActivityLrcNetSearch", e);
        }
        return query;
    }

    /**
     * The keyword may be null or empty; initData then falls back to the song title.
     */
    public static void start(Context context, Music music, String keyword) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        intent.putExtra("KEY_MUSIC_NAME", keyword);
        IntentUtils.startActivity(context, intent);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tip mode: the cancel button is hidden and searching is cleared, so OK just hides the panel.
     */
    private void showSearchTips() {
        searching = false;
        bottomLayout.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        ((TextView) bottomLayout.findViewById(R.id.dialog_message)).setText(R.string.search_lyrics_tips_1);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Confirm mode: shows cancel, relabels OK as yes and sets searching so OK triggers the save.
     */
    private void showConfirmTips() {
        searching = true;
        bottomLayout.findViewById(R.id.dialog_button_cancel).setVisibility(View.VISIBLE);
        ((TextView) bottomLayout.findViewById(R.id.dialog_button_ok)).setText(R.string.yes);
        ((TextView) bottomLayout.findViewById(R.id.dialog_message)).setText(R.string.search_lyrics_tips_2);
        bottomLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        StatusBarUtils.setLightStatusBar(this, false);
        Drawable drawable = DrawableUtils.createProgressDrawable(Color.argb(42, 0, 0, 0),
                -1140723, 16);
        webView.getProgressBar().setProgressDrawable(drawable);
        // A 12dp corner radius converted to pixels for the panel background.
        int radius = DensityUtils.dp2px(this, 12);
        ViewUtils.setBackground(bottomLayout, DrawableUtils.createRoundRect(radius, -1140723));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View mRootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(mRootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.autoSizeTitle(toolbar);
        webView = (SimpleWebView) mRootView.findViewById(R.id.lrc_web_view);
        webView.getWebView().getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.google.com/search?q=" + encodeQuery(music, musicName));
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(this);
        bottomLayout = mRootView.findViewById(R.id.bottom_layout);
        mRootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        mRootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        showSearchTips();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            musicName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (TextUtils.isEmpty(musicName)) {
            musicName = music != null ? music.getTitle() : "unknown";
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            bottomLayout.setVisibility(View.GONE);
            clipText = "";
        } else if (id == R.id.dialog_button_ok) {
            bottomLayout.setVisibility(View.GONE);
            // save the copied lyric text once the user confirms
            if (searching && !TextUtils.isEmpty(clipText)) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Resolves where the lyric file goes, writes the copied text there, then
                        // reports back on the UI thread.
                        String lrcPath = LyricSearcher.searchLyric(music, musicName);
                        final boolean result = LyricSearcher.downloadLyric(clipText, lrcPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A lyric is attached only if the write succeeded and a song
                                // exists; otherwise the failure toast shows and the screen stays
                                // open.
                                if (result && music != null) {
                                    LrcManager.setLyric(music, lrcPath);
                                    finish();
                                } else {
                                    ToastUtils.show(ActivityLrcNetSearch.this, R.string.save_lyric_failed, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pause();
    }

    @Override
    public void onPrimaryClipChanged() {
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                CharSequence clipChars = clipData.getItemAt(0).getText();
                String clip = clipChars != null ? clipChars.toString() : null;
                if (!TextUtils.isEmpty(clip) && (TextUtils.isEmpty(clipText) || !clipText.equals(clip))) {
                    clipText = clip;
                    showConfirmTips();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resume();
    }
}
