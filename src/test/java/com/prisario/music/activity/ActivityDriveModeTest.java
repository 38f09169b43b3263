/*
 * Exercises drive mode from two sides. The sidebar entry routes through a reminder screen until
 * the warning is confirmed once, and the drive screen mirrors and controls the process-wide
 * AudioController. Robolectric only records started intents, so each step reads the next intent
 * from the launching activity and builds the target screen by hand.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.music.util.MusicPreferences;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityDriveModeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
    }

    /**
     * Returns the class name of the activity the screen asked to start, or null when it started
     * none. getNextStartedActivity removes the intent it returns, so a second call sees only a
     * later start.
     */
    private static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Assumes the id names a TextView; any other view type makes the cast throw.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theFirstVisitsWarnUntilConfirmedThenTheSidebarOpensDriveModeStraight() throws Exception {
        MainActivity main = LibraryScreens.startFromLauncher();

        // First visit: with the warning not yet confirmed, the sidebar opens the reminder screen
        // instead of drive mode.
        main.findViewById(R.id.slidingmenu_drive).performClick();
        assertEquals(ActivityDriveRemind.class.getName(), nextScreen(main));
        // The reminder is built without the recorded intent; that intent was only used for its
        // class name.
        ActivityDriveRemind warning = Robolectric.buildActivity(ActivityDriveRemind.class).setup().get();
        warning.findViewById(R.id.drive_warning_cancel).performClick();
        assertTrue(warning.isFinishing());
        // Cancel finishes the reminder without starting anything and leaves the warning on, so the
        // next sidebar click must warn again.
        assertEquals(null, nextScreen(warning));

        main.findViewById(R.id.slidingmenu_drive).performClick();
        assertEquals(ActivityDriveRemind.class.getName(), nextScreen(main));
        warning = Robolectric.buildActivity(ActivityDriveRemind.class).setup().get();
        warning.findViewById(R.id.drive_warning_confirm).performClick();
        assertTrue(warning.isFinishing());
        assertEquals(ActivityDriveMode.class.getName(), nextScreen(warning));
        // Confirming both opens drive mode and clears the warning preference, which is why the
        // third click goes to drive mode directly.
        assertFalse(MusicPreferences.getInstance().isDriveWarning());

        main.findViewById(R.id.slidingmenu_drive).performClick();
        assertEquals(ActivityDriveMode.class.getName(), nextScreen(main));
    }

    @Test
    public void driveModeShowsThePlayingSongAndItsButtonsReachThePlayer() {
        // Playback starts from the first song, and the drive screen is opened only once the
        // controller reports Blue Morning playing.
        controller.setMusicQueue(songs, 0);
        await(() -> controller.isPlaying() && "Blue Morning".equals(controller.getCurrentMusic().getTitle()));
        ActivityDriveMode drive = Robolectric.buildActivity(ActivityDriveMode.class).setup().get();
        assertEquals("Blue Morning", text(drive, R.id.drive_mode_title));
        assertEquals("Nora Vale", text(drive, R.id.drive_mode_artist));
        // 3:20 is the first library song's length as the drive screen formats its total time.
        assertEquals("3:20", text(drive, R.id.drive_mode_total_time));
        // The play/pause button's selected state stands for playing; after the pause click below
        // it must turn unselected together with the controller.
        assertTrue(drive.findViewById(R.id.drive_mode_play_pause).isSelected());

        drive.findViewById(R.id.drive_mode_next).performClick();
        await(() -> "Copper Sky".equals(text(drive, R.id.drive_mode_title)));
        drive.findViewById(R.id.drive_mode_favorite).performClick();
        // Both the controller's current song and the favourite button must change, so the click
        // reached the player's song and the view followed it.
        await(() -> controller.getCurrentMusic().isFavorite() && drive.findViewById(R.id.drive_mode_favorite).isSelected());
        drive.findViewById(R.id.drive_mode_play_pause).performClick();
        await(() -> !controller.isPlaying() && !drive.findViewById(R.id.drive_mode_play_pause).isSelected());

        drive.findViewById(R.id.drive_mode_close).performClick();
        assertTrue(drive.isFinishing());
    }
}
