// Stand-in for the ad SDK's colour ids: the app's own text and button colours of the ad dialogs, light and dark.
package com.prisario.adv;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class AdColors {

    public static final int primary_text = R.color.adv_primary_text;
    public static final int primary_text_dark = R.color.adv_primary_text_dark;
    public static final int secondary_text = R.color.adv_secondary_text;
    public static final int secondary_text_dark = R.color.adv_secondary_text_dark;
    public static final int action_color = R.color.adv_action_color;
    public static final int action_color_dark = R.color.adv_action_color_dark;
}
