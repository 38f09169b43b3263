/*
 * Lists the available home-screen widgets from WidgetData.getWidgets in a grid, with 2 columns in
 * portrait and 3 in landscape. Tapping an item asks AppWidgetManager to pin that widget's
 * provider, unless the manufacturer is in restrictedBrands. If no request is made or it returns
 * false, a WidgetTipsDialog is shown instead. A receiver registered in initView and unregistered
 * in onDestroy shows a success toast when the pin callback broadcast arrives.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.WidgetInfo;
import com.prisario.music.view.recycle.GridSpacingDecoration;
import app.video.util.ClickGuard;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;

import app.dialog.WidgetTipsDialog;
import app.core.music.model.widget.WidgetData;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class ActivityWidget extends BaseActivity {
    private RecyclerView widgetList;
    /**
     * Null until initView registers it; registerAddReceiver(false) checks for null.
     */
    private AddSuccessReceiver addSuccessReceiver;

    /**
     * Registered in initView and unregistered in onDestroy. It reacts only to
     * "action_widget_add_success", the action of the PendingIntent passed to requestPinAppWidget.
     */
    private static class AddSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("action_widget_add_success")) {
                    ToastUtils.show(context, R.string.dlg_add_widget_success, 0);
                }
            }
        }
    }

    /**
     * Returns false below Android O or when the launcher does not support pin requests. A true
     * result means only that the request was sent; success is reported later through the
     * broadcast.
     */
    private boolean requestPinWidget(Context context, Class<?> cls) {
        AppWidgetManager appWidgetManager = AppWidgetManager
            .getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The broadcast confirms that the user pinned the widget
            boolean result = false;
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                ComponentName myProvider = new ComponentName(context, cls);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // widget, since all of them carry the same action.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    new Intent("action_widget_add_success"), PendingIntent.FLAG_UPDATE_CURRENT);
                result = appWidgetManager.requestPinAppWidget(myProvider, null, pi);
            }
            return result;
        }
        return false;
    }

    // Brands on which pinning is not attempted and the tips dialog is shown instead
    private final String[] restrictedBrands = { "xiaomi", "Meizu", "vivo" };

    /**
     * Case-insensitive match against restrictedBrands, so "XIAOMI" matches "xiaomi". An empty or
     * null manufacturer also counts as restricted.
     */
    private boolean isRestrictedManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer))
            return true;
        for (String brand : restrictedBrands) {
            if (brand.toLowerCase().equals(manufacturer.toLowerCase()))
                return true;
        }
        return false;
    }

    /**
     * true creates and registers a new receiver; false unregisters the current one if one was
     * created.
     */
    private void registerAddReceiver(boolean reg) {
        if (reg) {
            addSuccessReceiver = new AddSuccessReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_widget_add_success");
            registerReceiver(addSuccessReceiver, intentFilter);
        } else if (addSuccessReceiver != null) {
            unregisterReceiver(addSuccessReceiver);
        }
    }

    /**
     * A new GridLayoutManager is set each time; the item decoration added in initView stays
     * attached.
     */
    private void updateGridSpan(boolean landscape) {
        widgetList.setLayoutManager(
            new GridLayoutManager(this, landscape ? 3 : 2));
    }

    @Override
    protected void initView(View mainView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(mainView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = mainView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarUtils.tintToolbar(toolbar);

        widgetList = mainView.findViewById(R.id.recycler_view);
        widgetList.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(this, 8.0F)));
        boolean isLand = ScreenUtils.isLandscape(this);
        updateGridSpan(isLand);
        // setHasStableIds must be set before the adapter is attached to the RecyclerView.
        WidgetAdapter adapter = new WidgetAdapter(getLayoutInflater());
        adapter.setHasStableIds(true);
        widgetList.setAdapter(adapter);
        // The items are set right after the adapter is attached, so getItemCount reads the list
        // from here on.
        adapter.setItems(WidgetData.getWidgets());
        registerAddReceiver(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles orientation changes itself; otherwise recreation
        // runs initView, which reads the orientation again.
        updateGridSpan(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered after the base teardown.
        super.onDestroy();
        registerAddReceiver(false);
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetHolder> {
        private final LayoutInflater inflater;
        private List<WidgetInfo> items;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public WidgetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }

        @Override
        public void onBindViewHolder(WidgetHolder holder, int position) {
            // Applies the current theme to the row on every bind, so recycled rows pick up theme
            // changes.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the stable id, which holds because the item list is set once.
            return position;
        }

        public void setItems(List<WidgetInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    private class WidgetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;
        WidgetInfo widgetInfo;

        WidgetHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.widget_image);
            title = itemView.findViewById(R.id.widget_title);

            itemView.setOnClickListener(this);

            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // A translucent white fill on light themes and translucent black otherwise, with a
            // divider-colored border and a 6 dp corner radius.
            int color = theme.isLightTheme() ? 0x1affffff : 0x1a000000;
            int borderColor = theme.getDividerColor();
            int radius = DensityUtils.dp2px(ActivityWidget.this, 6F);

            ViewUtils.setBackground(itemView.findViewById(R.id.widget_item),
                DrawableUtils.createRoundedDrawable(color, borderColor, radius));
        }

        public void bind(WidgetInfo widgetInfo) {
            this.widgetInfo = widgetInfo;
            image.setImageResource(widgetInfo.getIconRes());
            title.setText(this.widgetInfo.getTitle());
        }

        @Override
        public void onClick(View v) {
            // ClickGuard.isClickAllowed gates the whole action, so a tap it rejects does nothing.
            if (ClickGuard.isClickAllowed()) {
                // Because of short-circuit evaluation, restricted manufacturers never send a pin
                // request. The dialog appears when the brand is restricted, the device is below
                // Android O, pinning is unsupported, or the request returns false.
                if (!isRestrictedManufacturer() && requestPinWidget(ActivityWidget.this, widgetInfo.getProviderClass())) {
                    return;
                }
                new WidgetTipsDialog().show(getSupportFragmentManager(), null);
            }
        }
    }
}
