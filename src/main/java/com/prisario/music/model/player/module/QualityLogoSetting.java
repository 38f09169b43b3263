/*
 * Keeps the show-quality-logo preference in a static field that is read once when the class loads.
 * Turning it on starts the database supplement job unless the device is low-end. Every change asks
 * AudioController to notify playlist listeners.
 */
package com.prisario.music.model.player.module;

import app.database2.DatabaseSupplement;
import app.music.util.MusicPreferences;
import com.lb.library.DeviceUtils;

public class QualityLogoSetting {
    private static boolean showQualityLogo;

    static {
        showQualityLogo = MusicPreferences.getInstance().getBoolean("show_quality_logo", false);
    }

    public static boolean isShowQualityLogo() {
        return showQualityLogo;
    }

    public static void setShowQualityLogo(boolean showQualityLogo) {
        QualityLogoSetting.showQualityLogo = showQualityLogo;
        if (!DeviceUtils.isLowEndDevice() && showQualityLogo) {
            DatabaseSupplement.getInstance().start(false);
        }
        AudioController.getInstance().notifyPlaylistChanged();
    }
}
