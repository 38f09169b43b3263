/*
 * Checks SearchVideoActivity over a library that VideoScreens.library builds in a temporary
 * folder. The search screen is opened from the main screen's toolbar search action and starts with
 * all four videos. Typed words narrow the list, a found video plays on its own, a search with no
 * match shows the empty layout, and clearing the words brings back every video. The list updates
 * do not happen at once, so the checks use await instead of asserting directly.
 */
package com.prisario.video.activity;

import static com.prisario.video.activity.VideoScreens.await;
import static com.prisario.video.activity.VideoScreens.column;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.player.module.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import freemusic.equalizer.bassbooster.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SearchVideoActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        VideoScreens.reset();
        // Each test gets a fresh storage root from the TemporaryFolder rule.
        VideoScreens.library(storage.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        VideoScreens.tearDown();
    }

    /**
     * Searches the view tree depth first and returns the first EditText found, or null if there is
     * none. The search box sits inside the toolbar and is reached this way rather than by an id.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SearchVideoActivity openSearch() {
        VideoMainActivity main = VideoScreens.openMain();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView().performClick();
        SearchVideoActivity search = VideoScreens.startNext(main, SearchVideoActivity.class);
        RecyclerView list = search.findViewById(R.id.recyclerview);
        // Waiting for all four videos here means each test starts its search from the full list.
        await(() -> list.getAdapter().getItemCount() == 4);
        return search;
    }

    @Test
    public void typedWordsNarrowTheVideosAndAFoundVideoPlays() {
        SearchVideoActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.recyclerview);

        // Upper-case "LIGHT" still matches "City Lights", so matching ignores case.
        field(search.findViewById(R.id.toolbar)).setText("LIGHT");
        await(() -> column(list, R.id.tv_video_name).equals(List.of("City Lights")));

        VideoScreens.row(list, "City Lights").performClick();
        VideoScreens.startNext(search, VideoPlayActivity.class);
        AudioController controller = AudioController.getInstance();
        await(() -> controller.isPlaying() && "City Lights".equals(controller.getCurrentMediaItem().getTitle()));
        // Playing from a search result queues only that video.
        assertEquals(1, controller.getQueueSize());
    }

    @Test
    public void wordsMatchingNothingSaySoAndClearingThemBringsEveryVideoBack() {
        SearchVideoActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.recyclerview);
        View empty = search.findViewById(R.id.layout_list_empty);
        EditText field = field(search.findViewById(R.id.toolbar));
        field.setText("zzz");
        await(() -> list.getAdapter().getItemCount() == 0);
        await(() -> empty.getVisibility() == View.VISIBLE);
        // The empty layout holds exactly one text: the no-result tip.
        assertEquals(List.of(search.getString(R.string.video_no_search_result_tips)), VideoScreens.texts(empty));

        field.setText("");

        await(() -> list.getAdapter().getItemCount() == 4);
        await(() -> empty.getVisibility() != View.VISIBLE);
        // Only the first three names are compared, in alphabetical order.
        assertEquals(List.of("Alpine Lake", "Birthday", "City Lights"), column(list, R.id.tv_video_name).subList(0, 3));
    }
}
