package com.prisario.music.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.lb.library.ScreenUtils;
import com.prisario.music.model.player.module.AudioController;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;

/**
 * Base of the app's dialogs: a DialogFragment without a title whose content comes from
 * {@link #createContentView} (or an onCreateView override), styled with the current theme with the
 * dialog as the ThemeListener, and sized and dimmed by the getDialog* hooks. While it lives it
 * hears the music AudioController (the {@link MusicEventListener} callbacks).
 */
public abstract class BaseDialogFragment extends DialogFragment implements ThemeListener, MusicEventListener {

    protected BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    /**
     * The dialog's content view.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager.getInstance().applyTheme(view, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(getBackgroundDrawable());
        window.setDimAmount(getDimAmount());
        int softInputMode = getDialogStyle();
        if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            window.setSoftInputMode(softInputMode);
        }
        updateWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowSize(newConfig);
    }

    private void updateWindowSize(Configuration configuration) {
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null && activity != null) {
            window.setLayout(getDialogWidth(configuration), getDialogHeight(configuration));
        }
    }

    /**
     * The dialog's width: 90% of the screen width in portrait, 60% in landscape.
     */
    protected int getDialogWidth(Configuration configuration) {
        float percent = ScreenUtils.isLandscape(configuration) ? 0.6f : 0.9f;
        return ScreenUtils.getScreenWidthPercentForConfig(activity, configuration, percent);
    }

    /**
     * The dialog's height; by default as tall as its content.
     */
    protected int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The dialog window's soft input mode (WindowManager.LayoutParams.SOFT_INPUT_* flags); 0 keeps
     * the window's own.
     */
    protected int getDialogStyle() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /**
     * The window's background: the theme's popup panel.
     */
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getPopupBackground();
    }

    /**
     * How much the screen behind the dialog is dimmed, 0 to 1.
     */
    protected float getDimAmount() {
        return 0.6f;
    }

    /**
     * Styles the whole dialog with the theme; called on every theme change while it shows.
     */
    public void applyTheme(Theme theme) {
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(getBackgroundDrawable());
        }
        View view = getView();
        if (view != null) {
            ThemeManager.getInstance().applyTheme(view, this);
        }
    }

    /**
     * Styles one tagged view; false leaves it to the theme's own styling.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (getView() != null) {
            applyTheme(theme);
        }
    }
}
