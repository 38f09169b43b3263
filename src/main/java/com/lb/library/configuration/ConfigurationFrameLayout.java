/*
 * Lets an owner with no activity callback of its own, such as a dialog, react when this layout's
 * configuration changes (for example on rotation). The owner registers through the setter, and
 * each later change is relayed to it after the frame layout's own handling.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that passes its onConfigurationChanged on to a listener, so a dialog or other
 * non-activity owner can follow rotation.
 */
public class ConfigurationFrameLayout extends FrameLayout {

    /**
     * Holds one listener at a time. Setting another replaces it, and null stops the relay.
     */
    private OnConfigurationChangeListener listener;

    public ConfigurationFrameLayout(Context context) {
        super(context);
    }

    public ConfigurationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With no listener set, the change is handled just as in a plain FrameLayout.
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}
