package com.prisario.music.view.recycle;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The music lists' item animator: rows slide and fade as they are added, moved or removed, while a
 * row whose content changes is rebound in place without the cross-fade flash.
 */
public class MusicItemAnimator extends DefaultItemAnimator {

    public MusicItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
