/*
 * Drives LockSettingActivity under Robolectric to check how a new lock is entered and confirmed.
 * Each test builds the screen through open with an operation type extra. It then enters digits or
 * pattern dots through VideoFixture and reads the tip text, VideoPrefs and the activity result to
 * see what happened. An entry is stored only after the same value is given a second time; the
 * screen then sets RESULT_OK and finishes. The null checks on saved passwords rely on
 * VideoFixture.reset running before every test.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the assertNull checks below expect no number password to be
        // saved when a test starts.
        VideoFixture.reset();
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views can be found and
     * clicked as soon as this returns. The key_operation_type extra is the only input the tests
     * vary.
     */
    private static LockSettingActivity open(int operationType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockSettingActivity.class)
                .putExtra("key_operation_type", operationType);
        return Robolectric.buildActivity(LockSettingActivity.class, intent).setup().get();
    }

    /**
     * Resolves the same string resource the screen uses, so tip comparisons do not depend on
     * hard-coded text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Moves the main looper's clock forward one second and runs every task posted for that time.
     * Tests call it after a refused entry so that delayed work from the refusal has finished
     * before the next entry.
     */
    private static void letTheShakeEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aNumberPasswordTypedTwiceIsSavedAndTheScreenReturnsOk() {
        LockSettingActivity screen = open(0);
        // With type 0 the pattern lock is shown first (see the next test), so the number style
        // must be clicked before digits are typed.
        screen.findViewById(R.id.number_lock_style_layout).performClick();
        assertEquals(text(R.string.video_lock_check_password), VideoFixture.tip(screen));

        // The first entry only changes the tip to the confirm prompt; nothing is saved yet and the
        // screen stays open.
        VideoFixture.typeDigits(screen, "2580");
        assertEquals(text(R.string.video_lock_confirm_password), VideoFixture.tip(screen));
        assertFalse(screen.isFinishing());
        VideoFixture.typeDigits(screen, "2580");

        // The number password is saved as typed, and the lock type flag is false for a number lock
        // and true for a pattern lock.
        assertEquals("2580", VideoPrefs.getInstance().getSafeNumberPassword());
        assertFalse(VideoPrefs.getInstance().isSafeLockType());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPatternDrawnTwiceIsSavedAsItsDots() {
        LockSettingActivity screen = open(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pattern_lock).getVisibility());

        VideoFixture.drawPattern(screen, 1, 2, 3, 6, 9);
        assertEquals(text(R.string.video_lock_confirm_pattern), VideoFixture.tip(screen));
        VideoFixture.drawPattern(screen, 1, 2, 3, 6, 9);

        // The pattern is stored as its dot numbers in drawing order: dots 1, 2, 3, 6, 9 become
        // "12369".
        assertEquals("12369", VideoPrefs.getInstance().getSafePatternPassword());
        assertTrue(VideoPrefs.getInstance().isSafeLockType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPatternOfFewerThanFourDotsIsRefused() {
        LockSettingActivity screen = open(3);

        // Three dots is one fewer than the four-dot minimum, so no first entry is kept; the
        // four-dot pattern 1, 5, 9, 8 is then taken as a new first entry.
        VideoFixture.drawPattern(screen, 1, 2, 3);

        assertEquals(text(R.string.video_least_draw_four_point), VideoFixture.tip(screen));
        letTheShakeEnd();
        VideoFixture.drawPattern(screen, 1, 5, 9, 8);
        assertEquals(text(R.string.video_lock_confirm_pattern), VideoFixture.tip(screen));
    }

    @Test
    public void aConfirmationThatDiffersStartsOverAndSavesNothing() {
        LockSettingActivity screen = open(2);

        // "1111" and then "2222" do not match, so the whole entry starts over. The next "2222"
        // counts as a new first entry rather than confirming the earlier one, which is why the
        // screen is still open until it is typed a second time.
        VideoFixture.typeDigits(screen, "1111");
        VideoFixture.typeDigits(screen, "2222");

        assertEquals(text(R.string.video_password_not_match), VideoFixture.tip(screen));
        assertNull(VideoPrefs.getInstance().getSafeNumberPassword());
        letTheShakeEnd();
        VideoFixture.typeDigits(screen, "2222");
        assertFalse(screen.isFinishing());
        VideoFixture.typeDigits(screen, "2222");
        assertEquals("2222", VideoPrefs.getInstance().getSafeNumberPassword());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchingTheKindOfLockDropsTheFirstEntry() {
        LockSettingActivity screen = open(0);
        // Only a first entry is drawn here; changing the style then discards it. The digits
        // "1236", which name the same dots, are treated as a fresh first entry.
        VideoFixture.drawPattern(screen, 1, 2, 3, 6);

        screen.findViewById(R.id.number_lock_style_layout).performClick();
        VideoFixture.typeDigits(screen, "1236");

        assertEquals(text(R.string.video_lock_confirm_password), VideoFixture.tip(screen));
        assertNull(VideoPrefs.getInstance().getSafeNumberPassword());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPasswordChangeOpensInTheStoredKindOfLock() {
        // A number lock with code 1234 is stored before the screen opens, so it should come up in
        // number mode.
        VideoPrefs.getInstance().setSafeLockType(false);
        VideoPrefs.getInstance().setSafeNumberPassword("1234");

        LockSettingActivity screen = open(1);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.number_lock_view).getVisibility());
        // The pattern view is INVISIBLE rather than GONE, which the assertion checks exactly.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.pattern_lock).getVisibility());
        VideoFixture.typeDigits(screen, "4321");
        VideoFixture.typeDigits(screen, "4321");
        assertEquals("4321", VideoPrefs.getInstance().getSafeNumberPassword());
    }
}
