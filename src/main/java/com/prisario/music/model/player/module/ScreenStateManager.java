/*
 * Opens the lock-screen activity when the screen turns on. A singleton holds at most one screen-on
 * receiver, registered only while the lock-screen preference is enabled, plus a flag set from
 * outside that decides whether a screen-on starts LockActivity. init re-registers the receiver so
 * a preference change takes effect, then posts a SettingsChangedEvent through AudioController.
 */
package com.prisario.music.model.player.module;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.lib.music.model.event.SettingsChangedEvent;
import app.music.util.MusicPreferences;
import com.prisario.music.activity.LockActivity;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.AppHolder;
import com.lb.library.DeviceUtils;

public class ScreenStateManager {
    private static volatile ScreenStateManager instance;
    private ScreenOnReceiver screenReceiver;
    private boolean lockOnScreenOn = false;

    public static ScreenStateManager getInstance() {
        if (instance == null) {
            synchronized (ScreenStateManager.class) {
                if (instance == null) {
                    instance = new ScreenStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unregisters first because registerScreenReceiver skips when a receiver already exists.
     * Without that step, a disabled preference would leave the old receiver active. The event is
     * posted even when no application is available.
     */
    public void init() {
        Application context = AppHolder.getInstance().getApplication();
        if (context != null) {
            unregisterScreenReceiver(context);
            registerScreenReceiver(context);
        }
        AudioController.getInstance().notifyEffectChanged(new SettingsChangedEvent());
    }

    public void registerScreenReceiver(Context context) {
        // Listens for ACTION_SCREEN_ON only, and does nothing when the preference is off or a
        // receiver already exists.
        if (MusicPreferences.getInstance().isLockScreenEnabled() && screenReceiver == null) {
            screenReceiver = new ScreenOnReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, filter);
        }
    }

    public void setLockOnScreenOn(boolean lockOnScreenOn) {
        this.lockOnScreenOn = lockOnScreenOn;
    }

    /**
     * Does nothing when no receiver is registered.
     */
    public void unregisterScreenReceiver(Context context) {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    private final class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            Application appContext = AppHolder.getInstance().getApplication();
            if (appContext == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // On devices needing the refresh workaround, a running play service refreshes its
                // notification on every screen-on, before and regardless of the lock check.
                if (DeviceUtils.needsRefreshWorkaround() && MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(appContext, "ACTION_UPDATE_NOTIFICATION");
                }
                // The flag is set elsewhere when the screen goes off, so the lock screen opens
                // only when the flag is set at the moment the screen turns on.
                if (!ScreenStateManager.this.lockOnScreenOn) return;
                LockActivity.start(context);
            }
        }
    }
}
