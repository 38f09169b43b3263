package com.prisario.mediaplayer.player.module;

import android.content.Context;

/**
 * Hooks the player library leaves to the app, each implemented by a class of the app's reflect
 * package.
 */
public class PlayerHooks {

    private PlayerHooks() {
    }

    /**
     * Opens the lock-screen activity while the player plays.
     */
    public interface LockActivityOpener {
        void openLockActivity(Context context);
    }
}
