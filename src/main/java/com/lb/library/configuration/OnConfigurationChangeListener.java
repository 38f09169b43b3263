package com.lb.library.configuration;

import android.content.res.Configuration;

/**
 * Told by a configuration layout when its configuration changes, e.g. on rotation.
 */
public interface OnConfigurationChangeListener {

    void onConfigurationChanged(Configuration configuration);
}
