package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

/**
 * The material floating button of a set's song page: bound to the page's list and set it shuffles
 * and plays that set when tapped, hides while the list scrolls down and shows again when it
 * scrolls up; unbound it stays hidden.
 */
public class CustomFloatingActionButton2 extends FloatingActionButton implements FloatingActionView, View.OnClickListener {

    private RecyclerView recyclerView;
    private MusicSet musicSet;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (dy > 0) {
                hide();
            } else if (dy < 0) {
                show();
            }
        }
    };

    public CustomFloatingActionButton2(Context context) {
        this(context, null);
    }

    public CustomFloatingActionButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void bind(RecyclerView recyclerView, MusicSet musicSet) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.musicSet = musicSet;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        if (musicSet != null) {
            show();
        } else {
            hide();
        }
    }

    @Override
    public void onClick(View v) {
        if (musicSet != null) {
            AudioController.getInstance().shufflePlay(musicSet, null);
        }
    }
}
