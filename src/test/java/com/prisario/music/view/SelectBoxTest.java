/*
 * Records SelectBox's change callbacks to show three things: setSelected reports a code change,
 * each click flips the state and reports a user change, and a disabled box ignores clicks.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectBoxTest {

    @Test
    public void aClickFlipsTheBoxAndTellsTheListenerWhoChangedIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectBox box = new SelectBox(activity, null);
        List<String> heard = new ArrayList<>();
        box.setOnSelectChangedListener((selectBox, byUser, selected) ->
                heard.add((byUser ? "user " : "code ") + selected));

        // Reported even for an explicit set to false, giving the first entry, code false.
        box.setSelected(false);
        box.performClick();
        assertTrue(box.isSelected());
        box.performClick();
        box.setSelected(true);
        box.setEnabled(false);
        // Ignored because the box is disabled, so the state stays true and nothing more is heard.
        box.performClick();

        assertTrue(box.isSelected());
        assertEquals(Arrays.asList("code false", "user true", "user false", "code true"), heard);
    }
}
