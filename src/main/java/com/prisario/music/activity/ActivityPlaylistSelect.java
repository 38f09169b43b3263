/*
 * Adds a list of songs to the playlists the user ticks. Each static starter stores the songs in
 * DataHolder under "key_music_items"; initView reads them and onSaveInstanceState puts them back.
 * Playlists come from loadData and onDataLoaded, triggered through onMusicListChanged, and
 * PlaylistAdapter reports selection counts that turn the add button on or off.
 * confirmAddToPlaylist writes on BackgroundExecutor, then on the UI thread sets RESULT_OK,
 * finishes, notifies the controller and shows a toast.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.ColorUtils;
import com.lb.library.DataHolder;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;

import app.adapter.PlaylistAdapter;
import app.adapter.PlaylistAdapter.SelectionListener;
import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityPlaylistSelect extends BaseActivity implements SelectionListener {
    private PlaylistAdapter adapter;
    private List<Music> musics;
    private View addButton;

    private void confirmAddToPlaylist() {
        // Null or empty songs mean a toast and no database work.
        if (this.musics == null || this.musics.isEmpty()) {
            ToastUtils.show(this, R.string.select_musics_empty);
            return;
        }
        // Copy of the adapter's selection, used by the background task.
        final List<MusicSet> selectPlaylists = new ArrayList<>(adapter.getSelectedSongs());
        if (selectPlaylists.isEmpty()) {
            ToastUtils.show(this, R.string.select_playlist_empty);
            return;
        }
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // A false result is shown as the list_contains_music toast instead of success.
                final boolean succeed = DatabaseManager.getInstance().syncMusicsToSets(musics, selectPlaylists);
                // When the set with id 1 is a target, the songs are also marked favorite and the
                // controller's copy of the list is updated.
                if (selectPlaylists.contains(new MusicSet(1))) {
                    for (Music music : musics) {
                        music.setFavorite(true);
                    }
                    AudioController.getInstance().updateMusicList(musics);
                }
                runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result matters to startForResult callers; the other starters
                                // launch without a request code.
                                ActivityPlaylistSelect.this.setResult(RESULT_OK, new Intent());
                                finish();
                                AudioController.getInstance().notifyPlaylistChanged();
                                ToastUtils.show(ActivityPlaylistSelect.this, succeed ? R.string.succeed : R.string.list_contains_music);
                            }
                        }
                );
            }
        });
    }

    public static void startForResult(final Activity activity, final List<Music> musics, int requestCode) {
        DataHolder.put("key_music_items", musics);
        activity.startActivityForResult(new Intent(activity, ActivityPlaylistSelect.class), requestCode);
    }

    public static void startWithMusic(final Context context, final Music music) {
        final List<Music> musics = new ArrayList<>(1);
        musics.add(music);
        DataHolder.put("key_music_items", musics);
        AndroidUtil.start(context, ActivityPlaylistSelect.class);
    }

    public static void startWithPlaylist(Context context, MusicSet musicSet) {
        // The songs are queried from the database on the caller's thread before launch.
        DataHolder.put("key_music_items", DatabaseManager.getInstance().getMusics(musicSet));
        AndroidUtil.start(context, ActivityPlaylistSelect.class);
    }

    public static void startWithMusics(final Context context, final List<Music> musics) {
        DataHolder.put("key_music_items", musics);
        AndroidUtil.start(context, ActivityPlaylistSelect.class);
    }

    /**
     * Preselects a playlist; before initView creates the adapter the call does nothing.
     */
    public void selectPlaylist(MusicSet musicSet) {
        if (adapter != null) {
            adapter.addSelected(musicSet);
        }
    }

    @Override
    public void onMusicListChanged() {
        loadDataAsync();
    }

    @Override
    public void onSelectionCountChanged(int selectSize) {
       // The selected state switches the add button to the filled background from applyTheme.
       addButton.setSelected(selectSize > 0);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        ToolbarUtils.tintToolbar(toolbar);

        // If nothing is stored, musics stays null and a confirm only shows the empty-selection
        // toast.
        Object tempList = DataHolder.get("key_music_items", true);
        if (tempList != null) {
            this.musics = (List<Music>) tempList;
        }
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PlaylistAdapter(getLayoutInflater());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        addButton = rootView.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAddToPlaylist();
            }
        });
        // Loads the playlists for the first time through the same path used for later list
        // changes.
        onMusicListChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the songs back under the key initView reads, so a recreated activity still has
        // them.
        DataHolder.put("key_music_items", musics);
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        if ("themeStrokeButton".equals(key)) {

            int button_radius = DensityUtils.dp2px(view.getContext(), 4);
            int stroke_width = DensityUtils.dp2px(view.getContext(), 1.5f);
            Drawable strokeDr = DrawableUtils.createStrokeDrawable(button_radius, stroke_width, theme.getThemeColor(), theme.getPressedColor());
            Drawable filledDr = DrawableUtils.createFilledDrawable(theme.getThemeColor(), theme.getPressedColor(), button_radius);
            StateListDrawable s = new StateListDrawable();
            s.addState(ColorUtils.STATE_SELECTED, filledDr);
            s.addState(ColorUtils.STATE_NORMAL, strokeDr);
            s.setState(ColorUtils.STATE_NORMAL);
            ViewUtils.setBackground(view, s);
            ((TextView) view).setTextColor(theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, key, view);
    }

    @Override
    protected Object loadData(Object obj) {
        return DatabaseManager.getInstance().getPlaylists(true);
    }

    @Override
    protected void onDataLoaded(Object obj, Object data) {
        // Data that arrives before the adapter exists is dropped.
        if (adapter != null) {
            adapter.setItems((List<MusicSet>) data);
        }
    }
}
