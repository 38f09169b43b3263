/*
 * Wires the language switch and the share, rate and hot-app rows of the settings screen, and keeps
 * a round badge on the hot-app row showing the new-entry count reported by the app wall manager.
 * The constructor binds the listeners, registers this object as a gift listener and fills the
 * badge once. After that, the manager calls refreshGift when the count changes. onDestroy removes
 * that registration, so it has to be called when the screen goes away.
 */
package app.ui.preference;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import app.locale.LanguageHelper;
import com.prisario.appwall.AppWallManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.MarketUtils;
import com.lb.library.ShareUtils;
import com.lb.library.ViewUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class AppWallPreference extends BasePreference implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener, AppWallManager.GiftListener {
    /**
     * Badge text view; refreshGift rewrites its number and hides it at zero.
     */
    private TextView hotAppCountView;

    public AppWallPreference(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_use_english)).setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_share).setOnClickListener(this);
        activity.findViewById(R.id.preference_hot_app).setOnClickListener(this);
        activity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        hotAppCountView = (TextView) activity.findViewById(R.id.preference_hot_app_count);
        // Builds an oval filled with a fixed color as the badge background, so the number sits
        // inside a circle.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFE2626);
        ViewUtils.setBackground(hotAppCountView, drawable);
        // Registers before the first refresh so later count changes reach this view; the direct
        // call fills the badge before any callback arrives.
        AppWallManager.getInstance().addListener(this);
        refreshGift();
    }


    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean newValue) {
        if (view.getId() == R.id.preference_use_english) {
            // The helper decides whether to restart the activity based on whether the language
            // setting actually changed.
            LanguageHelper.resetActivityIfLanguageChanged(activity);
        }
    }

    @Override
    public void refreshGift() {
        // A count of 3 shows "3"; a count of 0 still writes "0" but hides the badge.
        int count = AppWallManager.getInstance().getNewCount();
        hotAppCountView.setText(String.valueOf(count));
        ViewUtils.setHidden(hotAppCountView, count == 0);
    }

    @Override
    public void onDestroy() {
        AppWallManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            AppWallManager.getInstance().showAppWall(activity);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            // Opens the store page built from this app's own package name.
            MarketUtils.openMarket(activity, MarketUtils.getMarketUrl(activity.getPackageName()));
        } else if (v.getId() == R.id.preference_share) {
            ShareUtils.shareApp(activity);
        }
    }
}
