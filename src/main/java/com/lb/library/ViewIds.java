package com.lb.library;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * View ids of the app's layouts that the library looks up, e.g. in {@link LayoutIds#listItem}.
 */
public class ViewIds {

    public static final int icon = R.id.icon;
    public static final int indicator = R.id.indicator;
    public static final int title = R.id.title;
}
