/*
 * Drives the settings screen under Robolectric and checks that each preference row stores its
 * choice in `MusicPreferences`, shows it in its tip or summary, and keeps it when the screen is
 * recreated. Dialog-backed rows are driven through `ShadowDialog.getLatestDialog()`, and the main
 * looper is settled after clicks whose effects are posted. One test keeps a main screen open
 * beside the settings screen to see that a preference change reaches it, and another checks that a
 * song-count limit changes database queries.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.findList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.view.PreferenceItemView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database2.DatabaseManager;
import app.music.util.MusicPreferences;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        LibraryScreens.reset();
    }

    private static String tips(View row) {
        // Reads the first text found under the row's tip view, which is where these rows show
        // their current choice.
        return LibraryScreens.texts(row.findViewById(R.id.preference_item_tips)).get(0);
    }

    @Test
    public void aSwitchRowIsStoredAndKeptByARecreatedScreen() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // The switch starts off before the first click.
        assertFalse(controller.get().findViewById(R.id.preference_volume_fade).isSelected());

        controller.get().findViewById(R.id.preference_volume_fade).performClick();

        assertTrue(MusicPreferences.getInstance().isVolumeFade());
        // Recreation rebuilds the screen from stored preferences, so the row being selected
        // afterwards shows that the value was read back, not just left over in memory.
        controller.recreate();
        PreferenceItemView row = controller.get().findViewById(R.id.preference_volume_fade);
        assertTrue(row.isSelected());
        // A second click must turn the stored value off again.
        row.performClick();
        assertFalse(MusicPreferences.getInstance().isVolumeFade());
    }

    @Test
    public void turningHiddenFoldersOffTakesTheirEntriesOffTheOpenMainScreen() throws Exception {
        // Static page index set before launch, so the main screen opens on the page whose list is
        // read below as `folders`.
        MainActivity.currentPage = 3;
        LibraryScreens.library(folder.getRoot());
        MainActivity main = LibraryScreens.startFromLauncher();
        View folders = ((LibraryFragment) main.getCurrentFragment()).getCurrentFragment().getView();
        String hiddenFolders = main.getString(R.string.hidden_folders);
        // Waits until the hidden-folders entry is on the open main screen, so its later removal is
        // a real change.
        LibraryScreens.awaitText(folders, hiddenFolders);
        assertEquals(View.VISIBLE, main.findViewById(R.id.slidingmenu_hidden_folders).getVisibility());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.preference_show_hidden_folders).performClick();
        LibraryScreens.settle();

        // The preference key is read with a default of true, so false here can only come from the
        // click having stored it.
        assertFalse(MusicPreferences.getInstance().getBoolean("show_hidden_folders", true));
        assertEquals(View.GONE, main.findViewById(R.id.slidingmenu_hidden_folders).getVisibility());
        // The entry disappears asynchronously, so this polls. The next line checks that an
        // ordinary entry ("Road Trip") is still listed.
        LibraryScreens.await(() -> !LibraryScreens.texts(folders).contains(hiddenFolders));
        assertTrue(LibraryScreens.texts(folders).contains("Road Trip"));
    }

    @Test
    public void theChosenPlaylistAddPositionIsStoredAndShown() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        String top = settings.getString(R.string.add_music_position_top);
        // The default tip shows the "end" position before any choice.
        assertEquals(settings.getString(R.string.add_music_position_end),
                tips(settings.findViewById(R.id.preference_playlist_add_position)));

        settings.findViewById(R.id.preference_playlist_add_position).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        // Position 0 is the first option in the dialog's list; picking it stores 0 and must also
        // close the dialog.
        list.performItemClick(null, 0, 0);

        assertEquals(0, MusicPreferences.getInstance().getPlaylistAddPosition());
        assertFalse(dialog.isShowing());
        controller.recreate();
        // After recreation the tip shows the "top" text, matching the stored 0.
        assertEquals(top, tips(controller.get().findViewById(R.id.preference_playlist_add_position)));
    }

    @Test
    public void theShakeRowShowsTheNumberChosenInItsDialog() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.preference_shake_level);
        TextView summary = row.findViewById(R.id.preference_item_summary);
        // The shake row's summary starts at 5.
        assertEquals("5", summary.getText().toString());

        row.performClick();
        LibraryScreens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5", ((TextView) dialog.findViewById(R.id.shake_level_number)).getText().toString());
        // The plus button raises the dialog's number from 5 to 6 without storing it yet.
        dialog.findViewById(R.id.shake_level_plus).performClick();
        assertEquals("6", ((TextView) dialog.findViewById(R.id.shake_level_number)).getText().toString());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        LibraryScreens.settle();

        // The same summary view, still attached, now shows 6, so OK updated the live row without a
        // recreate.
        assertEquals("6", summary.getText().toString());
    }

    @Test
    public void aSongCountFromTheLimitDialogCapsRecentlyAndMostPlayedAndABadCountIsRefused() throws Exception {
        long now = System.currentTimeMillis();
        DatabaseManager db = DatabaseManager.getInstance();
        for (Music song : LibraryScreens.library(folder.getRoot())) {
            // Each song gets play time `now - id` (song 1 one millisecond back, song 2 two) and
            // one play, so all seeded songs count as played.
            db.updatePlayTime(song.getId(), now - song.getId(), 0);
            db.increasePlayCount(song.getId());
        }
        // Before any limit, set -2 returns all three seeded songs.
        assertEquals(3, db.getMusicsInSet(-2).size());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.preference_playlist_track_limit);
        assertEquals(settings.getString(R.string.playlist_limit_month_6), tips(row));

        row.performClick();
        LibraryScreens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup options = dialog.findViewById(R.id.playlist_limit_container);
        // Picks the last option in the limit dialog, then types into its count field.
        options.getChildAt(options.getChildCount() - 1).performClick();
        TextView count = dialog.findViewById(R.id.playlist_limit_edittext);
        count.setText("0");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // A count of 0 is refused with the input error toast, and the dialog stays open so the
        // user can correct it.
        assertEquals(settings.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        count.setText("2");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        LibraryScreens.settle();

        assertFalse(dialog.isShowing());
        assertEquals("2", tips(row));
        // With a limit of 2, sets -2 and -11 and the count for -2 each drop from three to two.
        assertEquals(2, db.getMusicsInSet(-2).size());
        assertEquals(2, db.getMusicsInSet(-11).size());
        assertEquals(2, db.getMusicCount(-2));
    }

    @Test
    public void rateForUsOpensTheAppsStorePage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.preference_rate_for_us).performClick();
        LibraryScreens.settle();

        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertNotNull("no activity was started", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened URI is the store's details page for this app's own package name.
        assertEquals("market://details?id=" + settings.getPackageName(), opened.getDataString());
    }

}
