/*
 * Checks that CustomToolbarLayout, built in code with no attributes, holds a Space followed by a
 * Toolbar, returns that Toolbar after onFinishInflate, and forwards its title and subtitle setters
 * to it.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Space;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class CustomToolbarLayoutTest {

    @Test
    public void inflatesItsToolbarFromTheAppResourcesAndTitlesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomToolbarLayout layout = new CustomToolbarLayout(activity, null);

        // Both children exist straight after the constructor. onFinishInflate is called by hand
        // because no inflater builds this layout here.
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof Space);
        layout.onFinishInflate();
        Toolbar toolbar = layout.getToolbar();
        // An identity check: getToolbar must return the second child itself.
        assertTrue(toolbar == layout.getChildAt(1));

        layout.setTitle("Songs");
        layout.setSubTitle("12 songs");
        assertEquals("Songs", toolbar.getTitle().toString());
        assertEquals("12 songs", toolbar.getSubtitle().toString());
    }
}
