/*
 * Adjusts a Toolbar's title and colours. The private title TextView is read by reflection so it
 * can wrap to two lines and auto-size after first layout. applyTheme sets the title and subtitle
 * colours at once and posts applyThemeToViews to run later. That method first mutates the menu
 * icons, then walks the toolbar's descendants breadth-first. Tagged views are sent to
 * ThemeManager, and untagged image and text views get a pressed background and text-colour tint.
 */
package app.music.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.Logger;
import com.lb.library.ViewUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class ToolbarUtils {

    /**
     * Reads the private field by name. It returns null when the field is still null or when
     * reflection fails, and reflection failures are logged.
     */
    public static AppCompatTextView getTitleView(Toolbar toolbar) {
        try {
            Field field = Toolbar.class.getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            Object object = field.get(toolbar);
            return object != null ? (AppCompatTextView) object : null;
        } catch (Exception e) {
            Logger.error("ToolbarUtils", e);
        }
        return null;
    }

    /**
     * The one-shot pre-draw listener removes itself first, so it runs only once. It returns false
     * to cancel that frame, so the next draw uses the new sizing.
     */
    public static void autoSizeTitle(Toolbar toolbar) {
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                TextView view = ToolbarUtils.getTitleView(toolbar);
                if (view != null) {
                    view.setSingleLine(false);
                    view.setMaxLines(2);
                    // A value of zero or less means auto-size is off, so the current text size is
                    // used. For example, with 20px text and 2dp = 6px at density 3, sizes range
                    // from 14px to 20px in 3px steps.
                    int maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(view);
                    if (maxTextSize <= 0) {
                        maxTextSize = (int) view.getTextSize();
                    }
                    int space = DensityUtils.dp2px(toolbar.getContext(), 2);
                    int minTextSize = maxTextSize - space;
                    try {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        // The final argument 0 is TypedValue.COMPLEX_UNIT_PX, so all three sizes
                        // are in pixels.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, minTextSize, maxTextSize, space / 2, 0);
                        // The line height is set to the resulting text size to keep the two lines
                        // tight.
                        TextViewCompat.setLineHeight(view, (int) view.getTextSize());
                    } catch (Exception e) {
                        Logger.error("ToolbarUtils", e);
                    }
                }
                return false;
            }
        });
    }

    public static void applyTheme(final Toolbar toolbar, final Theme theme) {
        toolbar.setTitleTextColor(theme.getTextColor());
        toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        ViewUtils.post(toolbar, new Runnable() {
            @Override
            public void run() {
                applyThemeToViews(toolbar, theme);
            }
        });
    }

    public static void applyThemeToViews(Toolbar toolbar, Theme theme) {
        tintToolbar(toolbar);
        LinkedList<ViewGroup> linkedList = new LinkedList<>();
        linkedList.add(toolbar);
        while (!linkedList.isEmpty()) {
            ViewGroup viewGroup = linkedList.removeFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                Object tag = child.getTag();
                // An "ignore" tag skips the view and its whole subtree, because the continue comes
                // before the child is queued.
                if ("ignore".equals(tag)) {
                    continue;
                }
                if (tag != null) {
                    // Tagged views are themed by ThemeManager only. Their children are still
                    // queued for traversal.
                    ThemeManager.getInstance().applyTheme(child, theme, null, tag);
                } else if (child instanceof ImageView) {
                    ViewUtils.setBackground(child, DrawableUtils.createPressedDrawable(Color.TRANSPARENT, theme.getThemeColor()));
                    ImageViewCompat.setImageTintList(((ImageView) child), ColorStateList.valueOf(theme.getTextColor()));
                } else if (child instanceof TextView && child.getId() != 0) {
                    TextView view = (TextView) child;
                    ViewUtils.setBackground(child, DrawableUtils.createPressedDrawable(Color.TRANSPARENT, theme.getThemeColor()));
                    view.setTextColor(theme.getTextColor());
                    boolean modify = false;
                    Drawable[] drawables = view.getCompoundDrawables();
                    for (Drawable drawable : drawables) {
                        if (drawable != null) {
                            modify = true;
                            // Wrapping and mutating keeps the tint off drawables shared with other
                            // views. The drawables are set back only if at least one was tinted.
                            DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), theme.getTextColor());
                        }
                    }
                    if (modify && drawables.length == 4) {
                        view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                    }
                }
                if (child instanceof ViewGroup) {
                    linkedList.add(((ViewGroup) child));
                }
            }
        }
    }

    // 对菜单图标调用 mutate，避免修改共享的 Drawable
    public static void tintToolbar(Toolbar toolbar) {
        // mutate returns the same object when the drawable is already mutable, so setIcon is
        // called only when a new instance comes back.
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                Drawable drawable = item.getIcon();
                if (drawable != null) {
                    Drawable icon = drawable.mutate();
                    if (drawable != icon) {
                        item.setIcon(icon);
                    }
                }
            }
        }
    }
}
