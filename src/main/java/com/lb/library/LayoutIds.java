package com.lb.library;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Layouts of the app that the library inflates.
 */
public class LayoutIds {

    /** A dialog list row with the views of {@link ViewIds}: icon, title and check indicator. */
    public static final int listItem = R.layout.dialog_list_item;
}
