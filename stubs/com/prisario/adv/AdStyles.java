// Stand-in for the ad SDK's style ids: the app's own theme of the ad-loading progress dialog.
package com.prisario.adv;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class AdStyles {

    public static final int progress_dialog = R.style.adv_progress_dialog;
}
