/*
 * Sends media-button key events to MediaButtonReceiver through explicit broadcasts and checks what
 * they do to a three-song queue already playing "Song 1". Play/pause toggles playback and must
 * resume with the same MediaPlayer and position, and next and previous change songs. Key-ups,
 * repeated key-downs and any key while the headset-control preference is false must leave playback
 * untouched. No service is created here, so the receiver acts on the controller without one.
 */
package com.prisario.music.service;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.awaitPlaying;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import app.music.util.MusicPreferences;
import app.player.mode.PlayMode;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;

    @After
    public void tearDown() throws Exception {
        PlaybackFixture.tearDown();
    }

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        List<Music> songs = PlaybackFixture.songs(folder.getRoot(), 3);
        controller = PlaybackFixture.readyController();
        controller.setAudioMode(PlayMode.create(1, 2));
        controller.setMusicQueue(songs, 0);
        awaitPlaying(controller, "Song 1");
    }

    private static void press(KeyEvent event) {
        // setClass makes the intent explicit so it reaches MediaButtonReceiver; the key event
        // travels as EXTRA_KEY_EVENT.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setClass(RuntimeEnvironment.getApplication(), MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, event);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    private static KeyEvent down(int keyCode) {
        // This constructor gives a repeat count of 0, the first press of a key.
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    private static ShadowMediaPlayer.State playerState() {
        return shadowOf(PlaybackFixture.lastPlayer()).getState();
    }

    @Test
    public void playPauseKeyPausesAndPlaysOnFromTheSamePlace() {
        // Thirty seconds of looper time move the player to at least 30000 ms before pausing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        MediaPlayer player = PlaybackFixture.lastPlayer();

        press(down(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        await(() -> !controller.isPlaying() && playerState() == ShadowMediaPlayer.State.PAUSED);

        press(down(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        awaitPlaying(controller, "Song 1");
        assertTrue(controller.isPlaying());
        // The same MediaPlayer object at 30000 ms or later means play resumed instead of reopening
        // the song from the start.
        assertSame(player, PlaybackFixture.lastPlayer());
        assertTrue(player.getCurrentPosition() >= 30_000);
    }

    @Test
    public void onlyTheFirstPressOfAKeyActs() {
        press(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The fifth argument is the repeat count; 1 marks a held key rather than its first press,
        // so neither this event nor the key-up may pause.
        press(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1));

        assertTrue(controller.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }

    @Test
    public void nextAndPreviousKeysChangeTheSong() {
        press(down(KeyEvent.KEYCODE_MEDIA_NEXT));
        awaitPlaying(controller, "Song 2");
        press(down(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        awaitPlaying(controller, "Song 1");
    }

    @Test
    public void keysAreIgnoredWhileHeadsetControlIsOff() {
        // With headset control switched off, neither key below may pause playback or change the
        // song.
        MusicPreferences.getInstance().putBoolean("preference_headset_control_allow", false);

        press(down(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        press(down(KeyEvent.KEYCODE_MEDIA_NEXT));

        assertTrue(controller.isPlaying());
        assertEquals("Song 1", controller.getCurrentMusic().getTitle());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }
}
