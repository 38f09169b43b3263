package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The right-hand arc highlight, shown while double taps seek forward.
 */
public class OvalOverlayRightView extends OvalOverlayLeftView {

    public OvalOverlayRightView(Context context) {
        super(context);
    }

    public OvalOverlayRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isLeft() {
        return false;
    }
}
