package app.core.skin.theme;

/**
 * Makes and keeps the app's current theme, and the listener that styles views with it.
 */
public interface ThemeFactory {

    Theme getTheme();

    void setTheme(Theme theme);

    ThemeListener getListener();
}
