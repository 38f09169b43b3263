/*
 * Satisfies the lock-activity opener hook with an empty method, so calling it opens nothing.
 */
package com.prisario.mediaplayer.reflect;

import android.content.Context;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.player.module.PlayerHooks;

@Keep
public class VideoLockOpener implements PlayerHooks.LockActivityOpener {

    @Override

    public void openLockActivity(Context context) {

    }
}
