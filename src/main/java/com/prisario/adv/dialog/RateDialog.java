/*
 * Asks the user to rate the app in a dialog about 0.9 of the screen width, with an optional
 * app-wall gift row. showRateDialog allows one dialog at a time through the static current slot.
 * Any click dismisses the dialog. Only the confirm button marks the app as rated and runs the
 * caller's callback, while a click on the gift row opens that gift. Each show and dismiss is
 * reported to AdRequestManager, and configuration changes recompute the window width.
 */
package com.prisario.adv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.AdDrawables;
import com.prisario.adv.AdLayouts;
import com.prisario.adv.AdViewIds;
import com.prisario.adv.request.AdShowParams;
import com.prisario.adv.request.AdRequestManager;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.image.GiftImageLoader;
import com.prisario.appwall.model.gift.filter.GiftQuery;
import com.lb.library.configuration.ConfigurationLinearLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;
import com.lb.library.ScreenUtils;
import com.lb.library.Logger;

public class RateDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, DialogInterface.OnShowListener, OnConfigurationChangeListener {
    /**
     * Non-null while a rate dialog is open; showRateDialog refuses to open another until
     * dismissCurrent or onDismiss clears it.
     */
    private static RateDialog current;
    private Runnable callback;
    private boolean darkTheme;

    /**
     * The gift row is added only when showAppWallAd2 is true, the app wall config is enabled and a
     * gift is found.
     */
    public RateDialog(Activity activity, Runnable callback, boolean darkTheme, boolean showAppWallAd2) {
        super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.callback = callback;
        this.darkTheme = darkTheme;
        setContentView(darkTheme ? AdLayouts.dialog_rate_dark : AdLayouts.dialog_rate);
        ((ConfigurationLinearLayout) findViewById(AdViewIds.rate_root)).setOnConfigurationChangeListener(this);
        if (showAppWallAd2 && AppWallManager.getInstance().getConfig().isEnabled()) {
            addGiftView();
        }
        findViewById(AdViewIds.rate_confirm).setOnClickListener(this);
        findViewById(AdViewIds.rate_cancel).setOnClickListener(this);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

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
     * The entity is stored as the view's tag so onClick can recover it; the click goes to the same
     * listener as the two buttons.
     */
    private void bindGiftEntity(GiftEntity appWallAd2, View convertView) {
        ImageView ivLogo = (ImageView) convertView.findViewById(AdViewIds.gift_icon);
        TextView tvTitle = (TextView) convertView.findViewById(AdViewIds.gift_title);
        TextView tvDesc = (TextView) convertView.findViewById(AdViewIds.gift_description);
        GiftImageLoader.loadImage(ivLogo, appWallAd2.getIconPath());
        tvTitle.setText(appWallAd2.getTitle());
        tvDesc.setText(appWallAd2.getDescription());
        convertView.setTag(appWallAd2);
        convertView.setOnClickListener(this);
    }

    /**
     * The width is 0.9 of the screen width through ScreenUtils and the height fits the content,
     * with 0.5 dim; the background comes from the theme's drawable.
     */
    private void styleWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidthPercent(getContext(), 0.9f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin = 0.0f;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(this.darkTheme ? AdDrawables.rate_dialog_bg_dark : AdDrawables.rate_dialog_bg);
    }

    /**
     * Does nothing, not even run the callback, when the activity is null or finishing or a rate
     * dialog is already open.
     */
    public static void showRateDialog(Activity activity, AdShowParams param) {
        if (activity == null || activity.isFinishing() || current != null) {
            return;
        }
        current = new RateDialog(activity, param.getCallback(), param.isDarkTheme(), param.isShowGift());
        current.show();
    }

    private void addGiftView() {
        // With no matching gift the stub is never inflated, so no gift row appears.
        GiftEntity entity = AppWallManager.getInstance().getGiftManager().findGift(new GiftQuery(true));
        if (entity == null) {
            return;
        }
        View convertView;
        ViewStub viewStub = (ViewStub) findViewById(AdViewIds.gift_stub);
        // The stub is only inflatable once; afterwards the inflated layout is looked up directly
        if (viewStub == null || viewStub.getParent() == null) {
            convertView = findViewById(AdViewIds.gift_layout);
        } else {
            convertView = viewStub.inflate();
        }
        // When neither an inflatable stub nor an inflated layout is found, nothing is bound.
        if (convertView == null) {
            return;
        }
        bindGiftEntity(entity, convertView);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Only the width is recomputed, and from the new configuration, because rotation changes
        // the screen width that the 0.9 fraction applies to.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getScreenWidthPercentForConfig(getContext(), configuration,0.9f);
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first, so the cancel button needs no branch of its own: it carries
        // no GiftEntity tag and nothing more happens.
        dismissCurrent();
        if (AdViewIds.rate_confirm == v.getId()) {
            // The callback runs only here; cancelling, a gift click or any other dismissal leaves
            // it unrun.
            AdRequestManager.setRated(true);
            if (callback != null) {
                callback.run();
            }
        } else {
            Object object = v.getTag();
            if (object instanceof GiftEntity) {
                GiftEntity item = (GiftEntity) object;
                AppWallManager.getInstance().openGift(item);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing current lets a later showRateDialog open again; this pairs with onDialogShow in
        // onShow.
        AdRequestManager.onDialogDismiss();
        current = null;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AdRequestManager.onDialogShow();
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            styleWindow(getWindow());
        }
    }
}
