/*
 * Checks, through broadcasts, how playback reacts to a wired headset and to a Bluetooth A2DP
 * device coming and going. Each test starts with a two-song queue already playing "Song 1" and a
 * created MusicPlayService. Broadcasts go through the application and then settle, so receivers
 * and the player's threads have acted before any assertion. Pausing is judged on both the
 * controller's flag and the MediaPlayer's shadow state, so a paused controller with a
 * still-running player fails.
 */
package com.prisario.music.model.player.module;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.awaitPlaying;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import app.music.util.MusicPreferences;

@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        List<Music> songs = PlaybackFixture.songs(folder.getRoot(), 2);
        controller = PlaybackFixture.readyController();
        controller.setMusicQueue(songs, 0);
        awaitPlaying(controller, "Song 1");
        // The service is built only after playback has started; the first test expects the plug
        // controller to be started once this has run.
        service = Robolectric.buildService(MusicPlayService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // The last test already destroys the service, so a second destroy is skipped when the
        // service is no longer running.
        if (MusicPlayService.isRunning()) {
            service.destroy();
        }
        PlaybackFixture.tearDown();
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    private static void headset(boolean plugged) {
        // The extra "state" is 1 for plugged in and 0 for pulled out.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
    }

    private static ShadowMediaPlayer.State playerState() {
        return shadowOf(PlaybackFixture.lastPlayer()).getState();
    }

    private void awaitPaused() {
        await(() -> !controller.isPlaying() && playerState() == ShadowMediaPlayer.State.PAUSED);
    }

    @Test
    public void pullingOutTheHeadsetPausesTheMusic() {
        assertTrue(HeadsetPlugController.getInstance().isStarted());

        headset(false);
        awaitPaused();
    }

    @Test
    public void pluggingInPlaysOnlyWhenTheSettingAsksForIt() {
        headset(false);
        awaitPaused();

        // With the preference left as reset, plugging back in must leave both the controller and
        // the MediaPlayer paused.
        headset(true);
        assertFalse(controller.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());

        // Once the preference is set true, the same plug-in broadcast must resume "Song 1".
        MusicPreferences.getInstance().putBoolean("preference_headset_in_play", true);
        headset(true);
        awaitPlaying(controller, "Song 1");
    }

    @Test
    public void aBluetoothDeviceDroppingOutPausesTheMusic() {
        // A change from disconnected to disconnected is no real drop, so the music must keep
        // playing.
        broadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertTrue(controller.isPlaying());

        // Only a change from connected to disconnected should pause.
        broadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTED));
        awaitPaused();
    }

    @Test
    public void theHeadsetIsNoLongerFollowedOnceTheServiceHasGone() {
        // Destroying the service stops the plug controller, so a later unplug broadcast must leave
        // the player in STARTED.
        service.destroy();
        assertFalse(HeadsetPlugController.getInstance().isStarted());

        headset(false);
        assertTrue(controller.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }
}
