/*
 * Themes EditText focus and selection colors. One method tints the background while the field has
 * focus. The others set the selection highlight to a color at a clamped alpha, by default the
 * theme color at 30%.
 */
package app.music.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import com.lb.library.Logger;

import app.core.skin.theme.ThemeManager;

public class EditTextUtil {
    /**
     * 设置获取焦点时EditText的背景高亮颜色（会改变背景）
     * @param editText 要设置的EditText
     * @param color 获取焦点时希望的颜色
     */
    public static void setFocusHighlight(final EditText editText, final int color) {
        // Replaces any focus listener already set on the field.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try {
                    // A null background throws here and is caught and logged with any other
                    // exception, so the focus change still completes.
                    Drawable background = view.getBackground();
                    if (hasFocus) {
                        background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        background.clearColorFilter();
                    }
                } catch (Exception e) {
                    Logger.error("jdoe", e);
                }
            }
        });
    }

    public static void setHighlightAlpha(EditText editText, int color, float alpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        // Keeps the RGB bits and sets the alpha byte: 0.3 gives (int) 76.5 = 76, which is 0x4C.
        int highlightColor = color & 0xFFFFFF | ((int) (alpha * 255) << 24);
        editText.setHighlightColor(highlightColor);
    }

    public static void setDefaultHighlight(EditText editText) {
        int primaryColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        setHighlightAlpha(editText, primaryColor, 0.3f);
    }
}
