/*
 * Process-wide switch that decides when the desktop-lyrics overlay is shown, and tells listeners
 * and the playback notification about changes. The overlay shows only while both enabled (the
 * saved setting) and foreground (passed in through setForeground) are true, and updateController
 * shows or hides the single DeskLrcController to match. The lock state lives in MusicPreferences
 * and is changed from the overlay's lock button or by a DeskLrcLockToggleEvent on the event bus.
 */
package com.prisario.music.model.lrc.desk;

import android.content.res.Configuration;

import com.prisario.music.service.MusicPlayService;

import app.music.util.MusicPreferences;

import com.lb.library.AppHolder;
import com.squareup.otto.Subscribe;

import bus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DeskLrcManager {
    /**
     * Volatile together with the double-checked lock in getInstance, so only one instance is
     * created even if two threads request it first at the same time.
     */
    private static volatile DeskLrcManager instance;
    private final DeskLrcController controller;
    private boolean enabled;
    /**
     * Starts false, so nothing shows until setForeground(true) is called.
     */
    private boolean foreground;
    private final List<DeskLrcStateListener> listeners = new ArrayList<>();

    private DeskLrcManager() {
        controller = new DeskLrcController();
        enabled = MusicPreferences.getInstance().isShowDesktopLyrics();
        // Registered once, in the constructor, so the bus can deliver DeskLrcLockToggleEvent to
        // onLockToggle.
        EventBus.getDefault().register(this);
    }

    public static DeskLrcManager getInstance() {
        if (instance == null) {
            synchronized (DeskLrcManager.class) {
                if (instance == null) {
                    instance = new DeskLrcManager();
                }
            }
        }
        return instance;
    }


    public void addListener(DeskLrcStateListener listener) {
        // A listener added twice is still notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeskLrcStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyEnabledChanged(boolean enabled) {
        for (DeskLrcStateListener listener : listeners) {
            if (listener != null) {
                listener.onEnabledChanged(enabled);
            }
        }
    }

    private void notifyVisibilityChanged(boolean visible) {
        for (DeskLrcStateListener listener : listeners) {
            if (listener != null) {
                listener.onVisibilityChanged(visible);
            }
        }
    }

    private void updateController() {
        boolean show = enabled && foreground;
        if (show) {
            if (!controller.isShowing()) {
                controller.show(AppHolder.getInstance().getContext());
            }
        } else {
            if (controller.isShowing()) {
                controller.hide();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (controller.isShowing()) {
            controller.onConfigurationChanged(newConfig);
        }
    }

    public void setDeskLrcEnabled(boolean enabled) {
        this.enabled = enabled;
        // The window is updated first, then listeners are told, then the setting is saved.
        updateController();
        notifyEnabledChanged(enabled);
        MusicPreferences.getInstance().setShowDesktopLyrics(enabled);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppHolder.getInstance().getContext(), "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        updateController();
    }

    /**
     * The parameter is the lock state: true locks the overlay, shows a toast and hides its
     * controls, and listeners receive the same value as visible. With no overlay showing, only the
     * saved state and the listeners change.
     */
    public void setVisible(boolean lock) {
        if (controller.isShowing()) {
            controller.setLocked(lock, true);
            if (lock) {
                controller.setControlsVisible(false);
            }
        }
        notifyVisibilityChanged(lock);
        MusicPreferences.getInstance().setDeskLrcLock(lock);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppHolder.getInstance().getContext(), "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public void toggle() {
        // Flips the saved lock flag rather than the window's flags, so it also works while the
        // overlay is hidden.
        setVisible(!MusicPreferences.getInstance().isDeskLrcLock());
    }

    /**
     * The notification's desk-lyrics button (sent by MusicPlayService).
     */
    @Subscribe
    public void onLockToggle(DeskLrcLockToggleEvent event) {
        toggle();
    }

    public interface DeskLrcStateListener {

        void onVisibilityChanged(boolean visible);

        void onEnabledChanged(boolean enabled);
    }
}
