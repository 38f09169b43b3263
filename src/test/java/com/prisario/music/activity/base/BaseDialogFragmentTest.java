/*
 * Robolectric tests that an open TempoDialog keeps its speed text and seek bar in step with
 * AudioController and repaints its window on a theme change. Before each test the playback
 * singletons and the ThemeManager static instance are cleared, MainActivity is built, the dialog
 * is shown and the main looper is idled so the dialog has its view. The first test also checks
 * that dismissing the dialog takes it off AudioController's listeners, so later speed changes
 * leave its text as it was.
 */
package com.prisario.music.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.core.skin.theme.ThemeManager;
import app.dialog.TempoDialog;
import app.theme.DarkColorTheme;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    private MainActivity main;
    private TempoDialog dialog;

    @Before
    public void showTempoDialog() throws Exception {
        PlaybackFixture.resetSingletons();
        // The static instance field is cleared so no theme manager, and no theme, set by an
        // earlier test is kept into this one.
        Field field = ThemeManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = TempoDialog.newInstance();
        dialog.show(main.getSupportFragmentManager(), "tempo");
        // Running the main looper commits the show transaction, so getView and getDialog return
        // the built dialog in the tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOpenDialogFollowsTheSpeedUntilDismissed() {
        TextView speedText = dialog.getView().findViewById(R.id.popup_text_speed);
        SeekBar speedSeek = dialog.getView().findViewById(R.id.popup_seek_speed);
        assertEquals("Speed: 1.0 x", speedText.getText().toString());

        AudioController.getInstance().setSpeed(2f, false);

        assertEquals("Speed: 2.0 x", speedText.getText().toString());
        // Speed 2.0 is expected to put the seek bar at its maximum.
        assertEquals(speedSeek.getMax(), speedSeek.getProgress());

        dialog.dismiss();
        // Idling lets the dismissal finish before the listener check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AudioController.getInstance().getListeners().contains(dialog));
        // With the dialog no longer listening, setting 1.0 back must leave the text at "Speed: 2.0
        // x".
        AudioController.getInstance().setSpeed(1f, false);
        assertEquals("Speed: 2.0 x", speedText.getText().toString());
    }

    @Test
    public void aThemeChangeRepaintsTheOpenDialogsWindow() {
        // The dialog must be an AudioController listener while shown, even though this test only
        // changes the theme.
        assertTrue(AudioController.getInstance().getListeners().contains(dialog));
        DarkColorTheme dark = new DarkColorTheme();
        dark.setId(17);
        dark.setPicturePath("skin/res/bg_018.webp");
        dark.setThemeColor(0xFF6F8CFF);

        ThemeManager.getInstance().setCurrentTheme(dark);

        Drawable background = dialog.getDialog().getWindow().getDecorView().getBackground();
        // Constant states are compared, not Drawable objects, so a separate Drawable built from
        // the same popup background state still matches.
        assertSame(dark.getPopupBackground().getConstantState(), background.getConstantState());
    }
}
