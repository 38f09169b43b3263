/*
 * Lets the user browse storage folders and pick a lyric file for the song passed in the intent.
 * LyricBrowserManager holds the current folder and its listing, and refreshViews copies both into
 * the toolbar and the adapter after each move. Entering a folder saves the scroll position of the
 * level being left in scrollPositions, and a back press that climbs a level restores and discards
 * it. Tapping a file sets it as the song's lyric and finishes open lyric browser and lyric list
 * screens. A long press on a file opens its options dialog.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MusicEventListener;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtils;

import app.dialog.LyricOptionsDialog;
import app.theme.TaggedViewThemeApplier;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.base.music.model.browser.LyricBrowserManager;
import app.base.music.model.browser.LyricFileProvider;
import com.prisario.music.model.lrc.LrcManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class ActivityLrcBrowser extends BaseActivity {

    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LyricAdapter adapter;
    private LyricBrowserManager lrcManager;
    /**
     * Read from the intent in initData; when it is missing, initData returns true instead of
     * deferring to the base class.
     */
    private Music music;
    // scroll positions of the parent levels, keyed by depth
    private SparseArray<ScrollPosition> scrollPositions = new SparseArray<>();

    /**
     * Where a level's list was scrolled to: its first visible row and that row's top.
     */
    private static final class ScrollPosition {
        /**
         * Adapter position of the first visible row.
         */
        int index;
        /**
         * Pixel top of that row inside the list; negative when the row is partly scrolled off.
         */
        int offset;
    }

    @Override
    public void onBackPressed() {
        if (lrcManager.goBack(lrcManager.getCurrentFile())) {
            refreshViews();
            int depth = lrcManager.getCurrentFile().getType();
            if (Logger.DEBUG)
                Log.e("ActivityBrowser", "back depth : " + depth);
            ScrollPosition scrollPosition = scrollPositions.get(depth, null);
            // Removed after use so a later visit to the same depth does not restore an older
            // position.
            scrollPositions.delete(depth);
            if (scrollPosition != null)
                layoutManager.scrollToPositionWithOffset(scrollPosition.index, scrollPosition.offset);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The root level (type 0) shows the generic choose-file title without a subtitle; deeper
     * levels show the folder name with its path beneath it.
     */
    private void refreshViews() {
        LyricFile currentFile = lrcManager.getCurrentFile();
        if (currentFile.getType() == 0) {
            toolbar.setTitle(R.string.file_choose);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(currentFile.getName());
            toolbar.setSubtitle(currentFile.getPath());
        }
        adapter.setLyricFiles(lrcManager.getLyricFiles());
    }

    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }

    /**
     * Resets the manager and redraws the toolbar and list from its new state.
     */
    public void reloadLyrics() {
        lrcManager.reset();
        refreshViews();
    }

    @Override
    public void applyTheme(Theme theme) {
        // The divider theme is applied through the recycler's tag. The toolbar is null until
        // initView assigns it, hence the check.
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, TaggedViewThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }

    @Override
    protected void initView(View mRootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(mRootView.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.file_choose);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Created before refreshViews, which reads the current file and listing from it.
        lrcManager = new LyricBrowserManager(getApplicationContext(), new LyricFileProvider());
        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        refreshViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (music == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    /**
     * Keeps the manager's list reference without copying; before the first setLyricFiles it is
     * null and the count is 0.
     */
    private class LyricAdapter extends RecyclerView.Adapter<LyricHolder> {
        private List<LyricFile> lyricFiles;
        private LayoutInflater inflater;

        LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public LyricHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LyricHolder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
        }

        public void setLyricFiles(List<LyricFile> lyricFiles) {
            this.lyricFiles = lyricFiles;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return lyricFiles != null ? lyricFiles.size() : 0;
        }

        @Override
        public void onBindViewHolder(LyricHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind(lyricFiles.get(position));
        }
    }

    private class LyricHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView iconView;
        TextView titleView;
        LyricFile lyricFile;

        LyricHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.lrc_browser_item_image);
            titleView = (TextView) itemView.findViewById(R.id.lrc_browser_item_title);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Volumes get an SD-card or internal-storage icon; every other entry gets a folder or
         * lyric icon by whether it is a directory.
         */
        public void bind(LyricFile lyricFile) {
            this.lyricFile = lyricFile;
            int res = 0;
            // storage volumes are shown at depth 1
            if (lyricFile.getType() == 1) {
                res = lyricFile.isSdCard() ? R.drawable.vector_sd_card : R.drawable.vector_internal_storage;
                ImageLoader.loadBackgroundColor(iconView, res);
            } else {
                res = MusicIcons.getFolderOrLrcIcon(lyricFile.isDirectory());
                ImageLoader.loadBackgroundColor(iconView, res);
            }
            titleView.setText(lyricFile.getName());
        }

        @Override
        public void onClick(View v) {
            if (lyricFile.isDirectory()) {
                if (lrcManager.enterFolder(lyricFile, true)) {
                    if (Logger.DEBUG)
                        Log.e("ActivityBrowser", "forward depth : " + lyricFile.getType());
                    ScrollPosition scrollPosition = new ScrollPosition();
                    scrollPosition.index = layoutManager.findFirstVisibleItemPosition();
                    View topView = recyclerView.getChildAt(0);
                    scrollPosition.offset = topView == null ? 0 : topView.getTop();
                    // The clicked folder's type minus one is the depth of the level being left,
                    // the same key onBackPressed reads after returning to it.
                    scrollPositions.put(lyricFile.getType() - 1, scrollPosition);
                    refreshViews();
                }
            } else {
                // A file becomes the song's lyric at once, and every registered listener that is a
                // lyric browser or lyric list is finished, including this one.
                LrcManager.setLyric(music, lyricFile.getPath());
                for (MusicEventListener listener : AudioController.getInstance().getListeners()) {
                    if (listener instanceof ActivityLrcBrowser) {
                        ((ActivityLrcBrowser) listener).finish();
                    } else if (listener instanceof ActivityLyricList) {
                        ((ActivityLyricList) listener).finish();
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!lyricFile.isDirectory()) {
                LyricOptionsDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }
}
