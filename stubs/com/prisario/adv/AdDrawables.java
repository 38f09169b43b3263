// Stand-in for the ad SDK's drawable ids: the app's own backgrounds of the ad dialogs, light and dark.
package com.prisario.adv;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class AdDrawables {

    public static final int native_container_bg = R.drawable.adv_native_container_bg;
    public static final int native_container_bg_dark = R.drawable.adv_native_container_bg_dark;
    public static final int native_close_bg = R.drawable.adv_native_close_bg;
    public static final int native_close_bg_dark = R.drawable.adv_native_close_bg_dark;
    public static final int native_dialog_bg = R.drawable.adv_native_dialog_bg;
    public static final int native_dialog_bg_dark = R.drawable.adv_native_dialog_bg_dark;
    public static final int rate_dialog_bg = R.drawable.adv_rate_dialog_bg;
    public static final int rate_dialog_bg_dark = R.drawable.adv_rate_dialog_bg_dark;
}
