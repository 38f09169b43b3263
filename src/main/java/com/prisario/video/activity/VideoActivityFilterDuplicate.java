/*
 * Lists groups of duplicate videos found among all videos. loadData runs DuplicateFinder over the
 * all-videos set, and onDataLoaded stores the groups and builds mediaItems, which holds each
 * group's representative item for the grid. Index i in mediaItems and index i in duplicateGroups
 * always describe the same group; removeMediaItem and the row holder depend on this. The toolbar
 * action collects every item after the first in each group for a delete dialog. The loaded flag
 * keeps that action inactive while a load is running.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaItemGroup;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.recycle.VideoItemDecoration;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;

import app.database.MediaDao;
import app.video.util.FormatUtils;
import app.core.video.util.MediaSetUtils;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import video.dialog.VideoDialogs;
import app.video.menu.VideoItemMenu;
import app.media.artwork.ArtworkLoader;
import app.media.artwork.ArtworkRequest;
import app.media.artwork.SongArtwork;
import app.video.util.DuplicateFinder;
import app.video.util.GiftPlaylistHelper;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoActivityFilterDuplicate extends VideoBaseActivity implements Toolbar.OnMenuItemClickListener {
    private RecyclerView recyclerView;
    private ImageView loadingImage;
    private LinearLayout emptyView;
    private DuplicateAdapter adapter;
    private VideoItemDecoration itemDecoration;

    private Toolbar toolbar;
    private ImageView emptyImage;
    /**
     * The adapter keeps a reference to this same list, so changing it in place changes what the
     * grid shows once notified.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    private List<MediaItemGroup> duplicateGroups = new ArrayList<>();
    private boolean loaded = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, VideoActivityFilterDuplicate.class);
        context.startActivity(intent);
    }

    /**
     * A true flag empties both lists. Otherwise, the item must be present in mediaItems, and the
     * entry at its index is removed from both lists so they stay aligned.
     */
    public void removeMediaItem(MediaItem mediaItem, boolean fromFileNameActivity) {
        if (fromFileNameActivity) {
            mediaItems.clear();
            duplicateGroups.clear();
        } else {
            int index = mediaItems.indexOf(mediaItem);
            mediaItems.remove(index);
            duplicateGroups.remove(index);
        }
        // A full refresh is used because the adapter reads the same list that was just changed.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void updateSpanCount(Configuration configuration) {
        // The null check covers calls made before initView has assigned the view. Tablets always
        // get three columns; phones get three in landscape and two in portrait.
        if (recyclerView != null) {
            int spanCount;
            if (ScreenUtils.isTablet(this)) {
                spanCount = 3;
            } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
            // A new layout manager is installed on every call, including each configuration
            // change.
            GridLayoutManager linearLayout = new GridLayoutManager(this, spanCount);
            recyclerView.setLayoutManager(linearLayout);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ToolbarUtils.applyTheme(toolbar, theme);
    }

    @Override
    protected void initView(View root, Bundle savedState) {
        StatusBarUtils.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivityFilterDuplicate.this.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_duplicate_file_activity);
        toolbar.setOnMenuItemClickListener(this);
        emptyView = findViewById(R.id.layout_empty_view);
        emptyImage = findViewById(R.id.image_empty);
        // The empty-state image is chosen once, at start, from the theme's darkness.
        emptyImage.setImageResource(ThemeManager.getInstance().getCurrentTheme().isDark() ? R.drawable.video_vector_search_list_none_white : R.drawable.video_vector_search_list_none_black);
        loadingImage = findViewById(R.id.image_loading);
        recyclerView = findViewById(R.id.recyclerview);
        // A 1 dp decoration that is attached only after data arrives, in onDataLoaded.
        itemDecoration = new VideoItemDecoration(DensityUtils.dp2px(this, 1.0f), 0x0df4f4f4);
        adapter = new DuplicateAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        updateSpanCount(getResources().getConfiguration());
        loadDataAsync();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_filter_duplicate;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the configuration from resources rather than from newConfig.
        updateSpanCount(getResources().getConfiguration());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (loaded) {
            if (!mediaItems.isEmpty()) {
                List<MediaItem> list = new ArrayList<>();
                // The first item of each group is kept and the rest go to the delete dialog, so a
                // group of three offers two files. The groups stay whole, so a cancelled dialog
                // offers the same files again.
                for (MediaItemGroup group : duplicateGroups) {
                    // Empty groups are skipped because subList(1, 0) would throw.
                    if (!group.getItems().isEmpty()) {
                        list.addAll(group.getItems().subList(1, group.getItems().size()));
                    }
                }
                VideoDialogs.showDeleteDuplicateFilesDialog(this, list);
            } else {
                ToastUtils.show(this, R.string.video_no_video_file_tips_main);
            }
        } else {
            ToastUtils.show(this, R.string.video_duplicate_files_loading);
        }
        return true;
    }

    @Override
    protected void loadDataAsync() {
        // Clearing loaded makes the menu show the loading toast until onDataLoaded sets it again;
        // the empty view stays hidden meanwhile.
        loaded = false;
        loadingImage.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        super.loadDataAsync();
    }

    @Override
    protected Object loadData(Object o) {
        DuplicateResult result = new DuplicateResult();
        int type = 1;
        // The same type value is passed to both the set builder and the query.
        result.groups = DuplicateFinder.findDuplicates(MediaDao.getMediaItemsInSet(type, GiftPlaylistHelper.createAllVideosSet(this, type), false));
        return result;
    }

    @Override
    protected void onDataLoaded(Object resource, Object result) {
        loadingImage.setVisibility(View.GONE);
        // The group list object is replaced, while mediaItems is cleared and refilled in place,
        // keeping the two aligned by index.
        duplicateGroups = ((DuplicateResult) result).groups;
        mediaItems.clear();
        for (int i = 0; i < duplicateGroups.size(); i++) {
            mediaItems.add(duplicateGroups.get(i).getMediaItem());
        }

        adapter.setItems(mediaItems);
        loaded = true;
        emptyView.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);
        // The decoration is removed before it is re-added, so repeated loads do not stack copies.
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration.setDividerVisible(false);
        itemDecoration.setInsetEnabled(true);
        recyclerView.addItemDecoration(itemDecoration);
        super.onDataLoaded(resource, result);
    }

    public class DuplicateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MediaItem> items;
        private LayoutInflater inflater;

        public DuplicateAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        /**
         * Stores the given list itself, not a copy.
         */
        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns zero before the first setItems call.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DuplicateItemHolder) holder).bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DuplicateItemHolder(inflater.inflate(R.layout.video_layout_filter_duplicate_item, parent, false));
        }
    }

    /**
     * An inner class, so it reads the activity's two lists directly, using the bound position for
     * both.
     */
    public class DuplicateItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbImage;
        ImageView menuButton;
        TextView numberText;
        TextView nameText;
        TextView sizeText;
        TextView durationText;
        int position;
        MediaItem mediaItem;

        public DuplicateItemHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.image_video_frame);
            menuButton = itemView.findViewById(R.id.image_menu);
            numberText = itemView.findViewById(R.id.text_file_number);
            nameText = itemView.findViewById(R.id.text_file_name);
            sizeText = itemView.findViewById(R.id.text_file_size);
            durationText = itemView.findViewById(R.id.text_file_duration);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(int pos) {
            position = pos;
            mediaItem = mediaItems.get(position);
            // The count shown comes from the group at the same index as the displayed item.
            numberText.setText(getString(R.string.video_duplicate_files, String.valueOf(duplicateGroups.get(position).getCount())));
            ArtworkRequest request = new SongArtwork(mediaItem);
            request.setPlaceholderRes(GiftPlaylistHelper.getDefaultFrameIcon(false, false));
            ArtworkLoader.loadIntoView(thumbImage, request);
            // A blank title shows the unknown label; otherwise the display name from MediaSetUtils
            // is used.
            nameText.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.video_unknown) : MediaSetUtils.getDisplayName(mediaItem));
            // The size and the duration are each formatted only when positive and shown as unknown
            // otherwise.
            long size = mediaItem.getSize();
            // A size or duration of zero or less shows the unknown label instead of a formatted
            // value.
            sizeText.setText(size > 0L ? FormatUtils.formatSize(size) : getString(R.string.video_unknown));
            int length = mediaItem.getDuration();
            durationText.setText(length > 0 ? FormatUtils.formatDuration(length) : getString(R.string.video_unknown));
            // The theme is reapplied on every bind because recycled rows may carry views from an
            // earlier theme.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // The menu receives the whole group, while a tap on the row plays only the
            // representative item after setting the last path.
            if (v == menuButton) {
                new VideoItemMenu(VideoActivityFilterDuplicate.this, duplicateGroups.get(position)).show(v);
            } else {
                AudioController.getInstance().setLastPath(getString(R.string.video_player_playlist));
                VideoPlayOpener.singleVideoPlayActivity(VideoActivityFilterDuplicate.this, mediaItem);
            }
        }
    }

    /**
     * Carries the groups from loadData to onDataLoaded.
     */
    public static class DuplicateResult {
        List<MediaItemGroup> groups;
    }
}
