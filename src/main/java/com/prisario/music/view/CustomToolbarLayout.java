/*
 * Vertical layout that inflates layout_custom_toolbar into itself, then, once inflation finishes,
 * takes its second child as the Toolbar and gives it the AppToolbarTitle style. The title setters
 * send text to actionBar when that field is non-null, otherwise straight to the toolbar.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Toolbar完全自定义布局
 */
public class CustomToolbarLayout extends LinearLayout {
    private Toolbar toolbar;
    private ActionBar actionBar;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // The toolbar field stays null until onFinishInflate runs, so getToolbar and the setters
        // must not be used before then.
        inflate(getContext(), R.layout.layout_custom_toolbar, this);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Space spaceView = ((Space) getChildAt(0));
        // The indices assume the inflated layout holds a Space first and the Toolbar second;
        // another order makes this cast fail.
        toolbar = ((Toolbar) getChildAt(1));
        toolbar.setTitleTextAppearance(getContext(), R.style.AppToolbarTitle);
    }

    public void setSubTitle(String subTitle) {
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        } else {
            toolbar.setSubtitle(subTitle);
        }
    }

    public void setTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            toolbar.setTitle(title);
        }
    }

}
