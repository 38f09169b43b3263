/*
 * Shows a list-choice MaterialDialog on a bare activity and checks what a user would see: two
 * rows, with the second titled and marked selected from selectedIndex. A click on the first row
 * must hand position 0 to the listener. The listener itself dismisses through
 * DialogHelper.dismissAll, so the closed dialog at the end depends on that call.
 */
package com.lb.library.dialog;

import static com.prisario.music.activity.LibraryScreens.findList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MaterialDialogTest {


    @Test
    public void listChoiceMarksTheSelectedRowAndHandsTheClickedPositionBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the clicked position, since captured locals
        // must be effectively final; -1 means no click has happened yet.
        final int[] chosen = {-1};
        MaterialDialog.Params params = MaterialDialog.Params.create(activity, Arrays.asList("12 hours", "24 hours"));
        params.selectedIndex = 1;
        params.itemClickListener = (parent, view, position, id) -> {
            chosen[0] = position;
            DialogHelper.dismissAll();
        };
        MaterialDialog.show(activity, params);
        // Idling the main looper runs any work that show posted, before the latest dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = findList(dialog.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());
        // Rows are built fresh with no convertView, so their state comes only from the adapter and
        // selectedIndex.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("24 hours", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertFalse(first.findViewById(R.id.indicator).isSelected());
        assertTrue(second.findViewById(R.id.indicator).isSelected());

        // Clicking row 0 while row 1 is selected shows that the listener gets the clicked
        // position, not the selected one.
        list.performItemClick(first, 0, 0);
        assertEquals(0, chosen[0]);
        assertFalse(dialog.isShowing());
    }
}
