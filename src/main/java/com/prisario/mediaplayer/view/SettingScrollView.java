package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling list of a settings screen; it keeps its scroll position through recreation like
 * any ScrollView with an id.
 */
public class SettingScrollView extends ScrollView {

    public SettingScrollView(Context context) {
        super(context);
    }

    public SettingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
