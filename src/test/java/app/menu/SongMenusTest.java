/*
 * Tests the song and album popup menus on the queue screen. Three songs sit in external storage's
 * Music folder, and only Song 3 is on "Other Album". Song 1 and Song 2 are queued, and Song 1 is
 * playing. The helpers show a menu anchored at the toolbar, find an item by its string resource
 * and click it, then settle. The tests follow each action into the queue, the library, a
 * confirmation dialog or a started intent.
 */
package app.menu;

import static com.prisario.music.activity.LibraryScreens.titles;
import static com.prisario.music.model.player.module.PlaybackFixture.await;
import static com.prisario.music.model.player.module.PlaybackFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlaybackFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.popup.ListPopupMenu;
import app.database2.DatabaseManager;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SongMenusTest {

    private List<Music> songs;
    private AudioController controller;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        PlaybackFixture.resetSingletons();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        List<Music> made = PlaybackFixture.songs(dir, 3);
        // Gives the album set used in the last test exactly one song.
        made.get(2).setAlbum("Other Album");
        DatabaseManager.getInstance().insertMusics(made);
        songs = DatabaseManager.getInstance().getMusics(MusicSet.createUnknown());
        controller = PlaybackFixture.readyController();
        // Song 3 stays out of the queue, so adding it can be seen in the queue's order.
        controller.setMusicQueue(songs.subList(0, 2), 0);
        PlaybackFixture.awaitPlaying(controller, "Song 1");
        activity = Robolectric.buildActivity(ActivityMusicQueue.class).setup().get();
        settle();
    }

    @After
    public void tearDown() throws Exception {
        PlaybackFixture.tearDown();
    }

    /**
     * Builds every row from the adapter, so rows are read whether or not the ListView has laid
     * them out.
     */
    private static List<String> rows(PopupWindow popup) {
        ListView list = (ListView) popup.getContentView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.popup_menu_title)).getText().toString());
        }
        return rows;
    }

    private PopupWindow show(ListPopupMenu<BaseActivity> menu) {
        menu.show(activity.findViewById(R.id.toolbar));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Fails with the menu's actual rows when the item is missing. It also requires the popup to
     * close after the click.
     */
    private void click(ListPopupMenu<BaseActivity> menu, int titleRes) {
        PopupWindow popup = show(menu);
        int position = rows(popup).indexOf(activity.getString(titleRes));
        if (position < 0) {
            fail("the menu has no " + activity.getString(titleRes) + ": " + rows(popup));
        }
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(null, position, 0);
        settle();
        assertFalse(popup.isShowing());
    }

    /**
     * Returns the first dialog fragment whose dialog is showing, or null when none is.
     */
    private Dialog shownDialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    private static Music find(List<Music> musics, String title) {
        for (Music music : musics) {
            if (title.equals(music.getTitle())) {
                return music;
            }
        }
        return null;
    }

    @Test
    public void playNextPutsTheSongAfterTheCurrentOneAndAddToQueueAtTheEnd() {
        // Play next inserts Song 3 right after the current song at index 0. Add to queue appends
        // Song 1 at the end even though it is already queued, and index 0 stays current. Calling
        // next then proves that Song 3 follows.
        click(new MusicInSetMenu(activity, songs.get(2), MusicSet.createUnknown()), R.string.play_next);
        assertEquals(Arrays.asList("Song 1", "Song 3", "Song 2"), titles(controller.getMusicList(false)));
        assertEquals("Song 1", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());

        click(new MusicInSetMenu(activity, songs.get(0), MusicSet.createUnknown()), R.string.add_to_queue);
        assertEquals(Arrays.asList("Song 1", "Song 3", "Song 2", "Song 1"), titles(controller.getMusicList(false)));
        assertEquals(0, controller.getCurrentIndex());

        controller.next();
        PlaybackFixture.awaitPlaying(controller, "Song 3");
    }

    @Test
    public void insideAPlaylistTheSongIsRemovedFromThePlaylistOnlyElsewhereItIsDeleted() {
        MusicSet playlist = DatabaseManager.getInstance().createPlaylist("Road");
        DatabaseManager.getInstance().addMusicsToPlaylist(songs, playlist.getId());
        // Outside a playlist the menu offers delete and no remove. Inside the playlist, remove
        // takes Song 2 out of that playlist only, and the library keeps all three songs.
        PopupWindow elsewhere = show(new MusicInSetMenu(activity, songs.get(1), MusicSet.createUnknown()));
        assertTrue(rows(elsewhere).contains(activity.getString(R.string.delete)));
        assertFalse(rows(elsewhere).contains(activity.getString(R.string.remove)));
        elsewhere.dismiss();

        click(new MusicInSetMenu(activity, songs.get(1), playlist), R.string.remove);
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        MusicSet set = playlist;
        await(() -> DatabaseManager.getInstance().getMusics(set).size() == 2);

        assertEquals(Arrays.asList("Song 1", "Song 3"), titles(DatabaseManager.getInstance().getMusics(playlist)));
        assertEquals(3, DatabaseManager.getInstance().getMusics(MusicSet.createUnknown()).size());
    }

    @Test
    public void playInTheQueueMenuJumpsToTheSongWithinTheQueue() {
        click(new MusicMenu(activity, controller.getMusicList(false).get(1)), R.string.operation_play);

        PlaybackFixture.awaitPlaying(controller, "Song 2");
        assertEquals(Arrays.asList("Song 1", "Song 2"), titles(controller.getMusicList(false)));
    }

    @Test
    public void deleteAsksFirstThenTakesTheSongOutOfTheLibraryAndTheQueue() {
        // The queue keeps both songs until the dialog is confirmed. Afterwards Song 2 leaves the
        // library and the queue, its file stays on disk and Song 1 stays current.
        click(new MusicMenu(activity, controller.getMusicList(false).get(1)), R.string.delete);
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        assertEquals(2, controller.getQueueSize());

        dialog.findViewById(R.id.dialog_button_ok).performClick();

        await(() -> controller.getQueueSize() == 1);
        assertEquals(Arrays.asList("Song 1", "Song 3"),
                titles(DatabaseManager.getInstance().getMusics(MusicSet.createUnknown())));
        assertTrue(new File(songs.get(1).getPath()).exists());
        assertEquals("Song 1", controller.getCurrentMusic().getTitle());
    }

    @Test
    public void shareOffersTheSongsFileToOtherApps() {
        click(new MusicMenu(activity, songs.get(1)), R.string.dlg_share_music);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The latest toast becomes the failure message, so a missing chooser shows whatever error
        // the menu raised.
        assertNotNull(ShadowToast.getTextOfLatestToast(), chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content URI from the app's file provider authority, not as
        // a file path.
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getString(R.string.file_provider_name), stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/song2.mp3"));
    }

    /**
     * Sets the write-settings app-op for this app's uid and package. This is the grant the
     * ringtone action waits for.
     */
    private void writeSettings(int mode) {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                activity.getPackageName(), mode);
    }

    @Test
    public void setAsRingtoneWaitsForTheWriteSettingsGrantThenSetsIt() {
        // Without the grant, the menu opens the write-settings screen for this package. The grant
        // is then given and a cancelled result is delivered, and the ringtone is still expected to
        // be set. This shows that the grant is checked again rather than taken from the result
        // code. The expected ringtone is the media store URI for song id 2.
        writeSettings(AppOpsManager.MODE_ERRORED);
        click(new MusicMenu(activity, songs.get(1)), R.string.dlg_ringtone_2);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);

        Uri expected = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "2");
        await(() -> expected.equals(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void anAlbumsPlayNextAndPlayItemsQueueItsSongs() {
        MusicSet album = null;
        // Set type -5 lists albums.
        for (MusicSet set : DatabaseManager.getInstance().getMusicSets(-5)) {
            if ("Other Album".equals(set.getName())) {
                album = set;
            }
        }
        assertNotNull(album);

        // Play next adds the album's only song after Song 1, which is awaited because the queue
        // grows after the click. Play then replaces the whole queue with the album's songs and
        // starts Song 3.
        click(new MusicSetMenu(activity, album), R.string.play_next);
        await(() -> controller.getQueueSize() == 3);
        assertEquals(Arrays.asList("Song 1", "Song 3", "Song 2"), titles(controller.getMusicList(false)));
        assertEquals("Song 1", controller.getCurrentMusic().getTitle());

        click(new MusicSetMenu(activity, album), R.string.operation_play);
        PlaybackFixture.awaitPlaying(controller, "Song 3");
        assertEquals(Arrays.asList("Song 3"), titles(controller.getMusicList(false)));
    }
}
