/*
 * Tests the sleep timer screen, opened from the main screen's side menu or built directly. A
 * chosen time is only marked by its check view on tap; the SleepTimer singleton changes when the
 * screen is left with back, which is why the timer's state and minutes are read after
 * onBackPressed and an idle of the main looper. tearDown cancels the timer so a running countdown
 * doesn't reach the next test.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.model.player.module.SleepTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.music.util.MusicPreferences;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySleepTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        LibraryScreens.reset();
    }

    @After
    public void tearDown() {
        SleepTimer.getInstance().cancelTimer();
    }

    /**
     * Clicks the side menu's sleep row, checks that it asked for ActivitySleep and builds that
     * activity from the recorded intent, since Robolectric records started activities without
     * launching them.
     */
    private static ActivitySleep open(MainActivity main) {
        main.findViewById(R.id.sliding_menu_sleep).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySleep.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySleep.class, next).setup().get();
    }

    /**
     * A row's check view shows its state through isSelected, not through a checkbox's checked
     * state.
     */
    private static boolean checked(ActivitySleep sleep, int check) {
        return sleep.findViewById(check).isSelected();
    }

    @Test
    public void aChosenTimeRunsFromLeavingTheScreenAndTheCloseRowTurnsItOff() throws Exception {
        LibraryScreens.library(folder.getRoot());
        MainActivity main = LibraryScreens.startFromLauncher();
        ActivitySleep sleep = open(main);
        // With no timer running the close row is the checked one.
        assertTrue(checked(sleep, R.id.sleep_item_close_check));

        // Tapping 30 moves the check but leaves the timer off until the screen is left.
        sleep.findViewById(R.id.sleep_item_30).performClick();
        assertTrue(checked(sleep, R.id.sleep_item_30_check));
        assertFalse(checked(sleep, R.id.sleep_item_close_check));
        assertEquals(SleepTimer.STATE_OFF, SleepTimer.getInstance().getState());
        sleep.onBackPressed();

        assertTrue(sleep.isFinishing());
        // Moving the main looper clock 1.5 s runs the timer; 30:00 less 1.5 s reads 29:58 in the
        // side menu, and the "29:5" prefix accepts any display from 29:50 to 29:59 so rounding
        // doesn't matter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(30, SleepTimer.getInstance().getMinutes());
        String left = ((TextView) main.findViewById(R.id.sliding_menu_sleep_surplus_time)).getText().toString();
        assertTrue(left, left.startsWith("29:5"));

        // Reopening shows the running 30-minute choice; picking the close row and leaving turns
        // the timer off and empties the side menu's remaining-time text.
        ActivitySleep again = open(main);
        assertTrue(checked(again, R.id.sleep_item_30_check));
        again.findViewById(R.id.sleep_item_close).performClick();
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SleepTimer.STATE_OFF, SleepTimer.getInstance().getState());
        assertEquals("", ((TextView) main.findViewById(R.id.sliding_menu_sleep_surplus_time)).getText().toString());
    }

    @Test
    public void anOwnNumberOfMinutesIsUsedButAnEmptyOneIsRefused() {
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        EditText minutes = sleep.findViewById(R.id.sleep_item_custom_edit);

        // Editing the custom field checks the custom row; leaving with it empty shows the
        // input_error toast, keeps the screen open and starts no timer.
        minutes.setText("");
        assertTrue(checked(sleep, R.id.sleep_item_custom_check));
        sleep.onBackPressed();
        assertEquals(sleep.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(sleep.isFinishing());
        assertEquals(SleepTimer.STATE_OFF, SleepTimer.getInstance().getState());

        // A number in the field is accepted: back finishes the screen and the timer runs for 45
        // minutes.
        minutes.setText("45");
        sleep.onBackPressed();
        assertTrue(sleep.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, SleepTimer.getInstance().getMinutes());
    }

    @Test
    public void theFinishTheSongSwitchIsStoredAndShownOnTheNextVisit() {
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        // The finish-the-song switch shows its state on the checkbox's selected flag and starts
        // off.
        assertFalse(sleep.findViewById(com.google.android.material.R.id.checkbox).isSelected());

        // Tapping the operation row toggles the stored preference, and a new screen reads it back;
        // the second tap turns it off again so the preference doesn't stay on after the test.
        sleep.findViewById(R.id.sleep_item_operation_2).performClick();

        assertTrue(MusicPreferences.getInstance().isTimerAfterPlay());
        ActivitySleep again = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        assertTrue(again.findViewById(com.google.android.material.R.id.checkbox).isSelected());
        again.findViewById(R.id.sleep_item_operation_2).performClick();
        assertFalse(MusicPreferences.getInstance().isTimerAfterPlay());
    }
}
