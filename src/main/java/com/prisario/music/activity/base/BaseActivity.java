package com.prisario.music.activity.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.MainHandler;
import com.lb.library.StatusBarUtils;
import com.lb.library.handler.TaskExecutor;
import com.prisario.music.model.player.module.AudioController;

import java.util.ArrayList;
import java.util.List;

import app.core.skin.theme.Theme;
import app.dialog.AlbumArtworkDialog;
import app.music.util.RingtoneHelper;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;
import bus.EventBus;

/**
 * Base of the app's screens. onCreate runs the hooks in this order: {@link #initData} (true
 * finishes the screen before any layout is set), the window flags ({@link #keepScreenOn},
 * {@link #hasStatusBar}), the layout {@link #getLayoutId}, {@link #initView}, then
 * {@link #applyTheme(Theme)} with the current theme. While it lives, the screen hears the music
 * AudioController (the {@link MusicEventListener} callbacks; a theme change styles it again) and
 * the event bus (its own {@code @Subscribe} methods).
 */
public abstract class BaseActivity extends AppCompatActivity implements MusicEventListener, ThemeListener {

    private View rootView;
    private boolean listening;
    /**
     * Counts the async loads, so only the result of the newest one is handed over.
     */
    private int loadSequence;
    private Object lastLoadedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initData(savedInstanceState)) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        applyWindowFlags(getWindow());
        ViewGroup content = findViewById(android.R.id.content);
        rootView = getLayoutInflater().inflate(getLayoutId(), content, false);
        setContentView(rootView);
        initView(rootView, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        listening = true;
    }

    @Override
    protected void onDestroy() {
        if (listening) {
            listening = false;
            AudioController.getInstance().removeListener(this);
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The picture picked from the gallery for the artwork dialog, and the return from the
     * write-settings screen a ringtone request waits for, come back to whichever screen opened them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AlbumArtworkDialog.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 19263) {
            RingtoneHelper.handleWriteSettingsResult();
        }
    }

    private void applyWindowFlags(Window window) {
        if (keepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (hasStatusBar()) {
            // The content is laid out under a transparent status bar; the screens size their
            // status_bar_space view to fill that strip.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * The screen's layout, set as its content in onCreate.
     */
    protected abstract int getLayoutId();

    /**
     * Runs first in onCreate, before the layout is set: reads the intent and the saved state.
     *
     * @return true when the screen can't work (for example a missing extra); it then finishes
     * without setting its layout
     */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Finds and sets up the views of the layout just set.
     */
    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    /**
     * Whether the window keeps the screen on while the screen shows.
     */
    protected boolean keepScreenOn() {
        return false;
    }

    /**
     * True (the default) lays the content out under a transparent status bar; a screen returning
     * false sets its window up itself.
     */
    protected boolean hasStatusBar() {
        return true;
    }

    /**
     * Styles the whole screen with the theme; called after initView and on every theme change.
     */
    public void applyTheme(Theme theme) {
        if (hasStatusBar()) {
            StatusBarUtils.setLightStatusBar(this, theme.isLightTheme());
        }
        View root = rootView != null ? rootView : findViewById(android.R.id.content);
        if (root != null) {
            ThemeManager.getInstance().applyTheme(root, this);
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
        if (rootView != null && !isDestroyed()) {
            applyTheme(theme);
        }
    }

    /**
     * The screen's load; by default an async load through {@link #loadDataAsync()}.
     */
    public void loadData() {
        loadDataAsync();
    }

    /**
     * Runs {@link #loadData(Object)} on a background thread, then hands its result to
     * {@link #onDataLoaded} on the main thread, unless the screen is destroyed by then or a newer
     * load has started.
     */
    protected void loadDataAsync() {
        final int sequence = ++loadSequence;
        final Object lastData = lastLoadedData;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadData(lastData);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (sequence != loadSequence || isDestroyed()) {
                            return;
                        }
                        lastLoadedData = data;
                        onDataLoaded(lastData, data);
                    }
                });
            }
        });
    }

    /**
     * Loads the screen's data; runs on a background thread.
     *
     * @param lastData what the previous load returned, null on the first load
     */
    protected Object loadData(Object lastData) {
        return null;
    }

    /**
     * Shows the data that {@link #loadData(Object)} returned; runs on the main thread.
     */
    protected void onDataLoaded(Object lastData, Object data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty() && !granted.isEmpty()) {
            handlePermissionResult(requestCode, granted);
        } else {
            onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * Every permission of the request was granted.
     */
    public void handlePermissionResult(int requestCode, List<String> granted) {
    }

    /**
     * Some permissions of the request were denied.
     */
    public void onPermissionsDenied(int requestCode, List<String> denied) {
    }

    /**
     * A fragment of the screen has shown its content.
     */
    public void onFragmentReady() {
    }

    /**
     * The play mode stopped applying (the queue was reordered by hand); by default the screen
     * shows the play mode again.
     */
    public void onAudioModeInactive() {
        onPlayModeChanged();
    }

    /**
     * Rebuilds the screen's menu.
     */
    public void refreshMenu() {
        invalidateOptionsMenu();
    }
}
