// Stand-in for the ad SDK's view ids: the app's own ids in the ad dialogs' layouts (and those a native ad view would
// carry).
package com.prisario.adv;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class AdViewIds {

    public static final int native_container = R.id.adv_native_container;
    public static final int native_close = R.id.adv_native_close;
    public static final int native_tag = R.id.adv_native_tag;
    public static final int native_divider = R.id.adv_native_divider;
    public static final int native_headline = R.id.adv_native_headline;
    public static final int native_app_name = R.id.adv_native_app_name;
    public static final int native_body = R.id.adv_native_body;
    public static final int native_action = R.id.adv_native_action;
    public static final int gift_name = R.id.adv_gift_name;
    public static final int gift_details = R.id.adv_gift_details;
    public static final int gift_action = R.id.adv_gift_action;
    public static final int rate_root = R.id.adv_rate_root;
    public static final int rate_confirm = R.id.adv_rate_confirm;
    public static final int rate_cancel = R.id.adv_rate_cancel;
    public static final int gift_stub = R.id.adv_gift_stub;
    public static final int gift_layout = R.id.adv_gift_layout;
    public static final int gift_icon = R.id.adv_gift_icon;
    public static final int gift_title = R.id.adv_gift_title;
    public static final int gift_description = R.id.adv_gift_description;
}
