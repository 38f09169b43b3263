package com.lb.library;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Locale checks on the context's current configuration.
 */
public class LocaleUtils {

    /**
     * True when the context's first locale is a Chinese one (any "zh" variant).
     */
    public static boolean isChinese(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
