package com.prisario.music.entity;

import android.appwidget.AppWidgetProvider;

/**
 * One home-screen widget the app offers: its preview picture, its name and the provider that
 * draws it.
 */
public class WidgetInfo {

    private final int iconRes;
    private final int title;
    private final Class<? extends AppWidgetProvider> providerClass;

    public WidgetInfo(int iconRes, int title, Class<? extends AppWidgetProvider> providerClass) {
        this.iconRes = iconRes;
        this.title = title;
        this.providerClass = providerClass;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The name, as a string resource.
     */
    public int getTitle() {
        return title;
    }

    public Class<? extends AppWidgetProvider> getProviderClass() {
        return providerClass;
    }
}
