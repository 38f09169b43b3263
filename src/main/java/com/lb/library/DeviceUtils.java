package com.lb.library;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * What the device's Android version and kind allow.
 */
public class DeviceUtils {

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isAtLeastMarshmallow() {
        return isSdkAtLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastN() {
        return isSdkAtLeast(Build.VERSION_CODES.N);
    }

    public static boolean isOreoOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.O);
    }

    /**
     * Systems whose media metadata takes a bitmap limited by config_mediaMetadataBitmapMaxSize.
     */
    public static boolean isNewerSdk() {
        return isAtLeastN();
    }

    /**
     * Android 7 and later draw media notifications in the new style.
     */
    public static boolean hasModernNotification() {
        return isAtLeastN();
    }

    /**
     * Notification-sized default art is used where notifications use the new style.
     */
    public static boolean useNotifyIcons() {
        return hasModernNotification();
    }

    /**
     * The overlay permission exists, and its settings screen can be opened, from Android 6.
     */
    public static boolean supportsOverlayPermission() {
        return isAtLeastMarshmallow();
    }

    public static boolean supportsOverlayRequest() {
        return isAtLeastMarshmallow();
    }

    /**
     * MediaPlayer takes playback params from Android 6.
     */
    public static boolean supportsPlaybackSpeed() {
        return isAtLeastMarshmallow();
    }

    /**
     * From Android 10, and on ROMs that block starts from the background, a lock screen activity
     * can't be relied on, so it starts switched off.
     */
    public static boolean isLockScreenDisabledByDefault() {
        return isSdkAtLeast(Build.VERSION_CODES.Q) || RomUtils.isSpecialRom();
    }

    /**
     * ROMs that drop the media notification's content when the screen turns on.
     */
    public static boolean needsRefreshWorkaround() {
        return RomUtils.isSpecialRom();
    }

    public static boolean isLowEndDevice() {
        ActivityManager manager = (ActivityManager) AppHolder.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }

    /**
     * False when the user switched animations off in the developer settings.
     */
    public static boolean isAnimationSupported() {
        return !isOreoOrLater() || ValueAnimator.areAnimatorsEnabled();
    }
}
