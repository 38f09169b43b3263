// Stand-in for the ad SDK's layout ids: the app's own layouts for the three ad dialogs.
package com.prisario.adv;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class AdLayouts {

    public static final int dialog_native_ad = R.layout.adv_dialog_native_ad;
    public static final int dialog_progress = R.layout.adv_dialog_progress;
    public static final int dialog_progress_dark = R.layout.adv_dialog_progress_dark;
    public static final int dialog_rate = R.layout.adv_dialog_rate;
    public static final int dialog_rate_dark = R.layout.adv_dialog_rate_dark;
}
