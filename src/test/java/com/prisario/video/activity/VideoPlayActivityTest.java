package com.prisario.video.activity;

import static com.prisario.video.activity.VideoScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.skin.theme.ThemeManager;
import app.video.util.ClickGuard;
import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        VideoScreens.reset();
        VideoScreens.library(storage.getRoot());
        controller = AudioController.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    private static String title(VideoPlayActivity player) {
        return ((TextView) player.findViewById(R.id.video_overlay_title)).getText().toString();
    }

    private static void tap(VideoPlayActivity player, int id) {
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        player.findViewById(id).performClick();
    }

    @Test
    public void playPauseAndNextInThePlayer() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Movies"), "Alpine Lake");
        await(() -> player.findViewById(R.id.video_overlay_play).isSelected());

        tap(player, R.id.video_overlay_play);
        await(() -> !controller.isPlaying() && !player.findViewById(R.id.video_overlay_play).isSelected());

        tap(player, R.id.video_overlay_play);
        await(() -> controller.isPlaying() && player.findViewById(R.id.video_overlay_play).isSelected());

        tap(player, R.id.video_overlay_next);
        await(() -> controller.isPlaying() && "City Lights".equals(controller.getCurrentMediaItem().getTitle()));
        await(() -> "City Lights".equals(title(player)));
    }

    @Test
    @Config(qualifiers = "w200dp-h470dp")
    public void theFirstPlaysHelpAndThePlayingVideosNameAreReadable() {
        // A screen too narrow for the two side hints to stand on one line each: they wrap apart.
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        VideoPlayActivity player = VideoScreens.play(folder, "Alpine Lake");
        View help = player.getWindow().getDecorView();
        Rect brightness = bounds(VideoScreens.findText(help, player.getString(R.string.video_help_brightness)));
        Rect volume = bounds(VideoScreens.findText(help, player.getString(R.string.video_help_volume)));
        assertFalse(brightness.isEmpty() || volume.isEmpty());
        assertFalse(Rect.intersects(brightness, volume));

        TextView playing = (TextView) VideoScreens.findText(folder.findViewById(R.id.video_recyclerview), "Alpine Lake");
        await(() -> ThemeManager.getInstance().getCurrentTheme().getThemeColor() == playing.getCurrentTextColor());
        assertEquals(0xFF, Color.alpha(playing.getCurrentTextColor()));
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void nextWithTheOnlyVideoOfAFolderSaysThereIsNoneAndKeepsPlaying() {
        VideoPlayActivity player = VideoScreens.play(VideoScreens.openFolder("Camera"), "Birthday");

        tap(player, R.id.video_overlay_next);
        VideoScreens.settle();

        assertEquals(player.getString(R.string.video_player_next_no_more_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.isPlaying());
        assertEquals("Birthday", controller.getCurrentMediaItem().getTitle());
    }

    @Test
    public void aVideoLeftMidwayResumesWhereItWasLeft() {
        FolderVideoActivity folder = VideoScreens.openFolder("Movies");
        VideoPlayActivity player = VideoScreens.play(folder, "Alpine Lake");
        controller.setRepeatMode(120_000, false);
        await(() -> controller.getPlayerPosition() >= 120_000);

        player.finish();
        await(() -> !controller.isPlaying());
        VideoScreens.settle();

        VideoScreens.play(folder, "Alpine Lake");
        int position = controller.getPlayerPosition();
        assertTrue("resumed at " + position, position >= 120_000 && position < 130_000);
    }
}
