/*
 * Switches app resources between English and the system locale, based on an injected checker.
 * needsLocaleChange compares only the language of a configuration with the target. wrapContext,
 * adjustConfiguration and resetContext each apply the target when they differ. The activity and
 * application lifecycle hooks call resetContext, and stateStore records each context's English
 * flag. A later resume compares that flag with the current setting and recreates the activity if
 * either changed. defaultLocale follows the system locale through
 * onApplicationConfigurationChanged.
 */
package app.locale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lb.library.Logger;
import com.lb.library.ObjectUtils;

import java.util.Locale;

public class LanguageHelper {
    private static final ContextLocaleStore stateStore = new ContextLocaleStore();
    /**
     * With no checker set, isUseEnglish is false and the system locale is always the target.
     */
    private static UseEnglishChecker useEnglishChecker;

    // 跳过第一个 activity 的恢复回调
    private static boolean firstResume = true;
    /**
     * Captured at class load and replaced only when onApplicationConfigurationChanged sees a
     * different non-null locale; it is the target whenever English is off.
     */
    private static Locale defaultLocale = Locale.getDefault();
    private static final Locale englishLocale = Locale.ENGLISH;

    /**
     * On JELLY_BEAN_MR1 and later it returns a new context built from a copied configuration,
     * leaving the original untouched. Older versions update the context's own resources in place
     * and return the same context.
     */
    public static Context wrapContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        final boolean needsChange = needsLocaleChange(configuration);
        if (needsChange) {
            final boolean targetUseEnglish = isUseEnglish();
            final Locale targetLocale = (targetUseEnglish ? englishLocale : defaultLocale);
            if (configuration == null) {
                configuration = new Configuration();
            } else {
                configuration = new Configuration(configuration);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(targetLocale);
                configuration.setLayoutDirection(targetLocale);
                context = context.createConfigurationContext(configuration);
            } else {
                configuration.locale = targetLocale;
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                context.getResources().updateConfiguration(configuration, dm);
            }
        }
        return context;
    }

    /**
     * Compares languages only. For example, with English on, a current en_GB needs no change; with
     * English off and defaultLocale fr_FR, a current en_US does. A null current locale needs a
     * change only when English is on.
     */
    public static boolean needsLocaleChange(Configuration configuration) {
        boolean useEnglish = isUseEnglish();
        if (configuration == null) {
            return false;
        }
        Locale currentLocale = configuration.locale;
        if (currentLocale == null) return useEnglish;
        final Locale targetLocale = ((useEnglish ? englishLocale : defaultLocale));
        return !ObjectUtils.equals(targetLocale.getLanguage(), currentLocale.getLanguage());
    }

    public interface UseEnglishChecker {
        boolean check();
    }

    public static boolean isUseEnglish() {
        return useEnglishChecker != null && useEnglishChecker.check();
    }

    /**
     * On LOLLIPOP_MR1 and below the configuration is copied first so the caller's object is not
     * changed; on newer versions the passed object is changed in place. In both cases the
     * activity's resources are updated too.
     */
    public static Configuration adjustConfiguration(Activity activity, Configuration configuration) {
        if (needsLocaleChange(configuration)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                configuration = new Configuration(configuration);
            }
            applyLocale(activity.getResources(), configuration);
        }
        return configuration;
    }

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onActivityCreated:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        resetContext(activity);
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onActivityCreated2:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        resetApplicationIfLanguageChanged(activity.getApplication());
    }

    public static void onActivityDestroyed(Activity activity) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onActivityDestroyed:" + activity.getClass().getName());
        }
        stateStore.removeState(activity);
    }

    /**
     * The first resume skips the recreate check and only reapplies the locale. Later resumes
     * recreate the activity if its language or its stored English flag differs from the current
     * setting, and then return early because the activity will be rebuilt.
     */
    public static void onActivityResumed(Activity activity) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onActivityResumed:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        if (firstResume) {
            firstResume = false;
        } else if (resetActivityIfLanguageChanged(activity)) {
            return;
        }
        resetContext(activity);
    }

    public static void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onApplicationConfigurationChanged:" + application.getClass().getSimpleName());
        }
        if (newConfig == null) {
            if (Logger.DEBUG) {
                Log.i("LanguageHelper", "onConfigurationChanged: null");
            }
            return;
        }
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "onConfigurationChanged sDefaultLocale:" + defaultLocale.getLanguage() + "/" + defaultLocale.getCountry());
            Log.i("LanguageHelper", "onConfigurationChanged newConfig:" + newConfig.locale.getLanguage() + "/" + newConfig.locale.getCountry());
        }
        // Compares whole locales, country included, unlike needsLocaleChange, so a country-only
        // change still updates defaultLocale.
        if (newConfig.locale != null && !ObjectUtils.equals(defaultLocale, newConfig.locale)) {
            if (Logger.DEBUG) {
                Log.i("LanguageHelper", "onConfigurationChanged reset:");
            }
            defaultLocale = newConfig.locale;
        }
        // Reapplies the target to the application resources, since the new system configuration
        // may have replaced it.
        resetContext(application);
    }

    public static boolean resetActivityIfLanguageChanged(Activity activity) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "resetActivityIfLanguageChanged:" + activity.getClass().getSimpleName());
        }
        // The flag check catches a toggled setting even when the languages match, for example
        // English turned off while the system language is English.
        if (needsLocaleChange(activity.getResources().getConfiguration())
                || stateStore.isUseEnglish(activity) != isUseEnglish()) {
            activity.recreate();
            return true;
        }
        return false;
    }

    public static void resetApplicationIfLanguageChanged(Application application) {
        if (Logger.DEBUG) {
            Log.i("LanguageHelper", "resetApplicationIfLanguageChanged:" + application.getClass().getSimpleName());
        }
        resetContext(application);
    }

    /**
     * With a null configuration, the resources' own configuration object is changed in place. The
     * layout direction is set alongside the locale on JELLY_BEAN_MR1 and later, so text direction
     * follows the language.
     */
    public static void applyLocale(Resources resources, Configuration configuration) {
        final boolean targetUseEnglish = isUseEnglish();
        final Locale targetLocale = targetUseEnglish ? englishLocale : defaultLocale;
        if (configuration == null) {
            configuration = resources.getConfiguration();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(targetLocale);
            configuration.setLayoutDirection(targetLocale);
        } else {
            configuration.locale = targetLocale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void resetContext(Context context) {
        if (needsLocaleChange(context.getResources().getConfiguration())) {
            if (Logger.DEBUG) {
                Log.i("LanguageHelper", "resetConfiguration:" + context.getClass().getSimpleName());
            }
            applyLocale(context.getResources(), null);
        }
        // Records the current setting even when nothing was applied, so the next resume has a
        // baseline to compare with.
        stateStore.setUseEnglish(context, isUseEnglish());
    }

    public static void setUseEnglishChecker(UseEnglishChecker checker) {
        useEnglishChecker = checker;
    }

}
