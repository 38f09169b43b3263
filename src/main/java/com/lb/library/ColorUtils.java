package com.lb.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/**
 * State sets and ColorStateList / selector factories. Unless a method says otherwise, the first colour is the normal
 * one and the next belongs to the selected state.
 */
public class ColorUtils {

    public static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    public static final int[] STATE_UNSELECTED = new int[]{-android.R.attr.state_selected};
    public static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    public static final int[] STATE_ENABLED = new int[]{android.R.attr.state_enabled};
    public static final int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    /** The empty set: as a state list entry it matches every state, so it must be added last. */
    public static final int[] STATE_NORMAL = new int[]{};

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** normalColor, or selectedColor in the selected state. */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_NORMAL},
                new int[]{selectedColor, normalColor});
    }

    /** normalColor, selectedColor when selected, disabledColor when disabled (disabled wins). */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor, int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_NORMAL},
                new int[]{disabledColor, selectedColor, normalColor});
    }

    /** Argument order is the other way round: selectedColor first, then the colour of every other state. */
    public static ColorStateList createSelectedColorList(int selectedColor, int normalColor) {
        return createColorStateList(normalColor, selectedColor);
    }

    /** normalColor, checkedColor when checked, disabledColor when disabled (disabled wins). */
    public static ColorStateList createCheckedStateList(int normalColor, int checkedColor, int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, new int[]{android.R.attr.state_checked}, STATE_NORMAL},
                new int[]{disabledColor, checkedColor, normalColor});
    }

    /** enabledColor, or disabledColor when the view is disabled. */
    public static ColorStateList createTwoStateColors(int enabledColor, int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_NORMAL},
                new int[]{disabledColor, enabledColor});
    }

    /** disabledColor, or enabledColor when the view is enabled. */
    public static ColorStateList createEnabledColorList(int disabledColor, int enabledColor) {
        return createTwoStateColors(enabledColor, disabledColor);
    }

    /**
     * normal, selected when selected, disabled when disabled (disabled wins). Null entries are left out, so a
     * null disabled drawable keeps the other two for disabled views.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        if (selected != null) {
            drawable.addState(STATE_SELECTED, selected);
        }
        if (normal != null) {
            drawable.addState(STATE_NORMAL, normal);
        }
        return drawable;
    }

    /** resIds[0] is the normal image and resIds[1] the selected one. */
    public static Drawable createStateDrawable(Context context, int[] resIds) {
        return createStateDrawable(AppCompatResources.getDrawable(context, resIds[0]),
                AppCompatResources.getDrawable(context, resIds[1]), null);
    }

    /** normal, or pressed while pressed. */
    public static Drawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }
}
