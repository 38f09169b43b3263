/*
 * Shows NativeAdDialog on a bare activity and sends it a touch outside. The test checks that the
 * dialog closes and that the continuation it was given runs exactly once.
 */
package com.prisario.adv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdDialogTest {

    @Test
    public void aTouchOutsideClosesTheAdAndTheCallerGoesOnOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts the continuation's calls, so a second call would show up as 2.
        int[] continued = {0};
        // The view factory receives the landscape flag and returns a plain TextView as the ad's
        // view.
        NativeAdDialog dialog = new NativeAdDialog(activity, false, () -> continued[0]++,
                landscape -> new TextView(activity));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // An ACTION_OUTSIDE event at (-50,-50) goes straight to onTouchEvent; idling then runs any
        // posted work before the checks.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0);
        dialog.onTouchEvent(outside);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, continued[0]);
    }
}
