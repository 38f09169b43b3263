/*
 * Shows the videos of one media set and narrows them by title as the user types in a search field
 * placed in the toolbar. initData builds mediaSet before the base class runs, initView builds the
 * search view, adapter and layout manager and then starts loadDataAsync, and onDataLoaded copies
 * the result into allItems and reapplies the current keyword. onQueryTextChange fills
 * filteredItems from allItems and hands that list to VideoAdapter, whose holders read keyword,
 * mediaSet and filteredItems back from the activity. Bus events for list or subtitle changes
 * trigger a fresh load.
 */
package com.prisario.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.view.SearchView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.recycle.VideoItemDecoration;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.TimeUtils;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.StringUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.database.MediaDao;
import app.event.media.MediaListChangedEvent;
import app.core.media.event.model.VideoSubtitleEvent;
import app.video.util.FormatUtils;
import app.core.video.util.MediaSetUtils;
import app.video.menu.VideoItemMenu2;
import app.media.artwork.ArtworkLoader;
import app.media.artwork.ArtworkRequest;
import app.media.artwork.SongArtwork;
import app.video.util.GiftPlaylistHelper;
import app.video.util.MediaShareUtils;
import app.video.util.VideoPrefs;
import com.squareup.otto.Subscribe;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own query listener, so every keystroke in the search view runs the title filter
 * below.
 */
public class SearchVideoActivity extends VideoBaseActivity implements SearchView.OnQueryTextListener {

    private SearchView searchView;
    /**
     * The list the adapter shows after filtering. The adapter holds this same list object rather
     * than a copy, and the item menu is given it as well.
     */
    private final List<MediaItem> filteredItems = new ArrayList<>();
    /**
     * The full result of the last load. The adapter points at this list until the first call to
     * onQueryTextChange switches it to filteredItems.
     */
    private final List<MediaItem> allItems = new ArrayList<>();
    /**
     * The lower-cased query last applied. onDataLoaded reuses it so a reload keeps the filter, and
     * bind uses it to highlight matches in titles.
     */
    private String keyword;
    private MusicRecyclerView recyclerView;
    private VideoAdapter adapter;
    private View emptyView;
    private VideoItemDecoration itemDecoration;
    private MediaSet mediaSet;

    /**
     * View type 0 gives a grid of 3 columns on tablets or in landscape and 2 columns on a phone in
     * portrait; any other type gives a single column. The adapter must already exist whenever
     * recyclerView is set, because it is not null-checked here.
     */
    public void updateLayoutManager(int viewType, Configuration newConfig) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager;
            if (viewType == 0) {
                int spanCount = 3;
                if (!ScreenUtils.isTablet(this) && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    spanCount = 2;
                }
                layoutManager = new GridLayoutManager(this, spanCount);
            } else {
                layoutManager = new GridLayoutManager(this, 1);
            }
            // The adapter's view type is set before the new layout manager is attached, so holders
            // created after the switch use the layout that matches the new type.
            adapter.setViewType(viewType);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * The decoration is removed, recoloured and added back with one of two fixed colours chosen by
     * whether the theme is dark. The list is then rebound so the holders pick up the new theme
     * colours.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(0xFFF4F4F4);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(0x0DF4F4F4);
            }
            recyclerView.addItemDecoration(itemDecoration);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty query restores the whole list. Otherwise the query is lower-cased with the English
     * locale and each title with the Chinese locale before a substring test. For example, "Cat"
     * becomes "cat" and matches "My CAT clip". Returning false leaves further handling to the
     * search view.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (StringUtils.isEmpty(newText)) {
            keyword = "";
            filteredItems.clear();
            filteredItems.addAll(allItems);
        } else {
            keyword = newText.toLowerCase(Locale.ENGLISH);
            filteredItems.clear();
            for (MediaItem mediaItem : allItems) {
                if (mediaItem.getTitle().toLowerCase(Locale.CHINA).contains(keyword)) {
                    filteredItems.add(mediaItem);
                }
            }
        }
        if (adapter != null) {
            // The adapter gets the filteredItems list again and calls notifyDataSetChanged, so the
            // refill above shows at once.
            adapter.setItems(filteredItems);
        }
        return false;
    }

    /**
     * Filtering already happened on each change, so submitting only hides the keyboard.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardUtils.hideSoftInput(searchView.getEditText(), this);
        return false;
    }

    /**
     * The search view is added at full toolbar width and wrap-content height. The adapter starts
     * on the empty allItems list, and the load is started last because onDataLoaded only fills the
     * list once the adapter exists.
     */
    @Override
    protected void initView(View contentView, Bundle savedInstance) {
        StatusBarUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        searchView.getEditText().setHint(R.string.video_scan_keyword);
        toolbar.addView(searchView, new Toolbar.LayoutParams(-1, -2));
        // Hides the keyboard when the screen opens, so it only appears when the user taps the
        // field.
        KeyboardUtils.hideSoftInput(searchView.getEditText(), this);

        recyclerView = findViewById(R.id.recyclerview);
        // The 1dp decoration is only created here. onDataLoaded and onThemeChanged attach it.
        itemDecoration = new VideoItemDecoration(DensityUtils.dp2px(this, 1.0F), 0x0DF4F4F4);
        emptyView = findViewById(R.id.layout_list_empty);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.video_no_search_result_tips);

        adapter = new VideoAdapter(LayoutInflater.from(this));
        adapter.setItems(allItems);
        updateLayoutManager(VideoPrefs.getInstance().getSubVideoViewType(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        loadDataAsync();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_list_search;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // mediaSet is set before super.initData. loadData, the item menu and playback all
        // read it.
        mediaSet = GiftPlaylistHelper.createAllVideosSet(this, 1);
        return super.initData(savedInstanceState);
    }

    /**
     * The toolbar's navigation button also goes through this path, so the keyboard is hidden
     * before the activity ends either way.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(searchView.getEditText(), this);
        AndroidUtil.end(this);
    }


    /**
     * Recomputes the grid column count from the current resource configuration after rotation or
     * resizing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutManager(VideoPrefs.getInstance().getSubVideoViewType(), getResources().getConfiguration());
    }


    /**
     * Reloads only when the event reports that the list really changed.
     */
    @Subscribe
    public void onMediaQueueChanged(MediaListChangedEvent event) {
        if (event.isChanged()) {
            loadDataAsync();
        }
    }

    /**
     * Any subtitle event reloads, so that item data read by the holders is refreshed.
     */
    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleEvent event) {
        loadDataAsync();
    }

    // 重新加载内容
    @Override
    protected void loadDataAsync() {
        // The empty view is detached while loading so the "no results" text does not flash.
        // onDataLoaded attaches it again.
        if (recyclerView != null)
            recyclerView.setEmptyView(null);
        super.loadDataAsync();
    }

    /**
     * Returns the items of the set built in initData.
     */
    @Override
    protected Object loadData(Object id) {
        return MediaDao.getMediaItemsInSet(1, mediaSet, true);
    }

    @Override
    protected void onDataLoaded(Object id, Object data) {
        // Data that arrives before initView has built the adapter does not touch the list, but it
        // is still passed to super.
        if (adapter != null) {
            // Unchecked cast: loadData always returns the list from MediaDao, so the data keeps
            // that type.
            List<MediaItem> items = (List<MediaItem>) data;
            allItems.clear();
            allItems.addAll(items);
            // Reapplies the current keyword to the new data, so a reload caused by an event does
            // not clear the user's search.
            onQueryTextChange(keyword);
            // Reattaches the empty view that loadDataAsync detached, so the no-results text
            // appears only once a load has finished.
            recyclerView.setEmptyView(emptyView);
            // Removing before adding keeps the decoration attached at most once across repeated
            // loads. Its dividers are hidden for this screen.
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setDividerVisible(false);
            recyclerView.addItemDecoration(itemDecoration);
        }
        super.onDataLoaded(id, data);
    }

    /**
     * Records the item whose more menu was opened last.
     */
    private MediaItem selectedItem;

    /**
     * Holds the title, duration and recently-added flag common to all three layouts. One listener
     * serves both the row and its more button, and onClick tells them apart by comparing the
     * clicked view.
     */
    private class BaseVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView moreButton;
        TextView nameView;
        TextView timeView;
        TextView recentFlagView;
        MediaItem item;


        public BaseVideoHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.image_more);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            recentFlagView = itemView.findViewById(R.id.tv_recent_add_flag);
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView, SearchVideoActivity.this);
        }

        /**
         * An empty title shows the unknown-title text. Otherwise the matching part of the title is
         * highlighted in the theme colour using the current keyword. A duration of zero or less
         * also shows the unknown text.
         */
        void bind(MediaItem item) {
            this.item = item;
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : MediaShareUtils.highlightKeyword(item.getTitle(), keyword, ThemeManager.getInstance().getCurrentTheme().getThemeColor()));
            timeView.setText(item.getDuration() > 0 ? FormatUtils.formatDuration(item.getDuration()) : getString(R.string.video_unknown));
            recentFlagView.setVisibility(MediaSetUtils.isRecentlyAdded(item) ? View.VISIBLE : View.GONE);
        }

        /**
         * The more button opens the item menu on the set and the current filtered list. A tap
         * anywhere else stores the queue name as the last path and starts playback with a copy of
         * the adapter's current items.
         */
        @Override
        public void onClick(View v) {
            if (v == moreButton) {
                selectedItem = item;
                new VideoItemMenu2(SearchVideoActivity.this, mediaSet, filteredItems, item, 3).show(v);
            } else {
                AudioController.getInstance().setLastPath(MediaSetUtils.getQueueName(mediaSet, item));
                VideoPlayOpener.doVideoItemClicked(SearchVideoActivity.this, adapter.getItems(), item);
            }
        }
    }


    /**
     * Adds size, date, resume progress and a frame image to the base fields. It is chosen for view
     * type 1.
     */
    private class ListVideoHolder extends BaseVideoHolder {

        ImageView frameView;
        TextView sizeView;
        TextView dateView;
        ProgressBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public ListVideoHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_video_date);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            ImageView moreButton = itemView.findViewById(R.id.image_more);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);

        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            // A size or date of zero or less shows the unknown text instead of a formatted value.
            sizeView.setText(item.getSize() > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.video_unknown));
            dateView.setText(item.getDate() > 0 ? TimeUtils.format(item.getDate(), "yyyy-MM-dd") : getString(R.string.video_unknown));
            // Progress is the resume position as a whole percentage of the duration, with integer
            // division truncating it. For example, a start of 30000 and a duration of 120000 gives
            // 3000000 / 120000 = 25, shown as "25%". INVISIBLE keeps the space of the progress row
            // so items keep the same height.
            if (item.getDuration() > 0 && item.getStartTime() > 0 && VideoPrefs.getInstance().isShowResumeStatus()) {
                percentLayout.setVisibility(View.VISIBLE);
                int progress = (int) (item.getStartTime() * 100 / item.getDuration());
                progressBar.setProgress(progress);
                percentView.setText(progress + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            // The placeholder shows until the frame image loads, or stays if it never loads.
            ArtworkRequest request = new SongArtwork(item);
            request.setPlaceholderRes(GiftPlaylistHelper.getDefaultFrameIcon(false, false));
            ArtworkLoader.loadIntoView(frameView, request);
            ThemeManager.getInstance().applyTheme(itemView);
        }
    }

    /**
     * Used for every view type other than 0 and 1. It shows resume progress and the base fields
     * only, with no frame image, size or date.
     */
    private class ProgressVideoHolder extends BaseVideoHolder {

        ProgressBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public ProgressVideoHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem item) {
            if (item.getDuration() > 0 && item.getStartTime() > 0 && VideoPrefs.getInstance().isShowResumeStatus()) {
                percentLayout.setVisibility(View.VISIBLE);
                int progress = (int) (item.getStartTime() * 100 / item.getDuration());
                progressBar.setProgress(progress);
                percentView.setText(progress + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            super.bind(item);
        }
    }

    /**
     * Used for view type 0. It shows size, resume progress and a frame image, with no date.
     */
    private class GridVideoHolder extends BaseVideoHolder {

        TextView sizeView;
        ProgressBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;
        ImageView frameView;


        public GridVideoHolder(View itemView) {
            super(itemView);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            ImageView moreButton = itemView.findViewById(R.id.image_more);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);

        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            this.item = item;
            sizeView.setText(item.getSize() > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.video_unknown));
            // Uses the same truncated percentage rule as the list holder, and hides the progress
            // row when there is no duration, no saved position, or the resume display preference
            // is off.
            if (item.getDuration() > 0 && item.getStartTime() > 0 && VideoPrefs.getInstance().isShowResumeStatus()) {
                percentLayout.setVisibility(View.VISIBLE);
                int progress = (int) (item.getStartTime() * 100 / item.getDuration());
                progressBar.setProgress(progress);
                percentView.setText(progress + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            ArtworkRequest request = new SongArtwork(item);
            request.setPlaceholderRes(GiftPlaylistHelper.getDefaultFrameIcon(false, false));
            ArtworkLoader.loadIntoView(frameView, request);
            ThemeManager.getInstance().applyTheme(itemView);
        }
    }

    /**
     * Every position reports the single view type set from the activity, and onCreateViewHolder
     * maps that type to the grid, list or name-only holder and layout.
     */
    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<MediaItem> items;
        private int viewType;

        public VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Returns a new list, so the player receives a snapshot that later filtering does not
         * change.
         */
        public List<MediaItem> getItems() {
            List<MediaItem> newItems = new ArrayList<>();
            if (items != null) newItems.addAll(items);
            return newItems;
        }

        /**
         * Keeps the caller's list by reference. Edits the activity makes to that list appear once
         * notifyDataSetChanged runs here.
         */
        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return items.size() == 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseVideoHolder) holder).bind(items.get(position));
        }

        /**
         * Type 0 gives the grid layout, type 1 the list layout, and any other value the name-only
         * layout with progress.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new GridVideoHolder(inflater.inflate(R.layout.video_list_item_grid, parent, false));
            } else if (viewType == 1) {
                return new ListVideoHolder(inflater.inflate(R.layout.video_fragment_video_item, parent, false));
            } else {
                return new ProgressVideoHolder(inflater.inflate(R.layout.video_list_item_full_name, parent, false));
            }
        }
    }

}
