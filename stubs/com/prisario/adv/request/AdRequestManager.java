// Stand-in for the ad SDK's AdRequestManager: no native ad dialog may ever be shown.
package com.prisario.adv.request;

public class AdRequestManager {

    public static boolean canShowNativeDialog() {
        return false;
    }

    public static void onDialogShow() {
    }

    public static void onDialogDismiss() {
    }

    public static void setRated(boolean rated) {
    }
}
