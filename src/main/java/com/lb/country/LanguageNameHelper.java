package com.lb.country;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns language codes as found in media tracks and subtitle lists (ISO 639-1 "en", ISO 639-2
 * "eng" or "ger", optionally with a region such as "pt-BR") into names in the app's current
 * language, e.g. "English" or "Portuguese (Brazil)".
 */
public class LanguageNameHelper {

    private static LanguageNameHelper instance;

    private final Context context;
    /**
     * Three-letter codes to two-letter ones, including the bibliographic ISO 639-2/B variants.
     */
    private final Map<String, String> iso3Codes = new HashMap<>();

    private LanguageNameHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (String language : Locale.getISOLanguages()) {
            try {
                iso3Codes.put(new Locale(language).getISO3Language(), language);
            } catch (Exception ignored) {
                // a language without a three-letter code is only reachable by its two-letter one
            }
        }
        String[][] bibliographic = {{"alb", "sq"}, {"arm", "hy"}, {"baq", "eu"}, {"bur", "my"}, {"chi", "zh"},
                {"cze", "cs"}, {"dut", "nl"}, {"fre", "fr"}, {"geo", "ka"}, {"ger", "de"}, {"gre", "el"},
                {"ice", "is"}, {"mac", "mk"}, {"mao", "mi"}, {"may", "ms"}, {"per", "fa"}, {"rum", "ro"},
                {"slo", "sk"}, {"tib", "bo"}, {"wel", "cy"}};
        for (String[] pair : bibliographic) {
            iso3Codes.put(pair[0], pair[1]);
        }
    }

    public static synchronized LanguageNameHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageNameHelper(context);
        }
        return instance;
    }

    /**
     * Returns the name of code, or of fallbackCode when code is empty or not a known language.
     * When neither is known the raw code (else fallbackCode) is returned.
     */
    public String getName(String code, String fallbackCode) {
        String name = findName(code);
        if (name == null) {
            name = findName(fallbackCode);
        }
        if (name == null) {
            name = isEmpty(code) ? fallbackCode : code;
        }
        return name;
    }

    private String findName(String code) {
        if (isEmpty(code)) {
            return null;
        }
        String[] parts = code.trim().split("[-_]");
        String language = parts[0].toLowerCase(Locale.ROOT);
        if (language.length() == 3 && iso3Codes.containsKey(language)) {
            language = iso3Codes.get(language);
        }
        Locale displayLocale = getDisplayLocale();
        String name;
        if (parts.length > 1 && parts[1].length() == 2) {
            name = new Locale(language, parts[1].toUpperCase(Locale.ROOT)).getDisplayName(displayLocale);
        } else {
            name = new Locale(language).getDisplayLanguage(displayLocale);
        }
        // Locale echoes codes it has no name for.
        if (isEmpty(name) || name.equalsIgnoreCase(language)) {
            return null;
        }
        // Some languages write their names in lower case ("anglais"); a list entry starts upper case.
        return name.substring(0, 1).toUpperCase(displayLocale) + name.substring(1);
    }

    private Locale getDisplayLocale() {
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        return locale != null ? locale : Locale.getDefault();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
