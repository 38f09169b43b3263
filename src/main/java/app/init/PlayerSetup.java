/*
 * Keeps an empty application-create hook; release shuts down the audio player first, then cancels
 * the sleep timer.
 */
package app.init;

import android.app.Application;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.SleepTimer;
import com.lb.library.AppHolder;

public class PlayerSetup implements AppHolder.ApplicationListener {

    @Override
    public void onCreate(Application context) {}

    public void release() {
        AudioController.getInstance().exitPlayer();
        SleepTimer.getInstance().cancel();
    }
}
