package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The button that scrolls a list back to the song that is playing.
 */
public class RecyclerLocationView extends AppCompatImageView {

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
