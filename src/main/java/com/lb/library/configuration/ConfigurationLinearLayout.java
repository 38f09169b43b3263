/*
 * Lets a dialog or other owner without an activity callback react to rotation and other
 * configuration changes that reach this linear layout. The owner sets one listener, and the
 * overridden callback hands each new Configuration on to it once the layout has handled it.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that passes its onConfigurationChanged on to a listener, so a dialog or other
 * non-activity owner can follow rotation.
 */
public class ConfigurationLinearLayout extends LinearLayout {

    /**
     * Holds a single listener. A later call to the setter replaces it, and null switches the relay
     * off.
     */
    private OnConfigurationChangeListener listener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a listener, this behaves like an ordinary LinearLayout.
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}
