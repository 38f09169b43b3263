/*
 * Brings the app to audio playback of "Alpine Lake" through the player's menu. It then builds
 * VideoPlayService by hand from the last start request the app sent, since the shadow application
 * only records started services. Notification buttons are pressed by passing each PendingIntent's
 * saved Intent to onStartCommand, with start ids counting up from 1. The tests read titles, play
 * state, the service's foreground notification and whether it stopped itself.
 */
package com.prisario.mediaplayer.service;

import static com.prisario.video.activity.VideoScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.VideoScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayServiceTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioController controller;
    private VideoPlayService service;
    private FolderVideoActivity folder;
    private VideoPlayActivity player;

    @Before
    public void setUp() throws Exception {
        VideoScreens.reset();
        VideoScreens.library(storage.getRoot());
        folder = VideoScreens.openFolder("Movies");
        player = VideoScreens.play(folder, "Alpine Lake");
        // While the player shows the video there is no notification: play as audio brings it.
        VideoScreens.tapInPlayerMenu(player, "Play as audio");
        controller = AudioController.getInstance();
        Intent request = lastRequest();
        service = Robolectric.buildService(VideoPlayService.class, request).create().get();
        // This is start id 1; later requests use 2 and 3.
        service.onStartCommand(request, 0, 1);
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    /**
     * The last command the application sent to the play service since the previous call.
     */
    private Intent lastRequest() {
        Intent last = null;
        Intent next;
        // getNextStartedService removes each recorded request, so this loop drains the queue,
        // keeps the latest request for VideoPlayService and ignores the rest. The next call
        // therefore sees only newer requests.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (VideoPlayService.class.getName().equals(next.getComponent().getClassName())) {
                last = next;
            }
        }
        if (last == null) {
            fail("the play service was sent nothing");
        }
        return last;
    }

    private void tapInNotification(android.app.PendingIntent button) {
        // A tap on a notification button would start the service with this Intent, so the Intent
        // goes straight to onStartCommand.
        service.onStartCommand(shadowOf(button).getSavedIntent(), 0, 2);
    }

    @Test
    public void playAsAudioClosesThePlayerAndTheFolderShowsTheAudioBar() {
        // Playing as audio closes the full-screen player while playback goes on, and the folder
        // screen shows the audio bar.
        assertTrue(player.isFinishing());
        assertTrue(controller.isPlaying());
        View bar = folder.findViewById(R.id.video_controller_container);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's text view breaks words with zero-width spaces.
        await(() -> "Alpine Lake".equals(((TextView) bar.findViewById(R.id.video_to_audio_title)).getText()
                .toString().replace("\u200B", "")));
    }

    @Test
    public void theNotificationShowsThePlayingVideoAndItsButtonsControlIt() {
        // The notification last passed to startForeground must carry the playing video as its
        // title.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Alpine Lake", notification.extras.getString(Notification.EXTRA_TITLE));
        // A fresh VideoNotifyMusicBinder supplies the PendingIntents for the next, play/pause and
        // stop buttons.
        VideoNotifyMusicBinder buttons = new VideoNotifyMusicBinder();

        tapInNotification(buttons.getNextIntent(app));
        // Next must move playback to "City Lights", and play/pause then pauses it.
        await(() -> controller.isPlaying() && "City Lights".equals(controller.getCurrentMediaItem().getTitle()));

        tapInNotification(buttons.getPlayPauseIntent(app));
        await(() -> !controller.isPlaying());
    }

    @Test
    public void theStopButtonEndsPlaybackAndTheService() {
        tapInNotification(new VideoNotifyMusicBinder().getStopIntent(app));
        await(() -> !controller.isPlaying());
        VideoScreens.settle();

        // After stop, the app must have sent the service a new request, or lastRequest fails;
        // handling that request must make the service stop itself.
        service.onStartCommand(lastRequest(), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
