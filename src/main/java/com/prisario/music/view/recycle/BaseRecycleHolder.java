package com.prisario.music.view.recycle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The common base of the list holders that need nothing beyond their item view.
 */
public abstract class BaseRecycleHolder extends RecyclerView.ViewHolder {

    public BaseRecycleHolder(View itemView) {
        super(itemView);
    }
}
