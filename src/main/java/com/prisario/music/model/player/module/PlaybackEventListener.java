package com.prisario.music.model.player.module;

import app.audio.effects.AudioSessionManager;
import app.music.sync.MusicScanManager;
import app.music.util.MusicPreferences;
import com.prisario.music.model.lrc.desk.DeskLrcManager;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.AppHolder;

/**
 * Joins the app-wide parts of playback to the life of the app: the media button, the shake
 * detector, the headset and Bluetooth listener, the library observer and the lock-screen receiver
 * run from the first screen or play service to the last; the desk lyrics show while the app is in
 * the background; the lock screen opens on screen-on when music was playing as the screen went
 * off. Registered once at application start, as a LifecycleListener and as an EventListener.
 */
public class PlaybackEventListener implements AppHolder.LifecycleListener, AppHolder.EventListener {

    /**
     * AppHolder.Event type of screen changes; the value is 1 for on and 0 for off.
     */
    private static final int EVENT_SCREEN = 2;

    private int lastHeadsetCount;

    @Override
    public void onEvent(AppHolder.Event event) {
        if (event.getType() == EVENT_SCREEN && event.getValue() == 0) {
            ScreenStateManager.getInstance().setLockOnScreenOn(AudioController.getInstance().isPlaying());
        }
    }

    @Override
    public void onLifecycleEvent(AppHolder.LifecycleEvent event) {

        switch (event.getType()) {
            case 1:
            case 6:
            case 7:
            case 8: {
                // A running MusicPlayService counts as one more user besides the live activities.
                int headsetCount = event.getCreatedCount() + (MusicPlayService.isRunning() ? 1 : 0);
                // acquire shared resources for the first user, release them after the last one
                if (lastHeadsetCount == 0 && headsetCount == 1) {
                    AudioFocusHelper.getInstance().registerMediaButton();
                    ShakeDetector.getInstance().setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());
                    HeadsetPlugController.getInstance().start();
                    MusicScanManager.getInstance().startObserving(AppHolder.getInstance().getApplication());
                    ScreenStateManager.getInstance().init();
                } else if (lastHeadsetCount == 1 && headsetCount == 0) {
                    ShakeDetector.getInstance().setEnabled(false);
                    HeadsetPlugController.getInstance().stop();
                    AudioFocusHelper.getInstance().unregisterMediaButton();
                    AudioFocusHelper.getInstance().abandonFocus();
                    MusicScanManager.getInstance().stopObserving(AppHolder.getInstance().getApplication());
                    ScreenStateManager.getInstance().unregisterScreenReceiver(AppHolder.getInstance().getApplication());
                    AudioSessionManager.getInstance().release();
                    SleepTimer.getInstance().cancelTimer();
                }
                // Kept so the next event can detect the 0→1 and 1→0 transitions.
                lastHeadsetCount = headsetCount;
                break;
            }
            case 5: {
                // When no activity is in the foreground and the service runs, the current track id
                // and position are saved to preferences.
                if (event.getForegroundCount() == 0 && MusicPlayService.isRunning()) {
                    MusicPreferences.getInstance().setMusicProgress(AudioController.getInstance().getCurrentMusic().getId(), AudioController.getInstance().getCurrentPosition());
                }
                // Desk lyrics are marked foreground only when activities exist but none is in the
                // foreground.
                DeskLrcManager.getInstance().setForeground(event.getForegroundCount() < 1 && event.getCreatedCount() > 0);
                return;
            }
        }
        DeskLrcManager.getInstance().setForeground(event.getForegroundCount() < 1 && event.getCreatedCount() > 0);
    }
}
