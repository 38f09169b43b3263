package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.util.List;

import app.database2.DatabaseManager;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Music> songs;
    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        LibraryScreens.reset();
        songs = LibraryScreens.library(folder.getRoot());
        controller = AudioController.getInstance();
    }

    private MusicPlayActivity playing(int position) {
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
        assertEquals("3:20", ((TextView) play.findViewById(R.id.music_play_duration)).getText().toString());

        play.findViewById(R.id.music_play_next).performClick();

        await(() -> "Copper Sky".equals(title(play)));
    }

    @Test
    public void withNothingQueuedTheScreenIsTitledNowPlaying() {
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        LibraryScreens.settle();

        assertEquals(play.getString(R.string.now_playing), title(play));
        assertEquals(null, ((Toolbar) play.findViewById(R.id.toolbar)).getSubtitle());
    }

    @Test
    public void thePlayPauseButtonPausesTheSong() {
        MusicPlayActivity play = playing(1);
        await(() -> play.findViewById(R.id.music_play_play_pause).isSelected());

        play.findViewById(R.id.music_play_play_pause).performClick();

        await(() -> !controller.isPlaying() && !play.findViewById(R.id.music_play_play_pause).isSelected());
    }

    @Test
    public void theFavouriteButtonPutsTheSongInTheFavouritesAndTakesItOut() {
        MusicPlayActivity play = playing(2);

        play.findViewById(R.id.music_play_favorite).performClick();
        assertTrue(play.findViewById(R.id.music_play_favorite).isSelected());
        assertEquals("Amber Road", DatabaseManager.getInstance().getMusics(new MusicSet(1)).get(0).getTitle());

        play.findViewById(R.id.music_play_favorite).performClick();
        assertFalse(play.findViewById(R.id.music_play_favorite).isSelected());
        assertTrue(DatabaseManager.getInstance().getMusics(new MusicSet(1)).isEmpty());
    }
}
