package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.view.NumberLockView;
import com.prisario.video.view.PatternLockView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import app.common.CountdownTimer;
import app.common.ScreenDimGate;
import app.database.MediaDao;
import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Fresh state for the video screens: the singletons of the video half that hold an earlier
 * test's application are dropped, and external storage is mounted with legacy access (as the
 * private folder and the cutter's file path need).
 */
public final class VideoFixture {

    private VideoFixture() {
    }

    public static void reset() throws Exception {
        VideoScreens.reset();
        ReflectionHelpers.setStaticField(ScreenDimGate.class, "instance", null);
        ReflectionHelpers.setStaticField(CountdownTimer.class, "instance", null);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    /**
     * A video file of the given bytes, stored in the video library as the library sync stores it.
     */
    public static MediaItem libraryVideo(File dir, String name, byte[] content) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        MediaItem item = new MediaItem();
        item.setMediaType(1);
        item.setPath(file.getAbsolutePath());
        item.setTitle(name.substring(0, name.lastIndexOf('.')));
        item.setSize(content.length);
        item.setDuration(60_000);
        MediaDao.containsMediaItems(Collections.singletonList(item));
        return item;
    }

    /**
     * A number password and security question, as the lock screens store them.
     */
    public static void setNumberLock(String password, String question, String answer) {
        VideoPrefs.getInstance().setSafeLockType(false);
        VideoPrefs.getInstance().setSafeNumberPassword(password);
        VideoPrefs.getInstance().setSecurityQuestion(question);
        VideoPrefs.getInstance().setSecurityAnswer(answer);
    }

    /**
     * Starts the screen that {@code from} last asked to start for a result, after checking its class.
     */
    public static <T extends Activity> ActivityController<T> startRequested(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("no screen started for a result", request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup();
    }

    /**
     * Hands the result the started screen finished with back to the screen that asked for it.
     */
    public static void returnResult(Activity from, Activity started) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the digits on the number keypad of a lock screen.
     */
    public static void typeDigits(Activity lockScreen, String digits) {
        NumberLockView keypad = lockScreen.findViewById(R.id.number_lock_view);
        for (char digit : digits.toCharArray()) {
            View key = keypad.findViewWithTag(String.valueOf(digit));
            key.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view of the dialog shown last whose text is the given one (in any case).
     */
    public static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        View view = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull("the dialog shows no " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equalsIgnoreCase(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Draws a pattern through the dots (1 to 9, row by row) on the lock screen's pattern view.
     */
    public static void drawPattern(Activity lockScreen, int... dots) {
        PatternLockView pattern = lockScreen.findViewById(R.id.pattern_lock);
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        assertTrue("the pattern view is not laid out", cell > 0);
        for (int i = 0; i < dots.length; i++) {
            float x = ((dots[i] - 1) % 3 + 0.5f) * cell;
            float y = ((dots[i] - 1) / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(0, i * 50L, action, x, y, 0));
            if (i == dots.length - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(0, i * 50L + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tip the lock screen shows above its input.
     */
    public static String tip(Activity lockScreen) {
        return ((TextView) lockScreen.findViewById(R.id.password_tip_view)).getText().toString();
    }
}
