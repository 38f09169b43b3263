/*
 * Lists the folders marked as hidden and lets the user unhide them or open the screen that hides
 * more. loadData queries the database on a background executor, then posts the result to the main
 * thread. There the adapter's list is replaced and either the empty view or the list is shown.
 * Unhiding from a row writes in the background and reports a playlist change, which comes back
 * through onMusicListChanged and reloads the list.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ui.EmptyController;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.BaseRecycleHolder;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;
import com.lb.library.StatusBarUtils;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityHiddenFolders extends BaseActivity {
    private MusicRecyclerView recyclerView;
    private EmptyController emptyLayout;
    private FolderAdapter folderAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHiddenFolders.class);
        context.startActivity(intent);
    }

    @Override
    public void loadData() {
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                // The database query runs off the main thread. Only the result is handed to the
                // main thread.
                final ArrayList<MusicSet> folders = DatabaseManager.getInstance().getMusicSets(-14);
                MainHandler.getInstance().post(new Runnable() {
                    public void run() {
                        // The query can finish after the screen has closed, so a destroyed
                        // activity ignores the result instead of touching its views.
                        if (!ActivityHiddenFolders.this.isDestroyed()) {
                            folderAdapter.setFolders(folders);
                            // The count is checked after the new list is set, so an empty result
                            // shows the empty view and any folders show the list.
                            if (folderAdapter.getItemCount() == 0) {
                                emptyLayout.show();
                            } else {
                                emptyLayout.showList();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * An unhidden folder (the row button) or newly hidden ones (ActivityHiddenFoldersAdd) reach
     * this screen as a playlist change, which reloads the list.
     */
    @Override
    public void onMusicListChanged() {
        loadData();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_add) {
                    ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this);
                }
                // Every menu item click is reported as handled. Only the add item does anything.
                return true;
            }
        });

        ToolbarUtils.autoSizeTitle(toolbar);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderAdapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(folderAdapter);
        // The empty view is inflated from the stub and swapped with the list by show and showList
        // in loadData.
        emptyLayout = new EmptyController(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyLayout.setButtonVisible(false);
        emptyLayout.setImageRes(R.drawable.folder_empty_image);
        emptyLayout.setText2(getString(R.string.no_hidden_folders));
        // The first load runs as soon as the views exist. Later loads come from
        // onMusicListChanged.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    /**
     * Holds the list given by the latest load. The list stays unset until the first load finishes,
     * and the row count comes from CollectionUtils.size of it.
     */
    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MusicSet> folders;
        private LayoutInflater inflater;

        public FolderAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        public void setFolders(List<MusicSet> folders) {
            this.folders = folders;
            // The whole list is replaced at once, so every row is rebound.
            notifyDataSetChanged();
        }

        public int getItemCount() {
            return CollectionUtils.size(folders);
        }

        public long getItemId(int position) {
            return position;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on every bind because holders are reused across positions.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((FolderViewHolder) holder).bind(folders.get(position));
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(inflater.inflate(R.layout.activity_hidden_folders_item, parent, false));
        }
    }

    private class FolderViewHolder extends BaseRecycleHolder implements View.OnClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        TextView descriptionText;
        MusicSet musicSet;

        public FolderViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            descriptionText = itemView.findViewById(R.id.music_item_des);
            // Hidden folder rows have no description line, so it is hidden once when the row is
            // created.
            descriptionText.setVisibility(View.GONE);
            menuButton.setOnClickListener(this);
        }

        public void bind(MusicSet musicSet) {
            this.musicSet = musicSet;
            // The placeholder icon is chosen from the set's id.
            ImageLoader.loadDefaultDrawable(albumImage, MusicIcons.getTypeIcon(musicSet.getId()));
            // The set's name is a folder path. The title shows its last segment and the second
            // line shows the full path, for example "/sdcard/Music/Podcasts" gives the title
            // "Podcasts".
            titleText.setText(new File(this.musicSet.getName()).getName());
            artistText.setText(this.musicSet.getName());
        }

        @Override
        public void onClick(View v) {
            // The row button unhides the folder. The database write and the playlist change notice
            // both run on the background executor, and the notice is what makes this screen
            // reload.
            if (v == menuButton) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getInstance().setFolderHidden(musicSet, false);
                        AudioController.getInstance().notifyPlaylistChanged();
                    }
                });
            }
        }
    }
}
