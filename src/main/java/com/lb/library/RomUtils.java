package com.lb.library;

import android.os.Build;

/**
 * Recognises vendor ROMs that draw notifications their own way.
 */
public class RomUtils {

    /**
     * Xiaomi, Huawei, Honor, OPPO, vivo and Meizu ROMs.
     */
    public static boolean isSpecialRom() {
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase();
        return maker.contains("xiaomi") || maker.contains("huawei") || maker.contains("honor")
                || maker.contains("oppo") || maker.contains("vivo") || maker.contains("meizu");
    }

    /**
     * ROMs that show only the small icon of a colourised media notification: Huawei and Honor.
     */
    public static boolean isSmallIconOnlyRom() {
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase();
        return maker.contains("huawei") || maker.contains("honor");
    }
}
