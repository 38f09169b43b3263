/*
 * Drives LockVerifyActivity together with the QuestionActivity and LockSettingActivity it
 * launches. The tests cover checking a stored number or pattern, counting down the tries left
 * after wrong entries, and the lockout after five wrong entries. They also cover resetting a
 * forgotten password through the security question and first-time setup when no password exists.
 * VideoFixture.startRequested builds the activity the lock screen asked for, and returnResult
 * hands its result back. idleFor advances the main looper so that the timed tip changes and the
 * countdown actually run.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.common.ScreenDimGate;
import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LockVerifyActivityTest {

    @Before
    public void setUp() throws Exception {
        VideoFixture.reset();
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    /**
     * Built with no extras; everything the screen needs comes from VideoPrefs, which each test
     * fills in before this call.
     */
    private static LockVerifyActivity open() {
        return Robolectric.buildActivity(LockVerifyActivity.class).setup().get();
    }

    /**
     * Forwards format arguments so that tips such as the retry countdown can be compared with
     * their formatted resource text.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The main looper is idled after the click so that the toast or finish caused by the answer
     * has happened before the caller checks it.
     */
    private static void answer(Activity question, String text) {
        ((EditText) question.findViewById(R.id.answer_edit)).setText(text);
        question.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStoredPasswordIsAskedForAndAWrongOneIsRefused() {
        // The values are the number password, the security question and its answer, as the
        // question screen later shows "Pet?" and accepts "Rex".
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        // The gate is switched on first so the test can show that a wrong code leaves it on and
        // only the correct code turns it off.
        ScreenDimGate.getInstance().setEnabled(true);
        LockVerifyActivity lock = open();
        assertEquals(text(R.string.video_lock_check_password), VideoFixture.tip(lock));

        // After the first wrong code, 4 of the 5 tries are left; the tip shows that number.
        VideoFixture.typeDigits(lock, "4321");

        assertEquals(text(R.string.video_pwd_not_match_02, "4"), VideoFixture.tip(lock));
        assertFalse(lock.isFinishing());
        assertTrue(ScreenDimGate.getInstance().isEnabled());
        // Lets the one-second refusal step pass before the correct code is typed.
        idleFor(Duration.ofSeconds(1));
        VideoFixture.typeDigits(lock, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
        assertFalse(ScreenDimGate.getInstance().isEnabled());
    }

    @Test
    public void aPatternLockChecksTheDrawnPattern() {
        // There is no number password; the lock type flag switches the screen to pattern mode,
        // checked against the stored dots "7415".
        VideoFixture.setNumberLock(null, "Pet?", "Rex");
        VideoPrefs.getInstance().setSafeLockType(true);
        VideoPrefs.getInstance().setSafePatternPassword("7415");
        LockVerifyActivity lock = open();

        // Three dots fall below the four-dot minimum even though they begin the stored pattern, so
        // the entry is refused without counting as a match.
        VideoFixture.drawPattern(lock, 7, 4, 1);
        assertEquals(text(R.string.video_least_draw_four_point), VideoFixture.tip(lock));
        idleFor(Duration.ofSeconds(1));
        VideoFixture.drawPattern(lock, 7, 4, 1, 5);

        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void fiveWrongEntriesLockTheInputUntilTheCountdownEnds() {
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        LockVerifyActivity lock = open();
        // Four wrong codes, each followed by 700 ms so that each refusal completes, leave 1 try,
        // which the 03 tip shows.
        for (int i = 1; i <= 4; i++) {
            VideoFixture.typeDigits(lock, "0000");
            idleFor(Duration.ofMillis(700));
        }
        assertEquals(text(R.string.video_pwd_not_match_03, "1"), VideoFixture.tip(lock));

        // The fifth wrong code starts the lockout. After 1100 ms the tip reads 28 seconds, and the
        // correct code typed during the countdown is ignored.
        VideoFixture.typeDigits(lock, "0000");
        idleFor(Duration.ofMillis(1100));
        assertEquals(text(R.string.video_retry_second0, "28"), VideoFixture.tip(lock));
        VideoFixture.typeDigits(lock, "1234");
        assertFalse(lock.isFinishing());

        // Thirty more seconds end the lockout; the tip returns to the normal prompt and the same
        // code is accepted.
        idleFor(Duration.ofSeconds(30));
        assertEquals(text(R.string.video_lock_check_password), VideoFixture.tip(lock));
        VideoFixture.typeDigits(lock, "1234");
        assertTrue(lock.isFinishing());
    }

    /**
     * Types a wrong code five times, 700 ms apart, which starts the 30 s lockout.
     */
    private static void typeFiveWrongCodes(LockVerifyActivity lock) {
        for (int i = 1; i <= 5; i++) {
            VideoFixture.typeDigits(lock, "0000");
            idleFor(Duration.ofMillis(700));
        }
    }

    @Test
    public void aRunningLockoutHoldsAScreenOpenedAgain() {
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        LockVerifyActivity first = open();
        typeFiveWrongCodes(first);
        first.finish();

        // The lockout begun on a finished screen still applies to a newly opened one, so even the
        // correct code is refused. The tip is matched against a literal English prefix.
        LockVerifyActivity again = open();
        VideoFixture.typeDigits(again, "1234");

        assertFalse(again.isFinishing());
        assertTrue(VideoFixture.tip(again).startsWith("Try again in"));
    }

    @Test
    public void aClosedLockScreenIsNoLongerUpdatedByTheRunningLockout() {
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        // The controller is kept so that the screen can be taken through pause, stop and destroy
        // later in the test.
        ActivityController<LockVerifyActivity> controller =
                Robolectric.buildActivity(LockVerifyActivity.class).setup();
        LockVerifyActivity lock = controller.get();
        typeFiveWrongCodes(lock);
        // 700 ms after the fifth wrong code plus these 400 ms gives the same 1100 ms as the
        // previous test, hence the tip of 28.
        idleFor(Duration.ofMillis(400));
        String shownWhenClosed = VideoFixture.tip(lock);
        assertEquals(text(R.string.video_retry_second0, "28"), shownWhenClosed);
        controller.pause().stop().destroy();

        // Three seconds of countdown pass after destroy; the tip on the destroyed screen must stay
        // as it was when the screen closed.
        idleFor(Duration.ofSeconds(3));

        assertEquals(shownWhenClosed, VideoFixture.tip(lock));
    }

    @Test
    public void aForgottenPasswordIsResetByAnsweringTheSecurityQuestion() {
        VideoFixture.setNumberLock("1234", "Pet?", "Rex");
        LockVerifyActivity lock = open();

        // Tapping the reset layout makes the lock screen request QuestionActivity, which
        // startRequested then builds.
        lock.findViewById(R.id.reset_password_layout).performClick();
        QuestionActivity question = VideoFixture.startRequested(lock, QuestionActivity.class).get();
        EditText questionEdit = question.findViewById(R.id.question_edit);
        assertEquals("Pet?", questionEdit.getText().toString());
        // The stored question is shown but the field is disabled, so only the answer can be typed.
        assertFalse(questionEdit.isEnabled());
        answer(question, "Max");
        assertEquals(text(R.string.video_secrecy_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(question.isFinishing());
        // "  Rex " with surrounding spaces is accepted while "Max" was refused, so spaces around
        // the answer do not prevent a match with "Rex".
        answer(question, "  Rex ");
        assertTrue(question.isFinishing());
        VideoFixture.returnResult(lock, question);

        // Once the question result is handed back, the lock screen asks for LockSettingActivity to
        // set the new code.
        LockSettingActivity setting = VideoFixture.startRequested(lock, LockSettingActivity.class).get();
        VideoFixture.typeDigits(setting, "9876");
        VideoFixture.typeDigits(setting, "9876");
        VideoFixture.returnResult(lock, setting);

        assertEquals("9876", VideoPrefs.getInstance().getSafeNumberPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withoutAPasswordTheLockRunsTheSetupAndTheSecurityQuestion() {
        // Nothing is stored, so opening the lock screen goes straight to setup: first a new lock,
        // then a security question.
        LockVerifyActivity lock = open();

        LockSettingActivity setting = VideoFixture.startRequested(lock, LockSettingActivity.class).get();
        VideoFixture.drawPattern(setting, 3, 5, 7, 8);
        VideoFixture.drawPattern(setting, 3, 5, 7, 8);
        VideoFixture.returnResult(lock, setting);

        QuestionActivity question = VideoFixture.startRequested(lock, QuestionActivity.class).get();
        // The field is prefilled with the first built-in question resource.
        assertEquals(text(R.string.video_secrecy_0),
                ((EditText) question.findViewById(R.id.question_edit)).getText().toString());
        // An empty answer is refused with a toast, and the screen stays open for the next attempt.
        answer(question, "");
        assertEquals(text(R.string.video_input_error), ShadowToast.getTextOfLatestToast());
        answer(question, "Alien");
        VideoFixture.returnResult(lock, question);

        assertEquals("3578", VideoPrefs.getInstance().getSafePatternPassword());
        assertEquals(text(R.string.video_secrecy_0), VideoPrefs.getInstance().getSecurityQuestion());
        assertEquals("Alien", VideoPrefs.getInstance().getSecurityAnswer());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void leavingTheQuestionUnansweredDropsTheNewPassword() {
        LockVerifyActivity lock = open();
        LockSettingActivity setting = VideoFixture.startRequested(lock, LockSettingActivity.class).get();
        VideoFixture.drawPattern(setting, 3, 5, 7, 8);
        VideoFixture.drawPattern(setting, 3, 5, 7, 8);
        VideoFixture.returnResult(lock, setting);

        QuestionActivity question = VideoFixture.startRequested(lock, QuestionActivity.class).get();
        // Backing out of the question screen cancels the whole setup: the new pattern is not saved
        // and the lock screen finishes with RESULT_CANCELED.
        question.onBackPressed();
        VideoFixture.returnResult(lock, question);

        assertNull(VideoPrefs.getInstance().getSafePatternPassword());
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
    }

    @Test
    public void aQuestionPickedFromTheListFillsTheFieldAndTheLastEntryLetsOneBeTyped() {
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        EditText questionEdit = question.findViewById(R.id.question_edit);

        // The question_more button opens a popup whose content is a ListView of built-in
        // questions.
        question.findViewById(R.id.question_more).performClick();
        ListView choices = (ListView) latestPopup().getContentView();
        // Position 2 fills the field with its text, compared here against a literal English
        // string.
        choices.performItemClick(null, 2, 2);
        assertEquals("What is your mother's maiden name?", questionEdit.getText().toString());

        question.findViewById(R.id.question_more).performClick();
        // The last list entry clears the field and focuses it so the user can type a question of
        // their own.
        choices.performItemClick(null, choices.getAdapter().getCount() - 1, 0);
        assertEquals("", questionEdit.getText().toString());
        assertTrue(questionEdit.hasFocus());
    }

    private static PopupWindow latestPopup() {
        // Idles first so that the popup shown by the click exists before the latest one is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
