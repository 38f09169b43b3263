/*
 * Robolectric tests of the lock screen. Each test starts with three songs queued, the first
 * playing, and the play service started from the intent the controller sent. The lock screen
 * setting is also switched on through the settings screen, with overlay permission granted. A
 * screen-off then screen-on broadcast pair is the trigger, and the tests build the lock screen
 * from the intent it started. They check that it shows the song and that its buttons drive the
 * controller, and that nothing opens once music is paused or the screen is turned off from its
 * menu.
 */
package com.prisario.music.activity;

import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.awaitPlaying;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackFixture;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.music.util.MusicPreferences;
import app.player.mode.PlayMode;
import app.video.util.FloatWindowPermission;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    /**
     * Holds the song files that PlaybackFixture.songs creates; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private AudioController controller;
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        List<Music> songs = PlaybackFixture.songs(folder.getRoot(), 3);
        controller = PlaybackFixture.readyController();
        controller.setAudioMode(PlayMode.create(1, 2));
        controller.setMusicQueue(songs, 0);
        awaitPlaying(controller, "Song 1");
        // The service is built from the intent the controller last asked to start, so it serves
        // the controller that is already playing; it is then created and given a single start
        // command.
        service = Robolectric.buildService(MusicPlayService.class, PlaybackFixture.lastStartedService())
                .create().startCommand(0, 1);
        settle();
        // From Android 10 on, the lock screen starts switched off: the user turns it on in the
        // settings, allowing the floating window on the system screen this opens.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // Overlay drawing is still denied here, so the click shows the permission dialog rather
        // than turning the setting on.
        settings.get().findViewById(R.id.preference_lock_screen).performClick();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LibraryScreens.findText(ask, settings.get().getString(R.string.permission_open)).performClick();
        // Pressing the dialog's open button alone leaves the setting off while the permission is
        // missing.
        assertFalse(MusicPreferences.getInstance().isLockScreenEnabled());
        ShadowSettings.setCanDrawOverlays(true);
        // Cycling the settings screen back to resume makes it read the now granted permission,
        // which is what flips the setting on.
        settings.pause().stop().restart().start().resume();
        assertTrue(MusicPreferences.getInstance().isLockScreenEnabled());
        settle();
        // Clears the screens started during set-up, so the next started activity that
        // screenOffAndOn reads can only come from its broadcasts.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed only while it still reports running.
        if (MusicPlayService.isRunning()) {
            service.destroy();
        }
        PlaybackFixture.tearDown();
        // The overlay permission is kept in a static field that outlives the test, so it is set
        // back to denied for the next test.
        ReflectionHelpers.setStaticField(FloatWindowPermission.class, "overlayAllowed", false);
    }

    /**
     * The screen goes off and on again; returns the screen this opened, or null.
     */
    private Intent screenOffAndOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Each broadcast is followed by settle so its receivers and their posts run before the
        // next step.
        settle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(LockActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private LockActivity openLockScreen() {
        Intent opened = screenOffAndOn();
        assertNotNull(opened);
        assertEquals(LockActivity.class.getName(), opened.getComponent().getClassName());
        // The lock screen is built with the started intent so it gets the same intent the app
        // sent.
        return Robolectric.buildActivity(LockActivity.class, opened).setup().get();
    }

    @Test
    public void theScreenTurnedOnAfterItWentOffWhilePlayingOpensTheLockScreenWithTheSongAndItsButtons() {
        LockActivity lock = openLockScreen();
        assertEquals("Song 1", text(lock, R.id.lock_play_title));
        assertEquals("Artist 1", text(lock, R.id.lock_play_artist));
        // A selected play/pause button is how the lock screen shows that music is playing.
        assertTrue(lock.findViewById(R.id.control_play_pause).isSelected());

        lock.findViewById(R.id.control_next).performClick();
        awaitPlaying(controller, "Song 2");
        assertEquals("Song 2", text(lock, R.id.lock_play_title));
        lock.findViewById(R.id.control_play_pause).performClick();
        await(() -> !controller.isPlaying());
        settle();
        assertFalse(lock.findViewById(R.id.control_play_pause).isSelected());

        // The same off/on cycle that opened the lock screen opens nothing once the controller is
        // paused.
        assertNull("paused music opens no lock screen", screenOffAndOn());
    }

    @Test
    public void turningTheLockScreenOffFromItsMenuClosesItAndKeepsItClosed() {
        LockActivity lock = openLockScreen();

        lock.findViewById(R.id.lock_more).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LibraryScreens.findText(dialog, lock.getString(R.string.turn_off)).performClick();

        // Turning off from the menu both finishes this screen and clears the stored setting, so
        // the later off/on cycle opens nothing.
        assertTrue(lock.isFinishing());
        assertFalse(MusicPreferences.getInstance().isLockScreenEnabled());
        assertNull(screenOffAndOn());
    }
}
