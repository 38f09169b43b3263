/*
 * Opens the now-playing screen with Robolectric after the shared AudioController starts playing
 * from a three-song library, then presses its buttons and toolbar menus. It checks the screen, the
 * controller, saved preferences and the database. setUp calls LibraryScreens.reset, builds the
 * library in a temporary folder and keeps the song list it returns. playing chains queueing,
 * waiting for playback and building the screen, in that order. Some checks read private fields of
 * the player, its engine and the effect view by reflection, so they rely on those field names.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import app.database2.DatabaseManager;
import app.music.util.MusicPreferences;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Songs in the order library returned them; playing(0) plays Blue Morning and playing(2) plays
     * Amber Road.
     */
    private List<Music> songs;
    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
    }

    private MusicPlayActivity playing(int position) {
        // Queues every song starting at position and waits until the controller plays that title;
        // only then is the screen built, so it opens on a song already playing.
        controller.setMusicQueue(songs, position);
        String title = songs.get(position).getTitle();
        await(() -> controller.isPlaying() && title.equals(controller.getCurrentMusic().getTitle()));
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        LibraryScreens.settle();
        return play;
    }

    private static String title(MusicPlayActivity play) {
        return ((Toolbar) play.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void theScreenFollowsTheSongTheNextButtonMovesTo() {
        MusicPlayActivity play = playing(0);
        assertEquals("Blue Morning", title(play));
        assertEquals("Nora Vale", ((Toolbar) play.findViewById(R.id.toolbar)).getSubtitle().toString());
        // 3:20 is the first song's length shown as minutes and seconds.
        assertEquals("3:20", ((TextView) play.findViewById(R.id.music_play_duration)).getText().toString());

        play.findViewById(R.id.music_play_next).performClick();

        // Next moves from Blue Morning to Copper Sky, the following song in the queue; the title
        // updates after the controller switches, hence the await.
        await(() -> "Copper Sky".equals(title(play)));
    }

    @Test
    public void withNothingQueuedTheScreenIsTitledNowPlaying() {
        // No queue is set here, so the screen falls back to the now_playing string and shows no
        // subtitle.
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        LibraryScreens.settle();

        assertEquals(play.getString(R.string.now_playing), title(play));
        assertEquals(null, ((Toolbar) play.findViewById(R.id.toolbar)).getSubtitle());
    }

    @Test
    public void thePlayPauseButtonPausesTheSong() {
        MusicPlayActivity play = playing(1);
        // Selected means the button shows the playing state.
        await(() -> play.findViewById(R.id.music_play_play_pause).isSelected());

        play.findViewById(R.id.music_play_play_pause).performClick();

        // One click pauses: the controller stops and the button is cleared.
        await(() -> !controller.isPlaying() && !play.findViewById(R.id.music_play_play_pause).isSelected());
    }

    @Test
    public void speedAndPitchFromTheToolbarChangeTheSpeedAndKeepThePitch() {
        MusicPlayActivity play = playing(0);
        ((Toolbar) play.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_tempo, 0);
        LibraryScreens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar speed = dialog.findViewById(R.id.popup_seek_speed);
        // The speed bar starts at its midpoint, 50.
        assertEquals(50, speed.getProgress());

        // The user drags the speed bar three quarters along: 1.5x.
        speed.setProgress(75);
        // The listener is called by hand with fromUser true, so the change counts as a drag by the
        // user.
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 75, true);

        assertEquals(1.5f, MusicPreferences.getInstance().getPlaySpeed(), 0.001f);
        // Reaches the private player, then its engine, by field name; renaming either breaks this
        // lookup.
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "player"), "engine");
        // The engine's speed is awaited because it is applied after the preference; pitch must
        // stay at 1.0.
        await(() -> Math.abs(ReflectionHelpers.<Float>getField(engine, "speed") - 1.5f) < 0.001f);
        assertEquals(1.0f, ReflectionHelpers.<Float>getField(engine, "pitch"), 0.001f);
    }

    @Test
    public void theMoreButtonOpensThePlayingSongsMenu() {
        MusicPlayActivity play = playing(1);

        ((Toolbar) play.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView().performClick();
        LibraryScreens.clickMenuItem(play.getString(R.string.details));
        LibraryScreens.settle();

        Dialog details = ShadowDialog.getLatestDialog();
        // The details dialog shows the path of the song at position 1, the one playing.
        assertEquals(songs.get(1).getPath(),
                ((TextView) details.findViewById(R.id.tv_music_detail_path)).getText().toString());
    }

    @Test
    public void aPicturePickedFromTheGalleryBecomesTheSongsArtwork() throws Exception {
        MusicPlayActivity play = playing(0);
        File picture = folder.newFile("cover.jpg");
        ((Toolbar) play.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView().performClick();
        LibraryScreens.clickMenuItem(play.getString(R.string.dlg_manage_artwork));
        LibraryScreens.settle();

        ShadowDialog.getLatestDialog().findViewById(R.id.album_from_gallery).performClick();
        Intent pick = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the picture's file URI, as if the gallery had returned it.
        shadowOf(play).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The artwork path is set after the result arrives, so it is awaited.
        await(() -> controller.getCurrentMusic().getAlbumArtPath() != null);
        String copy = controller.getCurrentMusic().getAlbumArtPath();
        for (Music music : DatabaseManager.getInstance().getMusics(MusicSet.createUnknown())) {
            // Only the playing song takes the stored path; every other song keeps null artwork.
            assertEquals(music.getId() == songs.get(0).getId() ? copy : null, music.getAlbumArtPath());
        }
    }

    @Test
    public void theEffectChoosersPagesShowSquaresThatFitTheScreen() {
        MusicPlayActivity play = playing(0);
        play.findViewById(R.id.music_play_pager_effect).performClick();
        Intent opened = shadowOf(play).getNextStartedActivity();
        assertEquals(JYEffectActivity.class.getName(), opened.getComponent().getClassName());

        JYEffectActivity chooser = Robolectric.buildActivity(JYEffectActivity.class, opened).setup().get();
        LibraryScreens.settle();

        View square = chooser.findViewById(R.id.square_layout);
        int screen = chooser.getWindow().getDecorView().getWidth();
        // The square fits within the window width and is as tall as it is wide.
        assertTrue(square.getWidth() > 0 && square.getWidth() <= screen);
        assertEquals(square.getWidth(), square.getHeight());
    }

    @Test
    public void anEffectChosenInTheEffectChooserIsDrawnAroundTheSongsPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller.setMusicQueue(songs, 0);
        await(() -> controller.isPlaying());
        ActivityController<MusicPlayActivity> screen = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        LibraryScreens.settle();
        View effect = screen.get().findViewById(R.id.music_play_pager_item_effectView);
        // The effect view's private effect field is -1 before any choice.
        assertEquals(-1, (int) ReflectionHelpers.getField(effect, "effect"));
        screen.get().findViewById(R.id.music_play_pager_effect).performClick();
        JYEffectActivity chooser = Robolectric.buildActivity(JYEffectActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        LibraryScreens.settle();
        TextView use = chooser.findViewById(R.id.use_effect);

        ((com.prisario.music.view.viewpager.ViewPager) chooser.findViewById(R.id.viewpager)).setCurrentItem(2);
        LibraryScreens.settle();
        assertEquals(chooser.getString(R.string.use_effect), use.getText().toString());
        use.performClick();

        // After the tap the button text flips to not_use_effect.
        assertEquals(chooser.getString(R.string.not_use_effect), use.getText().toString());
        // Pausing and resuming the now-playing screen makes it pick up the choice, so its effect
        // view then holds 2, the chosen page.
        screen.pause().resume();
        LibraryScreens.settle();
        assertEquals(2, (int) ReflectionHelpers.getField(effect, "effect"));
    }

    @Test
    public void theFavouriteButtonPutsTheSongInTheFavouritesAndTakesItOut() {
        MusicPlayActivity play = playing(2);

        play.findViewById(R.id.music_play_favorite).performClick();
        assertTrue(play.findViewById(R.id.music_play_favorite).isSelected());
        // Set 1 is read as the favourites; Amber Road, the playing song, is its first entry.
        assertEquals("Amber Road", DatabaseManager.getInstance().getMusics(new MusicSet(1)).get(0).getTitle());

        play.findViewById(R.id.music_play_favorite).performClick();
        assertFalse(play.findViewById(R.id.music_play_favorite).isSelected());
        // A second click takes the song out again, leaving set 1 empty.
        assertTrue(DatabaseManager.getInstance().getMusics(new MusicSet(1)).isEmpty());
    }
}
