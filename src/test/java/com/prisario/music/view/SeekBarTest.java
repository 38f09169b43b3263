/*
 * Feeds raw MotionEvents to the app's SeekBar and records every listener callback in heard, as
 * "start", "stop", or the progress followed by user or code. Each test builds a bar of fixed size
 * through bar(), which measures and lays it out exactly, so touch positions map to known progress
 * values. Each test then compares the whole recorded sequence.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {

    private Activity activity;
    /**
     * Shared by the listener and the assertions. JUnit makes a new instance per test, so it starts
     * empty each time.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A 16px thumb, so the track runs from 8 to 208 along a 216px bar: 2px per step of 100.
     */
    private SeekBar bar(AttributeSet attrs, int width, int height) {
        SeekBar bar = new SeekBar(activity, attrs);
        bar.setOnSeekBarChangeListener(new SeekBar.SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                heard.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                heard.add("stop");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                heard.add(progress + (fromUser ? " user" : " code"));
            }
        });
        // Exact specs make the bar take the given size, so the track geometry described above
        // holds.
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        return bar;
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Both times are 0; the event is recycled after use because obtain takes it from a shared
        // pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = view.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Test
    public void aTouchAndDragReportTheProgressUnderTheFinger() {
        SeekBar bar = bar(null, 216, 40);

        // The press at 108 gives (108 - 8) / 2 = 50. The move to 250 is past the track end and
        // clamps to 100. The move to 58 gives (58 - 8) / 2 = 25, where the release leaves it.
        touch(bar, MotionEvent.ACTION_DOWN, 108, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 250, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 58, 20);
        touch(bar, MotionEvent.ACTION_UP, 58, 20);

        assertEquals(Arrays.asList("start", "50 user", "100 user", "25 user", "stop"), heard);
        assertEquals(25, bar.getProgress());
        // The release also clears the pressed state.
        assertFalse(bar.isPressed());
    }

    @Test
    public void aVerticalBarCountsFromTheBottomUp() {
        SeekBar bar = bar(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "vertical").build(), 40, 216);

        // Vertical progress grows upward. The press at y 208 is the bottom end, 0, which matches
        // the start value, so no change is reported. y 58 gives (208 - 58) / 2 = 75, and y 8 gives
        // 100.
        touch(bar, MotionEvent.ACTION_DOWN, 20, 208);
        touch(bar, MotionEvent.ACTION_MOVE, 20, 58);
        touch(bar, MotionEvent.ACTION_UP, 20, 8);

        assertEquals(Arrays.asList("start", "75 user", "100 user", "stop"), heard);
    }

    @Test
    public void withoutDirectClicksOnlyADragFromTheThumbMovesIt() {
        SeekBar bar = bar(null, 216, 40);
        bar.setClickDirectly(false);

        // With direct clicks off, a press away from the thumb returns false and reports nothing.
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 150, 20));
        assertEquals(Collections.emptyList(), heard);

        // x 12 lies on the thumb at progress 0, which spans 0 to 16. The 100px drag to 112 moves
        // the value 50 steps, so the move is taken relative to the grab point; an absolute reading
        // would give (112 - 8) / 2 = 52.
        touch(bar, MotionEvent.ACTION_DOWN, 12, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 112, 20);
        touch(bar, MotionEvent.ACTION_UP, 112, 20);

        assertEquals(Arrays.asList("start", "50 user", "stop"), heard);
    }

    @Test
    public void codeChangesAreReportedAsNotFromTheUserAndKeptInRange() {
        SeekBar bar = bar(null, 216, 40);

        // 150 is clamped to 100 and reported as a code change. Lowering max to 60 then pulls the
        // progress down to 60 without a callback, and the disabled bar ignores the press.
        bar.setProgress(150);
        bar.setMax(60);
        bar.setEnabled(false);
        touch(bar, MotionEvent.ACTION_DOWN, 8, 20);

        assertEquals(Collections.singletonList("100 code"), heard);
        assertEquals(60, bar.getProgress());
    }
}
