/*
 * Checks the play queue screen against the audio controller's queue: clicking a row plays it, the
 * row menu removes songs, dragging a row's handle reorders them, and the toolbar clears the queue
 * or hands it to the playlist picker. Each test starts with the three fixture songs queued and the
 * first one playing, then compares the controller's list, the rows shown and the toolbar title.
 * The title reads "Playing queue (position/size)" with a one-based position, so it tracks both the
 * current song and the queue length.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static com.prisario.music.activity.LibraryScreens.texts;
import static com.prisario.music.activity.LibraryScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DataHolder;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.music.util.ClickThrottle;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityMusicQueueTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private AudioController controller;
    private ActivityMusicQueue queue;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
        controller.setMusicQueue(songs, 0);
        // The queue screen shows the controller's state when it opens, so that state must be
        // loaded and playing first.
        await(() -> controller.isPlaying() && "Blue Morning".equals(controller.getCurrentMusic().getTitle()));
        queue = Robolectric.buildActivity(ActivityMusicQueue.class).setup().get();
        list = queue.findViewById(R.id.recyclerview);
        // Waits for the last song's row, which means all three rows are bound.
        LibraryScreens.awaitText(list, "Amber Road");
    }

    private String title() {
        return ((Toolbar) queue.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private View row(String text) {
        return LibraryScreens.row(list, text);
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        // Reads only the attached children, in order, which here are all the rows since the queue
        // is short enough to fit on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(texts(list.getChildAt(i).findViewById(R.id.music_item_title)).get(0));
        }
        return titles;
    }

    /**
     * Presses the row's drag handle, moves the finger down past the given number of rows and lifts
     * it, as a user drags a row.
     */
    private void drag(String text, int rows) {
        View row = row(text);
        View handle = row.findViewById(R.id.music_item_drag);
        // The x coordinate is the middle of the drag handle, since a press elsewhere on the row
        // does not start a drag.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves in quarter-row steps, rows * 4 + 1 of them, so the finger ends a quarter row past
        // the target; for rows = 1 that is five moves and 1.25 row heights down.
        float step = row.getHeight() / 4f;
        for (int i = 1; i <= rows * 4 + 1; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
            // Settles after every move so the list can animate and swap rows before the next event
            // arrives.
            LibraryScreens.settle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y + (rows * 4 + 1) * step, 0));
        LibraryScreens.settle();
    }

    private Dialog shownDialog() {
        for (Fragment fragment : queue.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    @Test
    public void theQueueScreenJumpsRemovesAndReordersAndTheControllerFollows() {
        assertEquals("Playing queue (1/3)", title());

        row("Amber Road").performClick();
        await(() -> controller.isPlaying() && "Amber Road".equals(controller.getCurrentMusic().getTitle()));
        // Position 3 of 3 because Amber Road is the third song.
        assertEquals("Playing queue (3/3)", title());

        row("Copper Sky").findViewById(R.id.music_item_menu).performClick();
        LibraryScreens.clickMenuItem(queue.getString(R.string.remove));
        LibraryScreens.settle();
        // Removing a song that is not playing leaves playback on Amber Road, which is now 2 of 2.
        assertEquals(Arrays.asList("Blue Morning", "Amber Road"), titles(controller.getMusicList(false)));
        assertEquals(Arrays.asList("Blue Morning", "Amber Road"), shownTitles());
        assertEquals("Amber Road", controller.getCurrentMusic().getTitle());
        assertEquals("Playing queue (2/2)", title());

        drag("Blue Morning", 1);
        // Dragging Blue Morning one row down puts it after Amber Road, so the playing song moves
        // to position 1 and keeps playing.
        assertEquals(Arrays.asList("Amber Road", "Blue Morning"), titles(controller.getMusicList(false)));
        assertEquals(Arrays.asList("Amber Road", "Blue Morning"), shownTitles());
        assertEquals("Amber Road", controller.getCurrentMusic().getTitle());
        assertEquals("Playing queue (1/2)", title());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void removingThePlayingSongPlaysTheNextOne() {
        row("Blue Morning").findViewById(R.id.music_item_menu).performClick();
        LibraryScreens.clickMenuItem(queue.getString(R.string.remove));

        // Removing the playing song starts the next one, Copper Sky, which is now first in a queue
        // of two.
        await(() -> controller.isPlaying() && "Copper Sky".equals(controller.getCurrentMusic().getTitle()));
        assertEquals(Arrays.asList("Copper Sky", "Amber Road"), shownTitles());
        assertEquals("Playing queue (1/2)", title());
    }

    @Test
    public void clearAsksFirstThenEmptiesTheQueue() {
        Toolbar toolbar = queue.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_clear, 0);
        LibraryScreens.settle();
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        // The clear button only opens a confirmation dialog; the queue is untouched until OK is
        // pressed.
        assertEquals(3, controller.getQueueSize());

        dialog.findViewById(R.id.dialog_button_ok).performClick();
        LibraryScreens.settle();

        assertEquals(0, controller.getQueueSize());
        // Clearing empties the queue at once and playback stops shortly after; the title becomes
        // 0/0.
        await(() -> !controller.isPlaying());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Playing queue (0/0)", title());

        // Resets the shared click throttle, otherwise a second tap this soon after the first would
        // be ignored and the empty-queue toast could not be checked.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        toolbar.getMenu().performIdentifierAction(R.id.menu_clear, 0);
        LibraryScreens.settle();
        // With the queue empty, clear shows a toast instead of the dialog.
        assertNull(shownDialog());
        assertEquals(queue.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsPlaylistHandsTheWholeQueueToThePlaylistPicker() {
        Toolbar toolbar = queue.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);

        Intent next = shadowOf(queue).getNextStartedActivity();
        assertEquals(ActivityPlaylistSelect.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Music> handed = (List<Music>) DataHolder.get("key_music_items", true);
        assertEquals(Arrays.asList("Blue Morning", "Copper Sky", "Amber Road"), titles(handed));
    }

    @Test
    public void theNextSongMovesTheCurrentMarkAndTheTitle() {
        // Only the playing song's row shows the state mark.
        assertEquals(View.VISIBLE, row("Blue Morning").findViewById(R.id.music_item_state).getVisibility());

        controller.next();

        await(() -> "Playing queue (2/3)".equals(title()));
        assertEquals(View.VISIBLE, row("Copper Sky").findViewById(R.id.music_item_state).getVisibility());
        // The current row shows the state mark in place of its duration, and the previous row
        // loses the mark.
        assertEquals(View.GONE, row("Copper Sky").findViewById(R.id.music_item_duration).getVisibility());
        assertFalse(row("Blue Morning").findViewById(R.id.music_item_state).getVisibility() == View.VISIBLE);
    }
}
