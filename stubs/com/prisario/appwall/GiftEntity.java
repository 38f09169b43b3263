// Stand-in for the app-wall SDK's GiftEntity: one promoted app. The stand-in AppWallManager never makes one.
package com.prisario.appwall;

public class GiftEntity {

    private String key;
    private String title;
    private String description;
    private String iconPath;
    private String iconUrl;
    private boolean installed;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isInstalled() {
        return installed;
    }
}
