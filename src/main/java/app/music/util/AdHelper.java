/*
 * Static entry points that set up and drive the app's ad library. initAds configures the app wall
 * and the ad manager. The other methods build parameter objects for splash, main, exit and feature
 * interstitials and pass them to AdManager. Two pending flags are in play. The class's own
 * adPending is raised by setAdPending, consumed by showPendingAd and cleared by the main and exit
 * interstitials. AdManager's flag is set by handleIntentAd and cleared after the exit
 * interstitial. Splash and exit ads take the current theme color.
 */
package app.music.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.adv.AdConfig;
import com.prisario.adv.callback.AdActivityFilter;
import com.prisario.adv.request.AdInterstitialParams;
import com.prisario.adv.request.AdShowParams;
import com.prisario.adv.request.ExitInterstitialParams;
import com.prisario.adv.request.FeatureInterstitialParams;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.AppWallParams;
import com.prisario.appwall.callback.AppWallActivityFilter;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.Logger;

import app.core.skin.theme.ThemeManager;

public class AdHelper {

	/**
	 * Shared by all callers; showPendingAd shows an ad only while this is true.
	 */
	private static boolean adPending;

	public static void handleIntentAd(Intent intent) {
		// Only a VIEW intent or the MUSIC_PLAYER action marks a pending ad, and not while an ad is
		// already showing.
		if (intent != null && (Intent.ACTION_VIEW.equals(intent.getAction()) || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction()))) {
			if (!com.prisario.adv.AdManager.getInstance().isShowing()) {
				com.prisario.adv.AdManager.getInstance().setPending(true);
			}
		}
	}

	public static void handleHideAdExtra(Intent intent) {
		// A null intent or a missing extra gives false, so each call resets the flag rather than
		// leaving an older value.
		final boolean hideEnterAd = intent != null && intent.getBooleanExtra("hideEnterAd", false);
		com.prisario.adv.AdManager.getInstance().setHideEnterAd(hideEnterAd);
	}

	public static void initInterstitial(Context context) {
		com.prisario.adv.AdManager.getInstance().loadInterstitial(context);
	}

	public static void showSplashAd(Activity activity, Runnable runnable) {
		com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
		AdShowParams params = new AdShowParams();
		params.setColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
		params.setListener(runnable);
		adManager.showSplash(activity, params);
	}

	public static void resumeAds(Context context) {
		com.prisario.adv.AdManager.getInstance().resume(context);
	}

	public static void initAds(Context context) {
		AppWallManager appWallManager = AppWallManager.getInstance();
		AppWallParams params = new AppWallParams();
		// The app wall is initialised but turned off.
		params.setEnabled(false);
		appWallManager.init(context, params);

		com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
		AdConfig adConfig = new AdConfig();
		adConfig.setAdTypeEnabled(6, false);
		adConfig.setAdTypeEnabled(4, false);
		// Ads are allowed only in BaseActivity subclasses, and the app wall only in MainActivity.
		adConfig.setAdFilter(new AdActivityFilter() {
			@Override
			public boolean accept(Activity activity) {
				return activity instanceof BaseActivity;
			}
		});
		adConfig.setAppWallFilter(new AppWallActivityFilter() {
			@Override
			public boolean accept(Activity activity) {
				return activity instanceof MainActivity;
			}
		});
		adManager.init(context, adConfig);
		// The unit ids are set after init, and the show methods below use the same names.
		com.prisario.adv.AdManager.getInstance().setAdUnitIds("ADMOB_INTERSTITIAL_MAIN", "ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES",
				"ADMOB_INTERSTITIAL_EXIT", "ADMOB_NATIVE", "ADMOB_APP_OPEN");
		// Test ads are used only when Logger.DEBUG is set.
		if (Logger.DEBUG) {
			com.prisario.adv.AdManager.getInstance().enableTestAds();
		}
	}

	public static void pauseAds(Context context) {
		com.prisario.adv.AdManager.getInstance().pause(context);
	}

	public static void setAdPending(boolean pending) {
		adPending = pending;
	}

	public static void showMainInterstitial(Activity activity, Runnable runnable) {
		// Clearing adPending first keeps a later showPendingAd from showing a second ad.
		adPending = false;
		com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
		AdInterstitialParams params = new AdInterstitialParams(activity);
		params.setCancelable(false);
		params.setListener(runnable);
		adManager.showInterstitial("ADMOB_INTERSTITIAL_MAIN", params);
	}

	public static void showExitInterstitial(Activity activity, Runnable runnable) {
		adPending = false;
		com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
		ExitInterstitialParams params = new ExitInterstitialParams(activity);
		params.setColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
		params.setListener(runnable);
		adManager.showInterstitial("ADMOB_INTERSTITIAL_EXIT", params);
		// Runs after the exit ad is requested and clears the flag that handleIntentAd may have
		// set.
		com.prisario.adv.AdManager.getInstance().setPending(false);
	}

	public static void showFeatureInterstitial(Activity activity, boolean autoShow) {
		com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
		// With autoShow, the slot is "main" with a count of 5; without it, "extra" with 3.
		FeatureInterstitialParams params = new FeatureInterstitialParams(activity, "music", autoShow ? "main" : "extra");
		params.setCount(autoShow ? 5 : 3);
		adManager.showInterstitial("ADMOB_INTERSTITIAL_FEATURES", params);
	}

	/**
	 * A page was opened: it counts toward the feature interstitial, as showFeatureInterstitial.
	 */
	public static void onPageOpened(Activity activity, boolean autoShow) {
		showFeatureInterstitial(activity, autoShow);
	}

	public static void showFeatureInterstitialThen(Activity activity, boolean autoShow, Runnable runnable) {
		com.prisario.adv.AdManager adManager = com.prisario.adv.AdManager.getInstance();
		// Same as showFeatureInterstitial, plus runnable as the listener.
		FeatureInterstitialParams params = new FeatureInterstitialParams(activity, "music", autoShow ? "main" : "extra").setListener(runnable);
		params.setCount(autoShow ? 5 : 3);
		adManager.showInterstitial("ADMOB_INTERSTITIAL_FEATURES", params);
	}

	public static void showPendingAd(Activity activity) {
		if (adPending) {
			// Cleared before showing, so a second call right after finds it false and shows
			// nothing.
			adPending = false;
			com.prisario.adv.AdManager.getInstance().showAd(activity, null);
		}
	}
}
