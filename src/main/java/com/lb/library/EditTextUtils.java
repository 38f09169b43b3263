/*
 * Reads an edit text's content and styles it: a length cap replaces any input filters, and hint
 * and selection shades are derived from the text and accent colours.
 */
package com.lb.library;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

/**
 * Reading and styling edit texts.
 */
public class EditTextUtils {

    public static String getText(EditText editText, boolean trim) {
        // A null Editable gives "", so callers never receive null.
        String text = editText.getText() == null ? "" : editText.getText().toString();
        return trim ? text.trim() : text;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces the whole filter array, so earlier filters are dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Text in textColor, its hint at half alpha, the underline and selection in accentColor.
     */
    public static void setColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 128));
        // Alpha 77 of 255 keeps the selection about 30% opaque.
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, 77));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(accentColor));
    }
}
