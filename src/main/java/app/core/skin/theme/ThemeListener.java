package app.core.skin.theme;

import android.view.View;

/**
 * Styles one tagged view with a theme.
 */
public interface ThemeListener {

    /**
     * @return true when the view was styled, so no other listener needs to look at it
     */
    boolean applyTheme(Theme theme, Object tag, View view);
}
