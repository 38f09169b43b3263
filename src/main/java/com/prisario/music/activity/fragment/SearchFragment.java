/*
 * Search screen that lists tracks, albums and artists in three collapsible sections and narrows
 * them when a query is submitted. onViewCreated puts a SearchView into the toolbar, sets up the
 * list with SearchAdapter and an EmptyController, and then requests a reload. loadData builds the
 * sections, keeping each section's expanded state from the previous load. onDataLoaded passes
 * those sections to the adapter and switches between the list and the empty view. Item clicks
 * either play a track, open an album screen, or show the matching menu.
 */
package com.prisario.music.activity.fragment;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ui.EmptyController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.KeyboardUtils;
import com.lb.library.StatusBarUtils;

import app.database2.DatabaseManager;
import app.search.MusicSearchItem;
import app.search.MusicSetSearchItem;
import app.search.SearchAdapter;
import app.search.SearchItem;
import app.search.SearchSection;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.theme.ViewThemeApplier;
import app.menu.MusicInSetMenu;
import app.menu.MusicSetMenu;
import app.base.popup.ListPopupMenu;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends com.prisario.music.activity.base.BaseFragment2 implements SearchView.OnQueryTextListener, SearchAdapter.OnItemClickListener {
    private SearchAdapter adapter;

    /**
     * Source of the track section, and the set passed along when a track is played or its menu
     * opens.
     */
    private MusicSet musicSet = MusicSet.createUnknown();
    private SearchView searchView;

    private EmptyController emptyController;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onMusicChanged(Music music) {
        // Rebinds all rows so the playing indicator matches the new track, then clears focus from
        // the content root in a runnable posted 50 ms later.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());

        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        }, 50);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onMusicListChanged() {
        reloadData();
    }

    @Override
    public void onBackClick() {
        // Hides the keyboard before leaving, since the search field may still hold focus.
        KeyboardUtils.hideSoftInput(searchView.getEditText(), activity);
        super.onBackClick();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The theme can be applied before onViewCreated creates the adapter, hence the null check.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackClick();
            }
        });
        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        toolbar.addView(searchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new SearchAdapter(activity);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        emptyController = new EmptyController(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));

        onMusicListChanged();
    }

    private void updateEmptyState() {
        // Picks the list or the empty view from the adapter's row count, which after a filter
        // reflects only the matches.
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                emptyController.showList();
            } else {
                emptyController.show();
            }
        }
    }

    @Override
    protected void onDataLoaded(Object action, Object loadResult) {
        //noinspection unchecked
        List<SearchSection> items = (List<SearchSection>) loadResult;
        adapter.setSections(items);
        updateEmptyState();
    }

    @Override
    protected List<SearchSection> loadData(Object action) {
        // Copies the current sections so their expanded flags survive a reload. Indexes 0, 1 and 2
        // match tracks, albums and artists. On the first load there are no old sections, so all
        // three start expanded; a section the user collapsed stays collapsed afterwards.
        List<SearchSection> oldSections = new ArrayList<>();
        if (adapter.getSectionCount() > 0) {
            oldSections.addAll(adapter.getSections());
        }
        List<SearchSection> sectionList = new ArrayList<>(3);

        SearchSection sectionMusic = new SearchSection(R.string.tracks);
        sectionMusic.setMusics(DatabaseManager.getInstance().getMusics(musicSet));
        sectionMusic.setExpanded(oldSections.size() <= 0 ? true : oldSections.get(0).isExpanded());
        sectionList.add(sectionMusic);

        SearchSection sectionAlbum = new SearchSection(R.string.albums);
        sectionAlbum.setMusicSets(DatabaseManager.getInstance().getMusicSets(-5));
        sectionAlbum.setExpanded(oldSections.size() <= 1 ? true : oldSections.get(1).isExpanded());
        sectionList.add(sectionAlbum);

        SearchSection sectionArtist = new SearchSection(R.string.artists);
        sectionArtist.setMusicSets(DatabaseManager.getInstance().getMusicSets(-4));
        sectionArtist.setExpanded(oldSections.size() <= 2 ? true : oldSections.get(2).isExpanded());
        sectionList.add(sectionArtist);

        return sectionList;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardUtils.hideSoftInput(searchView.getEditText(), activity);
        // Filtering uses the trimmed, lower-cased query, so "  Rock " filters by "rock".
        adapter.filter(query.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not filter the list; the keyboard closes on submit.
        return false;
    }

    @Override
    public void onItemClick(View clickView, SearchItem item) {
        KeyboardUtils.hideSoftInput(searchView.getEditText(), activity);
        ListPopupMenu<BaseActivity> menu;
        // For a track, a tap anywhere except its menu button plays it within musicSet, and the
        // menu button opens the in-set track menu. For an album or artist, a tap opens its track
        // screen and the menu button opens the set menu.
        if (item.isMusicItem()) {
            Music music = ((MusicSearchItem) item).getMusic();
            if (clickView.getId() != R.id.music_item_menu) {
                AudioController.getInstance().setMusicFromSet(musicSet, music);
                return;
            }
            menu = new MusicInSetMenu(activity, music, musicSet);
        } else {
            // This local variable shadows the field, so the album screen and menu get the clicked
            // set.
            MusicSet musicSet = ((MusicSetSearchItem) item).getMusicSet();
            if (clickView.getId() != R.id.music_item_menu) {
                ActivityAlbumMusic.start(activity, musicSet, false);
                return;
            }
            menu = new MusicSetMenu(activity, musicSet);
        }
        menu.show(clickView);
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        // Handles two theme keys and returns true for them: the edit-text background is tinted by
        // multiplying it with the theme color, and the edit text itself is themed through the
        // theme factory's listener. Any other key returns false to report that it was not handled.
        if ("editTextBackground".equals(key)) {
            view.getBackground().setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
        } else if ("editText".equals(key)) {
            ((ViewThemeApplier) ThemeManager.getInstance().getThemeFactory().getListener()).applyEditText((EditText) view, theme);
        } else {
            return false;
        }
        return true;
    }
}
