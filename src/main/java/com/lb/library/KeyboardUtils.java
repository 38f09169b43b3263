/*
 * Shows or hides the soft keyboard for a view through the context's input method service. Both
 * calls do nothing when the view or the service is null.
 */
package com.lb.library;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an input view.
 */
public class KeyboardUtils {

    public static void showSoftInput(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            // Focus comes first, since the input method serves the focused view.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            // Flag 0 hides the keyboard however it was shown.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
