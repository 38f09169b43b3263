/*
 * Drives MusicPlayService under Robolectric the way the system would. setUp starts three songs
 * playing through AudioController, then builds the service from the start intent the app issued.
 * Notification buttons are pressed by sending their PendingIntents, and deliverStarts feeds every
 * service start the app then asks for into the same ServiceController. Tests read the shadow's
 * last foreground notification and the last shadow MediaPlayer's state to see what a press did.
 * startId is shared by all deliveries, so each start command gets a new, higher id.
 */
package com.prisario.music.service;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.awaitPlaying;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackFixture;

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

import app.database2.DatabaseManager;
import app.music.util.MusicPreferences;
import app.player.mode.PlayMode;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;
    private ServiceController<MusicPlayService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else touches the player, so the controller built below starts from
        // the fixture's reset state.
        PlaybackFixture.resetSingletons();
        List<Music> songs = PlaybackFixture.songs(folder.getRoot(), 3);
        controller = PlaybackFixture.readyController();
        controller.setAudioMode(PlayMode.create(1, 2));
        controller.setMusicQueue(songs, 0);
        // The service is built only once Song 1 plays, because it is created from the start the
        // app issues for playback. The assertNotNull fails the setup if no start was asked for.
        awaitPlaying(controller, "Song 1");
        Intent started = PlaybackFixture.lastStartedService();
        assertNotNull(started);
        // startId is pre-incremented here and at every later delivery, so the first start gets 1
        // and each one after it a higher id.
        service = Robolectric.buildService(MusicPlayService.class, started).create().startCommand(0, ++startId);
        settle();
    }

    @After
    public void tearDown() throws Exception {
        // Guarded because the close test already destroys the service itself.
        if (MusicPlayService.isRunning()) {
            service.destroy();
        }
        PlaybackFixture.tearDown();
    }

    /**
     * Hands every start the app asked for to the service, as the system would, until none is left.
     */
    private void deliverStarts() {
        List<String> actions;
        // Loops because handling one start can make the service or player ask for more. It ends on
        // the first pass where settling records no new actions, so no test step leaves a start
        // undelivered.
        do {
            settle();
            actions = PlaybackFixture.startedActions();
            for (String action : actions) {
                // Each action is wrapped in a new explicit intent to MusicPlayService, so only the
                // action string of the recorded start is carried over, not its extras.
                service.withIntent(new Intent(RuntimeEnvironment.getApplication(), MusicPlayService.class)
                        .setAction(action)).startCommand(0, ++startId);
            }
        } while (!actions.isEmpty());
    }

    private Notification notification() {
        // The notification most recently passed to startForeground, so it reflects the last update
        // the service made.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private void tap(PendingIntent intent) throws Exception {
        // Sending the PendingIntent only records a start request; deliverStarts then hands it to
        // the service.
        intent.send();
        deliverStarts();
    }

    private static ShadowMediaPlayer.State playerState() {
        return shadowOf(PlaybackFixture.lastPlayer()).getState();
    }

    @Test
    public void playingRunsTheServiceWithTheSongInItsNotification() {
        assertTrue(MusicPlayService.isRunning());
        Notification notification = notification();
        assertEquals("Song 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Action 2 is the play/pause button: it reads PAUSE while a song plays and PLAY once
        // paused, as the next test shows.
        assertEquals("PAUSE", notification.actions[2].title.toString());
        assertEquals(R.drawable.notify_small_icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void theNotificationButtonsPauseAndSkip() throws Exception {
        tap(notification().actions[2].actionIntent);
        // Waits on the shadow player, then delivers again so the notification has been rebuilt
        // before its button title is read.
        await(() -> playerState() == ShadowMediaPlayer.State.PAUSED);
        deliverStarts();
        assertFalse(controller.isPlaying());
        assertEquals("PLAY", notification().actions[2].title.toString());

        // Action 3 skips to the next song in the queue.
        tap(notification().actions[3].actionIntent);
        awaitPlaying(controller, "Song 2");
        deliverStarts();
        assertEquals("Song 2", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aTappedRowOfTheListWidgetPlaysThatSongAndATapOnThePlayingOnePauses() {
        // EXTRA_ACTION_DATA holds the zero-based queue position, so 2 selects the third song.
        Intent row = new Intent(RuntimeEnvironment.getApplication(), MusicPlayService.class)
                .setAction(MusicPlayService.ACTION_PLAY_POSITION)
                .putExtra(MusicPlayService.EXTRA_ACTION_DATA, 2);
        service.withIntent(row).startCommand(0, ++startId);
        awaitPlaying(controller, "Song 3");

        // The same intent now hits the song already playing, which pauses it instead of restarting
        // it; the title stays Song 3.
        service.withIntent(row).startCommand(0, ++startId);
        await(() -> playerState() == ShadowMediaPlayer.State.PAUSED);
        assertEquals("Song 3", controller.getCurrentMusic().getTitle());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void theFavouriteButtonAddsTheSongToTheFavourites() throws Exception {
        // The queue's songs are stored first so the favourite button has database rows to mark.
        DatabaseManager.getInstance().insertMusics(controller.getMusicList(false));

        tap(notification().actions[0].actionIntent);
        assertTrue(controller.getCurrentMusic().isFavorite());
        assertEquals("FAVORITE", notification().actions[0].title.toString());
        // The favourite is checked in the database as well as on the in-memory song.
        assertTrue(DatabaseManager.getInstance().getMusics(new MusicSet(1)).contains(new Music(1)));
    }

    @Test
    public void theCloseButtonStopsTheMusicAndTheServiceLeaves() throws Exception {
        // Action 4 is the close button.
        tap(notification().actions[4].actionIntent);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        // Closing leaves the player paused, and the service leaves the foreground and stops
        // itself.
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        service.destroy();
        assertFalse(MusicPlayService.isRunning());
        // After destroy, settling must record no further starts, so nothing asks for the service
        // again.
        settle();
        assertTrue(PlaybackFixture.startedActions().isEmpty());
    }

    @Test
    public void theOldStyleNotificationShowsTheSongAndItsButtonsWork() throws Exception {
        // The preference is written before ACTION_NOTIFICATION_STYLE is sent, so the service
        // rebuilds its notification in the old style.
        MusicPreferences.getInstance().putBoolean("old_notification", true);
        MusicPlayService.sendAction(RuntimeEnvironment.getApplication(), MusicPlayService.ACTION_NOTIFICATION_STYLE);
        deliverStarts();

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The big RemoteViews are inflated into a throwaway parent so their text views and buttons
        // can be read and clicked.
        View big = notification().bigContentView.apply(RuntimeEnvironment.getApplication(), parent);
        assertEquals("Song 1", ((TextView) big.findViewById(R.id.notify_text)).getText().toString());
        assertEquals("Artist 1", ((TextView) big.findViewById(R.id.notify_msg)).getText().toString());

        // Clicking the inflated next button fires its PendingIntent, which deliverStarts then
        // hands to the service.
        big.findViewById(R.id.notify_next).performClick();
        deliverStarts();
        awaitPlaying(controller, "Song 2");
    }
}
