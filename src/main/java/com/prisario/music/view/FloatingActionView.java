package com.prisario.music.view;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

/**
 * A floating button that a page of songs takes over: a screen hands it to its current page through
 * BaseFragment2.attachLocationView, and the page binds it to its list and set.
 */
public interface FloatingActionView {

    /**
     * Binds the button to the page's list and the set it shows; nulls unbind it (a page without
     * songs).
     */
    void bind(RecyclerView recyclerView, MusicSet musicSet);
}
