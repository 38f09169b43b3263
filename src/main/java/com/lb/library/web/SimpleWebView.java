/*
 * Stacks a full-size WebView and a horizontal ProgressBar 2dp high in a FrameLayout, adding the
 * bar second so it is drawn over the page's top edge. A WebChromeClient moves the bar with page
 * progress and hides it at 100. Callers load and navigate through the wrapper methods, pass pause
 * and resume on from their lifecycle, and call destroy last. After destroy the field is null, so
 * every wrapper method does nothing and getWebView returns null.
 */
package com.lb.library.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lb.library.DensityUtils;

/**
 * A WebView with a thin loading bar along its top edge, shown while a page loads. Pages opened
 * from links load in the same view.
 */
public class SimpleWebView extends FrameLayout {

    private WebView webView;
    private ProgressBar progressBar;

    public SimpleWebView(Context context) {
        this(context, null);
    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // progressBar is only assigned further down the constructor, so this callback
                // relies on the bar being set by the time page progress arrives.
                progressBar.setProgress(newProgress);
                // For example, progress 40 shows the bar at 40 of 100, and 100 hides it until the
                // next load reports progress.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The horizontal style draws a flat bar instead of a spinner, and a max of 100 matches the
        // 0 to 100 range of onProgressChanged.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        // The bar is added after webView so it draws on top; its height is 2dp converted to
        // pixels.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 2f)));
    }

    public WebView getWebView() {
        return webView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void loadUrl(String url) {
        // webView is null only after destroy().
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /** Pauses the page's work (timers, media) while the screen is in the background. */
    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Releases the WebView; the view is unusable afterwards. */
    public void destroy() {
        if (webView != null) {
            webView.stopLoading();
            // Loading is stopped and the view detached before it is destroyed, and the field is
            // then cleared so later calls skip it.
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
