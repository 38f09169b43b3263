// Stand-in for the ad SDK's AdCounter: the number of native ad dialogs asked for, kept in memory from 0.
package com.prisario.adv.prefs;

public class AdCounter {

    private static int nativeDialogCount;

    public static int getNativeDialogCount() {
        return nativeDialogCount;
    }

    public static void setNativeDialogCount(int count) {
        nativeDialogCount = count;
    }
}
