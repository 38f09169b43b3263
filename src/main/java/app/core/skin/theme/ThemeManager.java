package app.core.skin.theme;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.theme.CustomColorThemeFactory;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Keeps the current theme (made and stored by {@link CustomColorThemeFactory}) and styles view
 * trees with it. Every view whose tag is a String goes to the view's listener first and, when that
 * doesn't take it, to the factory's listener; the views given with the current theme are kept
 * (weakly) and styled again when the theme changes.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private final ThemeFactory factory = new CustomColorThemeFactory();
    private final List<WeakReference<View>> views = new ArrayList<>();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public ThemeFactory getThemeFactory() {
        return factory;
    }

    public Theme getCurrentTheme() {
        return factory.getTheme();
    }

    /**
     * Makes the theme current (the factory stores it and tells the screens), then styles the
     * views given before again with it.
     */
    public void setCurrentTheme(Theme theme) {
        factory.setTheme(theme);
        Iterator<WeakReference<View>> iterator = views.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next().get();
            if (view == null) {
                iterator.remove();
            } else {
                Binding binding = (Binding) view.getTag(R.id.theme_binding);
                apply(view, theme, binding.listener, binding.tag);
            }
        }
    }

    public void applyTheme(View view) {
        applyTheme(view, (ThemeListener) null, null);
    }

    public void applyTheme(View view, ThemeListener listener) {
        applyTheme(view, listener, null);
    }

    /**
     * Styles the view tree with the current theme and keeps it, with its listener, for the next
     * theme change. A tag given here stands for the view's own.
     */
    public void applyTheme(View view, ThemeListener listener, String tag) {
        if (view.getTag(R.id.theme_binding) == null) {
            views.add(new WeakReference<>(view));
        }
        view.setTag(R.id.theme_binding, new Binding(listener, tag));
        apply(view, getCurrentTheme(), listener, tag);
    }

    /**
     * Styles the view tree once with the given theme, for example to preview a theme.
     */
    public void applyTheme(View view, Theme theme, ThemeListener listener) {
        apply(view, theme, listener, null);
    }

    public void applyTheme(View view, Theme theme, ThemeListener listener, Object tag) {
        apply(view, theme, listener, tag);
    }

    private void apply(View view, Theme theme, ThemeListener listener, Object tag) {
        if (tag == null && view.getTag() instanceof String) {
            tag = view.getTag();
        }
        if (tag != null) {
            if (listener == null || !listener.applyTheme(theme, tag, view)) {
                factory.getListener().applyTheme(theme, tag, view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), theme, listener, null);
            }
        }
    }

    private static class Binding {
        final ThemeListener listener;
        final String tag;

        Binding(ThemeListener listener, String tag) {
            this.listener = listener;
            this.tag = tag;
        }
    }
}
