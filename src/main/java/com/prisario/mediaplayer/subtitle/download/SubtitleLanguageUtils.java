package com.prisario.mediaplayer.subtitle.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lb.country.Language;
import com.lb.country.LanguageNameHelper;
import com.lb.library.AppHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages a subtitle search can ask for (every ISO 639-1 language, named in the app's
 * language) and the user's chosen ones, kept in preferences (the device language at first).
 */
public class SubtitleLanguageUtils {

    private static final String PREFS = "subtitle_languages";
    private static final String KEY_SELECTED = "selected";

    private SubtitleLanguageUtils() {
    }

    private static Context context() {
        return AppHolder.getInstance().getApplication();
    }

    public static List<Language> getAllLanguages() {
        LanguageNameHelper names = LanguageNameHelper.getInstance(context());
        List<Language> languages = new ArrayList<>();
        for (String code : Locale.getISOLanguages()) {
            languages.add(new Language(code, names.getName(code, code)));
        }
        return languages;
    }

    public static List<Language> getSelectedLanguages() {
        String stored = context().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_SELECTED, Locale.getDefault().getLanguage());
        LanguageNameHelper names = LanguageNameHelper.getInstance(context());
        List<Language> languages = new ArrayList<>();
        for (String code : stored.split(",")) {
            if (!TextUtils.isEmpty(code)) {
                languages.add(new Language(code, names.getName(code, code)));
            }
        }
        return languages;
    }

    public static void saveSelectedLanguages(List<Language> languages) {
        StringBuilder codes = new StringBuilder();
        for (Language language : languages) {
            if (language == null || TextUtils.isEmpty(language.getCode())) {
                continue;
            }
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(language.getCode());
        }
        SharedPreferences.Editor editor = context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SELECTED, codes.toString()).apply();
    }
}
