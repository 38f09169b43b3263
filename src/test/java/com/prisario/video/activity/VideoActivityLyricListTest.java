/*
 * Robolectric tests for the subtitle list screen that the player opens from its subtitle panel.
 * Each test starts from the same state: three saved subtitle files, two videos queued with Harbour
 * first, and a started player. The tests reach the list through the player's own subtitle dialog
 * and build it from the intent the player started for a result. They then check four things: which
 * files are listed for the video, that picking, renaming or browsing to a file stores it for the
 * video and shows its cue, that the typed name filters the list, and that the player's panel
 * follows the next video.
 */
package com.prisario.video.activity;

import static app.core.video.subtitle.loader.SubtitleFixture.idle;
import static app.core.video.subtitle.loader.SubtitleFixture.playAt;
import static app.core.video.subtitle.loader.SubtitleFixture.queue;
import static app.core.video.subtitle.loader.SubtitleFixture.startPlayer;
import static app.core.video.subtitle.loader.SubtitleFixture.video;
import static app.core.video.subtitle.loader.SubtitleFixture.waitUntil;
import static app.core.video.subtitle.loader.SubtitleFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.LyricPaths;
import app.core.video.subtitle.loader.SubtitleFixture;
import app.database.MediaDao;
import app.media.lyric.MediaRenamer;
import app.video.util.ClickGuard;
import video.dialog.LyricFileDialog;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityLyricListTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MediaItem movie;
    private VideoPlayActivity player;
    private File english;

    @Before
    public void playAVideoWithSubtitlesSaved() throws Exception {
        SubtitleFixture.reset();
        File saved = new File(LyricPaths.VIDEO_SUBTITLE_DIR);
        english = write(new File(saved, "Harbour.en.srt"), "1\n00:00:01,000 --> 00:00:02,000\nEnglish line\n");
        write(new File(saved, "Harbour.de.vtt"), "WEBVTT\n\n00:01.000 --> 00:02.000\nDeutsche Zeile\n");
        write(new File(saved, "Unrelated.srt"), "1\n00:00:01,000 --> 00:00:02,000\nOther\n");
        File movies = temp.newFolder("Movies");
        movie = video(movies, "Harbour.mp4");
        queue(movie, video(movies, "Lighthouse.mp4"));
        player = startPlayer();
    }

    @After
    public void removeSavedSubtitles() {
        // Clears the saved subtitle folder written in setup, so no file carries over into the next
        // test.
        SubtitleFixture.removeSavedSubtitles();
    }

    /**
     * The list must be built from the intent the player started for a result, so the result it
     * finishes with belongs to that request; the wait covers rows that are filled after setup
     * returns.
     */
    private VideoActivityLyricList openList() throws InterruptedException {
        player.showSubtitleDialog();
        idle();
        player.findViewById(R.id.subtitle_local).performClick();
        Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
        VideoActivityLyricList list = Robolectric.buildActivity(VideoActivityLyricList.class, intent).setup().get();
        waitUntil("the subtitles are listed", () -> rows(list).size() > 0);
        return list;
    }

    /**
     * Reads only the children the RecyclerView has laid out and sorts their titles, so the asserts
     * do not depend on the adapter's order.
     */
    private static List<String> rows(VideoActivityLyricList list) {
        RecyclerView view = list.findViewById(R.id.video_recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            rows.add(((TextView) view.getChildAt(i).findViewById(R.id.music_item_title)).getText().toString());
        }
        Collections.sort(rows);
        return rows;
    }

    /**
     * Checks three places in turn: the controller's current item, the stored media row, and the
     * text drawn by the player's subtitle view.
     */
    private void assertKept(File subtitle, String line) throws InterruptedException {
        waitUntil("the player's video has the subtitle",
                () -> subtitle.getAbsolutePath().equals(AudioController.getInstance().getCurrentMediaItem().getLrcPath()));
        assertEquals(subtitle.getAbsolutePath(), MediaDao.getMediaItemByPath(movie.getPath()).getLrcPath());
        SubtitleView view = player.findViewById(R.id.player_subtitle_view);
        // Seeks to 1500 ms on each poll because that time falls inside the 1 s to 2 s cue of every
        // subtitle the tests use.
        waitUntil("the subtitle is shown", () -> {
            playAt(1500);
            return line.equals(view.getText().toString());
        });
    }

    @Test
    public void aSubtitlePickedFromTheListIsKeptForTheVideo() throws Exception {
        VideoActivityLyricList list = openList();
        // Unrelated.srt is written to the same folder but is not listed for Harbour.mp4.
        assertEquals(List.of("Harbour.de.vtt", "Harbour.en.srt"), rows(list));

        pick(list, "Harbour.en.srt");

        assertTrue(list.isFinishing());
        // The pick finishes the list with result code 1 for the player that asked for it.
        assertEquals(1, shadowOf(list).getResultCode());
        assertKept(english, "English line");
    }

    /**
     * Clicks every laid-out row whose title equals the name; if no row matches, nothing is
     * clicked.
     */
    private static void pick(VideoActivityLyricList list, String name) {
        RecyclerView view = list.findViewById(R.id.video_recyclerview);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (name.equals(((TextView) view.getChildAt(i).findViewById(R.id.music_item_title)).getText().toString())) {
                view.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void afterAPickTheOpenPlayersSubtitlePanelFollowsTheNextVideo() throws Exception {
        pick(openList(), "Harbour.en.srt");
        assertKept(english, "English line");

        // Clears ClickGuard's static lastClickTime so the taps made earlier in this test do not
        // bear on the next-video tap.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        player.findViewById(R.id.video_overlay_next).performClick();
        waitUntil("the next video plays", () -> "Lighthouse".equals(AudioController.getInstance().getCurrentMediaItem().getTitle()));
        player.showSubtitleDialog();
        idle();

        // Lighthouse has no subtitle, so after the switch the panel's title must read the "none"
        // text and not keep Harbour's pick.
        assertEquals(player.getString(R.string.video_subtitle_none),
                ((TextView) player.findViewById(R.id.subtitle_title)).getText().toString());
    }

    /**
     * Depth-first, pre-order search that returns the first view the predicate accepts, or null
     * when no view in the tree does.
     */
    private static android.view.View find(android.view.View view, java.util.function.Predicate<android.view.View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void renamingThePickedSubtitleKeepsItPickedUnderItsNewName() throws Exception {
        // Called with the movie and the English file's path before the list opens; the test later
        // expects the renamed file to still be the movie's subtitle.
        MediaRenamer.renameItem(movie, english.getAbsolutePath());
        VideoActivityLyricList list = openList();
        RecyclerView view = list.findViewById(R.id.video_recyclerview);
        // Child 0 is taken to be the English file, which the prefilled name checked below
        // confirms.
        view.getChildAt(0).performLongClick();
        idle();
        LyricFileDialog menu = (LyricFileDialog) list.getSupportFragmentManager().getFragments().get(0);
        menu.getView().findViewById(R.id.lyric_rename).performClick();
        idle();
        android.view.View rename = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText name = (EditText) find(rename, v -> v instanceof EditText);
        // The rename box shows the name without its last extension, and the saved file keeps that
        // extension.
        assertEquals("Harbour.en", name.getText().toString());
        name.setText("Harbour English");
        find(rename, v -> v instanceof TextView && "OK".equals(((TextView) v).getText().toString())).performClick();

        File renamed = new File(LyricPaths.VIDEO_SUBTITLE_DIR, "Harbour English.srt");
        waitUntil("the list shows the new name", () -> rows(list).contains("Harbour English.srt"));
        assertTrue(renamed.isFile());
        assertTrue(!english.exists());
        assertKept(renamed, "English line");
    }

    @Test
    public void theListFiltersByTheTypedName() throws Exception {
        VideoActivityLyricList list = openList();
        ((EditText) list.findViewById(R.id.search_edit_text)).setText("EN.S");
        idle();
        assertEquals(List.of("Harbour.en.srt"), rows(list));
    }

    @Test
    public void aSubtitlePickedInTheFolderBrowserIsKeptAndClosesTheList() throws Exception {
        File downloaded = write(new File(Environment.getExternalStorageDirectory(), "Download/Harbour (German).vtt"),
                "WEBVTT\n\n00:01.000 --> 00:02.000\nDeutsche Zeile\n");
        // A player opened and left before this one: its panels no longer hear the pick.
        Robolectric.buildActivity(VideoPlayActivity.class).setup().pause().stop().destroy();
        idle();
        VideoActivityLyricList list = openList();
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_browse, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        VideoActivityLyricBrowser browser = Robolectric.buildActivity(VideoActivityLyricBrowser.class, intent).setup().get();
        ListView files = browser.findViewById(R.id.lrc_browser_list);

        // Taps the folder first and then the file inside it, each by the position where its name
        // is found in the browser's adapter.
        for (String name : new String[]{"Download", "Harbour (German).vtt"}) {
            int position = -1;
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                if (name.equals(((VideoLyricFile) files.getAdapter().getItem(i)).getName())) {
                    position = i;
                }
            }
            assertTrue(name + " is listed", position >= 0);
            files.performItemClick(null, position, position);
            idle();
        }

        // Choosing a file in the browser finishes both the browser and the list that opened it.
        assertTrue(browser.isFinishing());
        assertTrue(list.isFinishing());
        assertKept(downloaded, "Deutsche Zeile");
    }
}
