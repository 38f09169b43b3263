/*
 * Shows a native ad in a full-width dialog pinned to the bottom of the screen, then lets the
 * caller carry on through a callback. showNativeAd picks a provider: either an AdMob ad or an
 * app-wall gift. It builds the dialog and keeps it in the static current slot. The provider's view
 * is built in the constructor and rebuilt on every configuration change for the new orientation,
 * and the whole tree is then recoloured for the light or dark theme. The close button, the back
 * key and a touch outside each run the callback once, and each show and dismiss is reported to
 * AdRequestManager.
 */
package com.prisario.adv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.adv.AdColors;
import com.prisario.adv.AdDrawables;
import com.prisario.adv.AdLayouts;
import com.prisario.adv.AdManager;
import com.prisario.adv.AdViewIds;
import com.prisario.adv.dialog.provider.AdMobNativeProvider;
import com.prisario.adv.dialog.provider.GiftNativeProvider;
import com.prisario.adv.dialog.provider.NativeAdProvider;
import com.prisario.adv.prefs.AdCounter;
import com.prisario.adv.request.AdRequestManager;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.model.gift.filter.GiftQuery;
import com.lb.library.configuration.ConfigurationFrameLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewUtils;
import com.lb.library.Logger;

import java.util.LinkedList;
import java.util.List;

public class NativeAdDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnShowListener, OnConfigurationChangeListener {
    /**
     * The dialog last opened by showNativeAd; dismissCurrent and onDismiss set it back to null so
     * a closed dialog is not kept.
     */
    private static NativeAdDialog current;
    /**
     * Asked for a new view on every configuration change, so it must be able to build its view
     * more than once.
     */
    private final NativeAdProvider adViewFactory;
    private final ConfigurationFrameLayout container;

    private final Activity ownerActivity;
    private final Runnable callback;
    private boolean darkTheme;

    public NativeAdDialog(Activity activity, boolean darkTheme, Runnable callback, NativeAdProvider adViewFactory) {
        super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.callback = callback;
        this.darkTheme = darkTheme;
        this.ownerActivity = activity;
        this.adViewFactory = adViewFactory;
        setContentView(AdLayouts.dialog_native_ad);
        container = (ConfigurationFrameLayout) findViewById(AdViewIds.native_container);
        container.setOnConfigurationChangeListener(this);
        // Builds the first ad view for the current orientation; it must come after the field
        // assignments above because it reads adViewFactory, container and darkTheme.
        onConfigurationChanged(activity.getResources().getConfiguration());
        findViewById(AdViewIds.native_close).setOnClickListener(this);
        setOnDismissListener(this);
        setOnCancelListener(this);
        setOnKeyListener(this);
        setOnShowListener(this);
    }


    // Walks the view tree breadth-first and recolours every view that has an id
    private void applyThemeToTree(ViewGroup parent, boolean dark) {
        List<ViewGroup> parents = new LinkedList<>();
        parents.add(parent);
        while (!parents.isEmpty()) {
            ViewGroup container = parents.remove(0);
            if (container.getId() != 0) {
                applyThemeToView(container, container.getId(), dark);
            }
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = container.getChildAt(i);
                if (child.getId() != 0) {
                    applyThemeToView(child, child.getId(), dark);
                }
                if (child instanceof ViewGroup) {
                    parents.add((ViewGroup) child);
                }
            }
        }
    }

    /**
     * Each listed id matches exactly one branch, which returns, and views with other ids are left
     * unchanged. The close, tag and text ids are cast to TextView, so those ids must belong to
     * TextViews or the cast throws.
     */
    private void applyThemeToView(View target, int resId, boolean dark) {
        if (resId == AdViewIds.native_container) {
            target.setBackgroundResource(dark ? AdDrawables.native_container_bg_dark : AdDrawables.native_container_bg);
            return;
        }
        if (resId == AdViewIds.native_close) {
            target.setBackgroundResource(dark ? AdDrawables.native_close_bg_dark : AdDrawables.native_close_bg);
            ((TextView) target).setTextColor(dark ? 0x99ffffff : 0xff98a6bd);
            return;
        }
        if (resId == AdViewIds.native_tag) {
            ((TextView) target).setTextColor(dark ? 0x99000000 : 0xdbffffff);
            target.setBackgroundColor(dark ? 0x33ffffff : 0x33000000);
            return;
        }
        if (resId == AdViewIds.native_divider) {
            target.setBackgroundColor(dark ? 0xfff1f1f1 : 0x99000000);
            return;
        }
        if (resId == AdViewIds.native_headline || resId == AdViewIds.native_app_name || resId == AdViewIds.gift_name) {
            ((TextView) target).setTextColor(ColorUtils.getColor(target.getContext(), dark ? AdColors.primary_text_dark : AdColors.primary_text));
            return;
        }
        if (resId == AdViewIds.native_body || resId == AdViewIds.gift_details) {
            ((TextView) target).setTextColor(ColorUtils.getColor(target.getContext(), dark ? AdColors.secondary_text_dark : AdColors.secondary_text));
            return;
        }
        // Action buttons get a filled drawable built from the theme's action colour, with a radius
        // of 40 dp passed through dp2px for this screen.
        if (resId == AdViewIds.native_action || resId == AdViewIds.gift_action) {
            int radius = DensityUtils.dp2px(target.getContext(), 40.0f);
            Drawable drawable = DrawableUtils.createFilledDrawable(
                    ColorUtils.getColor(target.getContext(), dark ? AdColors.action_color_dark : AdColors.action_color),
                    0x26ffffff,
                    radius);
            ViewUtils.setBackground(target, drawable);
        }
    }

    /**
     * Any exception from dismiss is logged rather than thrown, and the finally block clears
     * current either way, so the slot is never left holding the old dialog.
     */
    public static void dismissCurrent() {
        try {
            if (current != null) {
                current.dismiss();
            }
        } catch (Exception e) {
            Logger.error("RateDialog", e);
        } finally {
            current = null;
        }
    }

    /**
     * The window spans the full width, takes the height of its content, sits at the bottom and
     * dims what is behind it by 0.5; the last call sets the theme's background drawable.
     */
    private void styleWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin = 0.0f;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.5f;

        window.setAttributes(params);
        window.setBackgroundDrawableResource(darkTheme ? AdDrawables.native_dialog_bg_dark : AdDrawables.native_dialog_bg);
    }

    /**
     * Every path either shows the dialog or runs runnable at once: when AdRequestManager refuses,
     * when the activity is null or finishing, and when no provider is found.
     */
    public static void showNativeAd(Activity activity, boolean darkTheme, Runnable runnable) {
        if (!AdRequestManager.canShowNativeDialog() || activity == null || activity.isFinishing()) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // The counter is raised before a provider is chosen, so it advances even when nothing ends
        // up shown.
        int adCounter = AdCounter.getNativeDialogCount();
        AdCounter.setNativeDialogCount(adCounter + 1);
        // Counts 0, 1, 3, 4 and so on give isGiftPrior true, which puts a ready AdMob ad first.
        // Counts 2, 5, 8 and so on give false, which tries a gift first. With count 2, no gift and
        // a ready AdMob ad, AdMob is still used.
        boolean isGiftPrior = (adCounter % 3 != 2);
        boolean hasAdMob = AdManager.getInstance().isAdReady("ADMOB_NATIVE");

        NativeAdProvider provider = null;
        if (isGiftPrior && hasAdMob) {
            provider = new AdMobNativeProvider(activity);
        } else {
            // When no gift matches, this falls back to AdMob if an AdMob ad is ready; if neither
            // exists, provider stays null.
            GiftEntity entity = AppWallManager.getInstance().getGiftManager().findGift(new GiftQuery(true));
            if (entity != null) {
                provider = new GiftNativeProvider(activity, entity);
            } else if (hasAdMob) {
                provider = new AdMobNativeProvider(activity);
            }
        }
        if (provider == null) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // Stored in current before show so that dismissCurrent can reach it.
        current = new NativeAdDialog(activity, darkTheme, runnable, provider);
        current.show();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The old views are removed first, so on rotation the new ad view replaces the old one
        // instead of stacking beside it.
        container.removeAllViews();
        View view = adViewFactory.createView(ScreenUtils.isLandscape(configuration));
        // A null view leaves the container empty and skips theming.
        if (view == null) {
            return;
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the ad takes the container's full width and
        // its own height.
        container.addView(view, new FrameLayout.LayoutParams(-1, -2));
        // Theming starts from the container's parent, so the views beside the container are
        // recoloured along with the ad view just created.
        applyThemeToTree((ViewGroup) container.getParent(), darkTheme);
    }

    @Override
    public void onClick(View v) {
        // The id check keeps other clicks that reach this listener from closing the dialog.
        // Dismissing does not fire onCancel, so the callback runs once.
        if (AdViewIds.native_close == v.getId()) {
            dismissCurrent();
            if (callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A touch outside cancels the dialog; the caller goes on as after the close button.
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AdRequestManager.onDialogDismiss();
        current = null;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both DOWN and UP of the back key are consumed by returning true, so the default back
        // handling never cancels the dialog. Closing and the callback happen on UP only, which
        // gives one run per press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismissCurrent();
                if (callback != null) {
                    callback.run();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Pairs with onDialogDismiss in onDismiss.
        AdRequestManager.onDialogShow();
    }

    @Override
    public void show() {
        // styleWindow runs after super.show(), once the window is showing.
        super.show();
        if (getWindow() != null) {
            styleWindow(getWindow());
        }
    }

}
