/*
 * Builds dialog settings styled from the current theme. newThemeBuilder fills a MaterialDialog
 * Params with background, divider, text and accent colors and ripple button backgrounds.
 * newThemeBuilderWithItems adds a message and an item list on top of that. newThemeMenu fills a
 * DialogBuilder the same way. The theme is read at each call, so a builder reflects the theme
 * current when it is made.
 */
package app.music.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.lb.library.DrawableUtils;
import com.lb.library.dialog.DialogUtils.DialogBuilder;
import com.lb.library.dialog.MaterialDialog.Params;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import java.util.List;

public class ThemeDialogs {
    public static Params newThemeBuilder(Context context) {
        Params builder = Params.create(context, null);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // A new ColorDrawable is made on each call, so builders do not share one.
        builder.background = new ColorDrawable(theme.getBackgroundColor());
        builder.dividerColor = theme.getDividerColor();

        builder.messageColor = theme.getTextColor();
        builder.itemTextColor = theme.getTextColor();

        int accentColorNormal = theme.getThemeColor();

        // The accent and both button texts use the one theme color.
        builder.accentColor = accentColorNormal;
        builder.negativeTextColor = accentColorNormal;
        builder.positiveTextColor = accentColorNormal;

        // Two separate calls give each button its own ripple, transparent with the theme's pressed
        // color.
        builder.positiveBackground = DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor());
        builder.negativeBackground = DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor());
        return builder;
    }

    public static Params newThemeBuilderWithItems(Context context, String title, List<String> items) {
        Params builder = newThemeBuilder(context);
        // The title is stored as the dialog message.
        builder.message = title;
        builder.items = items;
        return builder;
    }

    public static DialogBuilder newThemeMenu(Context context) {
        DialogBuilder dialogBuilder = DialogBuilder.create(context);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // Unlike Params, DialogBuilder takes a plain color and sets an item text size instead of
        // an item text color.
        dialogBuilder.backgroundColor = theme.getBackgroundColor();
        dialogBuilder.showDivider = true;
        int themeColorNormal = theme.getThemeColor();

        dialogBuilder.positiveTextColor = themeColorNormal;
        dialogBuilder.accentColor = themeColorNormal;
        dialogBuilder.negativeTextColor = themeColorNormal;

        dialogBuilder.messageColor = theme.getTextColor();
        dialogBuilder.itemTextSize = theme.getButtonTextSize();
        dialogBuilder.positiveBackground = DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor());
        dialogBuilder.negativeBackground = DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor());
        return dialogBuilder;
    }
}
