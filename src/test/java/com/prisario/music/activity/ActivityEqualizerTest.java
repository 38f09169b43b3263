/*
 * Exercises the equalizer screen with EffectScreens.FiveBandEqualizer installed as a shadow and a
 * song playing from setup. The helpers act through Robolectric's records: the effect menu is the
 * latest popup window, dialogs are the latest ShadowDialog, and views inside a dialog are found by
 * text or by walking its view tree. The tests cover saving a custom curve under a checked name,
 * and renaming and deleting the user's own effect while a preset ignores a long press. They also
 * cover the balance wheel against the MediaPlayer's channel volumes and a wandering volume drag.
 * EffectScreens.restart runs on both sides of each test because the effects' owners outlive it.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Effect;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.base.popup.MenuItem2;
import app.database2.DatabaseManager;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectScreens.FiveBandEqualizer.class)
public class ActivityEqualizerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;

    @After
    public void tearDown() {
        // The effects' owners outlive the test: the next test reads its own settings.
        EffectScreens.restart();
    }

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        EffectScreens.restart();
        List<Music> songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
        controller.setMusicQueue(songs, 0);
        await(() -> controller.isPlaying());
    }

    private static ActivityEqualizer open() {
        // The screen is settled right after setup so pending work has run before any view is read.
        ActivityEqualizer screen = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        settle();
        return screen;
    }

    private static String effectName(ActivityEqualizer screen) {
        return ((TextView) screen.findViewById(R.id.equalizer_effect_name)).getText().toString();
    }

    /**
     * The names the effect menu (opened from the effect's name) lists.
     */
    private static List<String> menu(ActivityEqualizer screen) {
        // Each call clicks the name and opens the popup afresh. Titles are read from the MenuItem2
        // entries through the list's context, so they come back as resolved strings.
        screen.findViewById(R.id.equalizer_effect_name).performClick();
        ListView list = shownMenu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MenuItem2) list.getAdapter().getItem(i)).getTitle(list.getContext()));
        }
        return names;
    }

    private static ListView shownMenu() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails the test unless the application's latest popup is still showing.
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /**
     * Opens the effect menu and holds a finger on the effect's row.
     */
    private static void longPress(ActivityEqualizer screen, String name) {
        // The row index is looked up by name in a freshly opened menu. The long-click listener is
        // then called directly with a view the adapter makes for that row, so no laid-out row is
        // needed.
        int index = menu(screen).indexOf(name);
        ListView list = shownMenu();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(index, null, list),
                index, list.getAdapter().getItemId(index));
        settle();
    }

    private static View view(Dialog dialog, String text) {
        return LibraryScreens.findText(dialog.getWindow().getDecorView(), text);
    }

    private static EditText input(Dialog dialog) {
        return first(dialog.getWindow().getDecorView(), EditText.class);
    }

    /**
     * Depth-first search: returns the view itself when it matches, else the first match among its
     * children in order, or null when there is none. For a view that is not a ViewGroup the loop
     * condition fails at once.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the option of the dialog's list.
     */
    private static void choose(Dialog dialog, String option) {
        // Options are matched by the adapter item's toString. A missing option fails the test with
        // an AssertionError naming it.
        ListView items = first(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (option.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /**
     * Types the name into the dialog's field and presses OK.
     */
    private static void enter(Dialog dialog, String name) {
        input(dialog).setText(name);
        view(dialog, "OK").performClick();
        settle();
    }

    /**
     * Enters a name the dialog must refuse and returns the latest toast; the dialog must still be
     * showing after OK.
     */
    private static String nameRefusal(String name, Dialog dialog) {
        enter(dialog, name);
        assertTrue(dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aCustomCurveIsSavedUnderANewNameAndEmptyOrTakenNamesAreRefused() {
        ActivityEqualizer screen = open();
        // The equalizer switch is clicked before the first band is dragged; the effect name then
        // reads Custom.
        screen.findViewById(R.id.equalizer_toggle_switch).performClick();
        settle();
        RecyclerView bands = screen.findViewById(R.id.equalizer_recycler);
        EffectScreens.dragMiddleToTop(bands.getLayoutManager().findViewByPosition(0).findViewById(R.id.equalizer_item_seek));
        assertEquals("Custom", effectName(screen));
        // Dragging the first band's bar from the middle to the top must store 1500 in band 0 of
        // getEffect(1, 0), which the test polls for.
        await(() -> DatabaseManager.getInstance().getEffect(1, 0).getBand(0) == 1500);

        // On the custom curve the effect's icon saves it.
        screen.findViewById(R.id.equalizer_effect_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The save dialog proposes My effect 1. A blank name and the preset name Rock are both
        // refused with the dialog left open before Evening is accepted.
        assertEquals("My effect 1", input(dialog).getText().toString());
        assertEquals("Please fill in every field", nameRefusal(" ", dialog));
        assertEquals("An effect with this name already exists", nameRefusal("Rock", dialog));
        enter(dialog, "Evening");

        assertFalse(dialog.isShowing());
        assertEquals("Evening", effectName(screen));
        assertTrue(menu(screen).contains("Evening"));
        // The saved effect is found by name among getEffects(0); band 0 keeps the dragged 1500 and
        // band 1 stays at 0.
        Effect saved = DatabaseManager.getInstance().getEffects(0).stream()
                .filter(e -> e.getName().equals("Evening")).findFirst().get();
        assertEquals(1500, saved.getBand(0));
        assertEquals(0, saved.getBand(1));
    }

    @Test
    public void theUsersOwnEffectIsRenamedAndDeletedFromTheMenuButAPresetIsNot() {
        Effect own = new Effect();
        own.setName("Evening");
        // The effect is inserted before the screen opens, so the menu lists it alongside the
        // presets.
        DatabaseManager.getInstance().insertEffect(own);
        ActivityEqualizer screen = open();

        longPress(screen, "Rock");
        // A long press on a preset shows no dialog, so getLatestDialog stays null; this holds only
        // because no dialog has been shown earlier in this test.
        assertNull(ShadowDialog.getLatestDialog());

        longPress(screen, "Evening");
        choose(ShadowDialog.getLatestDialog(), "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog is prefilled with the current name and refuses a taken name, as the
        // save dialog does.
        assertEquals("Evening", input(rename).getText().toString());
        assertEquals("An effect with this name already exists", nameRefusal("Rock", rename));
        enter(rename, "Night drive");

        assertFalse(rename.isShowing());
        List<String> names = menu(screen);
        assertTrue(names.contains("Night drive") && !names.contains("Evening"));
        // The menu changes at once, but the database is polled until the new name exists there.
        await(() -> DatabaseManager.getInstance().effectExists("Night drive", 0));

        longPress(screen, "Night drive");
        choose(ShadowDialog.getLatestDialog(), "Delete");

        assertFalse(menu(screen).contains("Night drive"));
        await(() -> !DatabaseManager.getInstance().effectExists("Night drive", 0));
    }

    @Test
    public void theBalanceTurnsTheLeftChannelDownAndBackUpWhenSwitchedOff() {
        ActivityEqualizer screen = open();
        RotateStepBar left = screen.findViewById(R.id.equalizer_left_rotate);
        // The left wheel starts at 100 and disabled while balance is off.
        assertEquals(100, left.getProgress());
        assertFalse(left.isEnabled());
        // Reaches the MediaPlayer by reflection through the controller's player and engine fields,
        // so the channel volumes that Robolectric's shadow records can be read.
        MediaPlayer player = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "player"), "engine"), "mediaPlayer");

        screen.findViewById(R.id.equalizer_balance_box).performClick();
        // After balance is switched on, a -135 turn of the left wheel moves its progress from 100
        // to 50. The left volume follows as 0.5 while the right stays at 1.
        EffectScreens.turn(left, -135);

        assertEquals(50, left.getProgress());
        await(() -> shadowOf(player).getLeftVolume() == 0.5f);
        assertEquals(1f, shadowOf(player).getRightVolume(), 0f);

        // Switching balance off disables the wheel again and brings the left channel back to 1.
        screen.findViewById(R.id.equalizer_balance_box).performClick();

        assertFalse(left.isEnabled());
        await(() -> shadowOf(player).getLeftVolume() == 1f);
    }

    @Test
    public void aVolumeDragThatWandersDownStaysWithTheBarInsteadOfScrollingTheScreen() {
        // dragVolumeWanderingDown drags the volume bar of the freshly opened screen and returns
        // it. The bar reaching its maximum shows the screen did not scroll instead.
        SeekBar volume = EffectScreens.dragVolumeWanderingDown(open());
        assertEquals(volume.getMax(), volume.getProgress());
    }
}
