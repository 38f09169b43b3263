/*
 * Shows the videos of one media set in a RecyclerView, as a grid or as a list, with an optional
 * top row, a "last played" row and an inserted gift row. onViewCreated reads the arguments, builds
 * the adapter and layout manager, then starts loadDataAsync. loadData fetches the set's videos and
 * the last-played list into a VideoData. onDataLoaded inserts the gift, restores the selection,
 * decides whether the header shows, and scrolls. The adapter turns list positions into view types
 * and item indexes, and the holders read the fragment's shared fields (mediaSet, gift,
 * currentItem, adapter). Otto events and gift callbacks reload or patch the list, and all of them
 * assume onViewCreated has already set mediaSet and adapter.
 */
package com.prisario.video.activity.folder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoEditActivity;
import com.prisario.video.activity.VideoMainActivity;
import com.prisario.video.activity.base.VideoBaseFragment;
import com.prisario.video.view.recycle.VideoItemDecoration;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.MainHandler;
import com.lb.library.TimeUtils;
import com.lb.library.DensityUtils;
import com.lb.library.ObjectUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.handler.TaskExecutor;

import com.squareup.otto.Subscribe;
import app.database.MediaDao;
import app.core.media.event.model.VideoSubtitleEvent;
import app.event.media.MediaListChangedEvent;
import media.player.event.SelectMediaChangedEvent;
import app.video.util.FormatUtils;
import app.core.video.util.MediaSetUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;
import app.model.EmptyItem;
import app.model.ViewStyleEvent;
import app.media.artwork.ArtworkLoader;
import app.media.artwork.ArtworkRequest;
import app.media.artwork.SongArtwork;
import app.video.menu.VideoFolderMenu;
import app.video.menu.VideoItemMenu2;
import app.video.util.GiftPlaylistHelper;
import app.video.util.HideCleaner;
import app.video.util.MediaShareUtils;
import app.video.util.ClickGuard;
import app.video.util.VideoPrefs;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with AppWallManager in onViewCreated and unregisters in onDestroyView, so gift
 * callbacks only arrive while the view exists.
 */
public class VideoFragment extends VideoBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AppWallManager.GiftListener {
    /**
     * Null until onViewCreated runs. The nested holders reach edit mode, selection and item lists
     * through this field.
     */
    public VideoAdapter adapter;
    private GridLayoutManager layoutManager;
    private MediaSet mediaSet;
    private MusicRecyclerView recyclerView;
    private VideoItemDecoration itemDecoration;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private GiftEntity gift;
    /**
     * Set to true only by the delayed runnable in onRefresh, and cleared in onDataLoaded once the
     * spinner is stopped.
     */
    private boolean refreshing = false;
    /**
     * Written on the loading side in loadData and read afterwards in onDataLoaded to decide
     * whether the last-played header shows.
     */
    private boolean lastPlayEnabled = true;
    /**
     * Stays false until the first onDataLoaded finishes. It limits the pre-selection of
     * select_index and the scroll to it to that first load.
     */
    private boolean firstLoaded;
    /**
     * The first last-played item when the header is visible, otherwise null.
     * LastPlayedHolder.bindLastPlayed renders only this item and skips binding while it is null.
     */
    private MediaItem currentItem = null;

    /**
     * select_index is stored only when it is not -1, and getSelectIndex returns -1 when the key is
     * absent, so -1 means "no pre-selection" on both sides.
     */
    public static VideoFragment newInstance(MediaSet mediaSet, boolean isSelectorAction, int select_index) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", mediaSet);
        args.putBoolean("selector_state", isSelectorAction);
        if (select_index != -1) {
            args.putInt("select_index", select_index);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no "set" argument the fragment falls back to the all-videos set, so mediaSet is not
     * null once onViewCreated has run.
     */
    private MediaSet getMediaSet() {
        MediaSet set = getArguments() != null ? (MediaSet) getArguments().getParcelable("set") : null;
        if (set == null) {
            set = GiftPlaylistHelper.createAllVideosSet(activity, -1);
        }
        return set;
    }

    private int getSelectIndex() {
        return getArguments() != null ? getArguments().getInt("select_index", -1) : -1;
    }

    private boolean isSelectorState() {
        return getArguments() != null && getArguments().getBoolean("selector_state", false);
    }

    @Override
    public void refreshGift() {
        // Gifts apply only to set key -1 outside selector state. onStart and onDataLoaded use the
        // same condition, so other sets never receive a gift row.
        if (mediaSet.getKey() == -1 && !isSelectorState()) {
            GiftEntity gift = AppWallManager.getInstance().getCurrentGift();
            // An unchanged gift (ObjectUtils.equals, which also covers two nulls) leaves the list
            // as it is and is not recorded again here.
            if (ObjectUtils.equals(gift, this.gift)) {
                return;
            }
            AppWallManager.getInstance().recordGift(gift);
            this.gift = gift;
            // Re-inserts the gift into the adapter's current items at its current giftIndex. A
            // null result leaves the adapter untouched.
            Pair<Integer, List<MediaItem>> result = GiftPlaylistHelper.insertGiftItem(new Pair<>(adapter.giftIndex, adapter.items), gift);
            if (result != null) {
                adapter.setData(result.second, result.first);
            }
        }
    }

    /**
     * Does nothing until onViewCreated has set recyclerView. The adapter must already exist,
     * because the span lookup and setViewMode both read it.
     */
    public void updateLayoutManager(int viewType, Configuration newConfig) {
        if (recyclerView != null) {
            if (viewType == 0) {
                int spanCount;
                // Example: a phone in portrait gets 2 columns; a tablet, or any device in
                // landscape, gets 3. onConfigurationChanged repeats this rule.
                if (!ScreenUtils.isTablet(activity) && !ScreenUtils.isLandscape(newConfig)) {
                    spanCount = 2;
                } else {
                    spanCount = 3;
                }
                layoutManager = new GridLayoutManager(activity, spanCount);
                // The lookup queries the adapter at layout time, so it follows whatever data and
                // header state the adapter holds at that moment.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = adapter.getItemViewType(position);
                        // the top row and the last played row span the whole width
                        return (type != 6 && type != 7) ? 1 : layoutManager.getSpanCount();
                    }
                });
            } else {
                // Any view type other than 0 is a single-column list.
                layoutManager = new GridLayoutManager(activity, 1);
            }
            // Only the adapter's field changes here, with no notify. Installing the new layout
            // manager is what makes the list lay itself out again.
            adapter.setViewMode(viewType);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onRefresh() {
        // The reload starts 1200 ms after the pull. refreshing is set inside the runnable, so
        // onDataLoaded knows to stop the spinner. onVideoSubtitleChange also goes through here and
        // waits the same delay.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.measure(0, 0);
                refreshing = true;
                loadDataAsync();
            }
        }, 1200L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_video;
    }

    @Override
    protected void loadDataAsync() {
        // The empty view is detached while the load runs. onDataLoaded attaches it again after
        // setData, so it reflects the new data and not the old list.
        recyclerView.setEmptyView(null);
        super.loadDataAsync();
    }

    @Override
    protected Object loadData(Object o) {
        // The preference is read here and used later by onDataLoaded for the header decision.
        lastPlayEnabled = VideoPrefs.getInstance().isShowLastPlayed();
        VideoData videoData = new VideoData();
        // Set key -14 reads its list from HideCleaner.getHiddenVideos. Every other set goes
        // through MediaDao with media type 1.
        videoData.videos = mediaSet.getKey() == -14 ? HideCleaner.getHiddenVideos() : MediaDao.getMediaItemsInSet(1, mediaSet, true);
        // The last-played list always comes from set -2, whichever set is shown. onDataLoaded
        // decides whether to use it.
        videoData.lastPlayed = MediaDao.getMediaItemsInSet(1, new MediaSet(-2), true);
        return videoData;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Before onViewCreated the adapter and decoration do not exist, so theming then only
        // reaches the base class.
        if (adapter != null) {
            if (theme.isDark()) {
                // Removing before re-adding keeps a single copy of the decoration on the list when
                // the theme changes more than once.
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(0xfff4f4f4);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(0x0df4f4f4);
            }
            recyclerView.addItemDecoration(itemDecoration);
            // Rebinds every row so each holder reapplies the theme through ThemeManager.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // The title comes from the static VideoMainActivity.currentVideoPath when set, otherwise
        // from the generic video title string.
        String folderName = VideoMainActivity.currentVideoPath;
        if (folderName != null) {
            activity.setTitle(folderName);
        } else {
            activity.setTitle(R.string.video_video);
        }
        // Pull-to-refresh is off in selector state, so only events can reload the list there.
        if (isSelectorState()) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(this);
        }

        recyclerView = rootView.findViewById(R.id.video_recyclerview);
        // The decoration starts with a 1 dp size and the light-theme color. applyTheme and
        // onDataLoaded recolor and reconfigure it later.
        itemDecoration = new VideoItemDecoration(DensityUtils.dp2px(activity, 1.0f), 0x0df4f4f4);

        // Must come before the adapter is used, because getItemCount, getItemViewType and the
        // holders all read mediaSet.
        mediaSet = getMediaSet();
        emptyView = rootView.findViewById(R.id.layout_list_empty);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.video_no_video_file_tips_main);

        // The adapter must exist before updateLayoutManager, whose span lookup and setViewMode
        // call into it.
        adapter = new VideoAdapter(inflater);

        updateLayoutManager(VideoPrefs.getInstance().getSubVideoViewType(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        loadDataAsync();
        // Registered last, after adapter and mediaSet exist, because refreshGift reads both.
        AppWallManager.getInstance().addListener(this);
    }

    @Override
    protected void onDataLoaded(Object o, Object data) {
        // Only a pull-to-refresh reload stops the spinner here. Other reloads leave refreshLayout
        // alone.
        if (refreshing) {
            refreshLayout.setRefreshing(false);
            refreshing = false;
        }
        if (adapter != null) {
            VideoData videoData = (VideoData) data;
            // A gift index of -1 means "no gift". getItemViewType then never marks a row as a
            // gift.
            Pair<Integer, List<MediaItem>> result = new Pair<Integer, List<MediaItem>>(-1, videoData.videos);
            // The gift goes in only for key -1 outside selector state. If insertGiftItem returns
            // null, the plain video list is used unchanged.
            Pair<Integer, List<MediaItem>> insertResult = mediaSet.getKey() == -1 && !isSelectorState()
                    ? GiftPlaylistHelper.insertGiftItem(result, gift) : null;
            if (insertResult != null) {
                result = insertResult;
            }
            // setEditMode(true) replaces selectedItems with a new empty list, so it is called only
            // on an actual mode change. Otherwise the selection would be wiped on every reload.
            if (adapter.editMode != isSelectorState()) {
                adapter.setEditMode(isSelectorState());
            }
            // A kept selection loses the items that the reload no longer lists.
            if (adapter.selectedItems != null) {
                // retainAll compares with equals, so items that are still listed stay selected
                // even as new MediaItem instances.
                adapter.selectedItems.retainAll(result.second);
            }
            // setData notifies the adapter. Header visibility is set a few lines below, before the
            // list gets to lay out again.
            adapter.setData(result.second, result.first);
            adapter.refreshSelection();
            recyclerView.setEmptyView(emptyView);
            // Runs only on the first load in selector state. No gift is inserted there, so
            // selectIndex indexes the plain video list. Example: select_index 4 with 10 videos
            // selects the fifth video and scrolls to position 4.
            if (isSelectorState() && !firstLoaded) {
                int selectIndex = getSelectIndex();
                if (selectIndex != -1 && selectIndex < result.second.size()) {
                    adapter.selectedItems.add(result.second.get(selectIndex));
                }
                layoutManager.scrollToPosition(selectIndex);
            }
            // The header needs all of these: the preference on, a non-empty last-played list, set
            // key -1, and not selector state.
            boolean headerVisible = lastPlayEnabled && videoData.lastPlayed != null && !videoData.lastPlayed.isEmpty() && mediaSet.getKey() == -1 && !isSelectorState();
            adapter.setHeaderVisible(headerVisible);
            currentItem = headerVisible ? videoData.lastPlayed.get(0) : null;
            // The decoration is removed and re-added so its new header and inset settings apply.
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setHeaderVisible(headerVisible);
            // Insets are on only inside VideoMainActivity for a set other than key -1.
            itemDecoration.setInsetEnabled(activity instanceof VideoMainActivity && mediaSet.getKey() != -1);
            recyclerView.addItemDecoration(itemDecoration);
            // In the edit activity the title count is refreshed, and the activity finishes once
            // the reloaded list has no playable (non-gift) items left.
            if (activity instanceof VideoEditActivity) {
                adapter.refreshSelection();
                if (adapter.getPlayableList().size() == 0) {
                    ((VideoEditActivity) activity).finish();
                }
            } else {
                // Auto-scroll applies only outside the edit activity and only when the preference
                // is on.
                if (VideoPrefs.getInstance().isScrollLastMedia()) {

                    int position;

                    MediaItem mediaItem = AudioController.getInstance().getCurrentMediaItem();
                    // If there is a last-played item and the controller's current item has status
                    // -1, the scroll targets the first last-played item. Otherwise it targets the
                    // controller's current item. indexOf gives -1 when the target is absent.
                    if (!videoData.lastPlayed.isEmpty() && mediaItem.getStatus() == -1) {
                        position = videoData.videos.indexOf(videoData.lastPlayed.get(0));
                    } else {
                        position = videoData.videos.indexOf(AudioController.getInstance().getCurrentMediaItem());
                    }
                    // The extra row shifts the index when the header is visible.
                    if(headerVisible){
                        position ++;
                    }
                    // The +1 accounts for the top row. Example: the target at index 3 of videos
                    // with the header visible gives 3 + 1 + 1 = 5. A target that is not found
                    // gives 1 with the header and 0 without.
                    layoutManager.scrollToPosition(position + 1);
                }
            }
            // Marks the first load as done, so the selector pre-selection above never runs again
            // for this view.
            firstLoaded = true;
        }
        // The base class is called only after the adapter has been updated.
        super.onDataLoaded(o, data);
    }

    @Override
    public void onContentViewReady(View anchor) {
        // The folder menu opens only when ClickGuard.isClickAllowed returns true.
        if (ClickGuard.isClickAllowed()) {
            new VideoFolderMenu(activity, 4).show(anchor);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the grid mode (0) needs new columns on rotation. The span count is changed in
        // place, so the existing layout manager and its span lookup stay.
        if (VideoPrefs.getInstance().getSubVideoViewType() == 0 && layoutManager != null) {
            int spanCount;
            if (ScreenUtils.isTablet(activity) || ScreenUtils.isLandscape(newConfig)) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
            layoutManager.setSpanCount(spanCount);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down keeps gift callbacks from touching a
        // destroyed recyclerView.
        AppWallManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onMediaQueueChanged(MediaListChangedEvent event) {
        // Events that report no change are ignored, which avoids needless reloads.
        if (event.isChanged()) {
            loadDataAsync();
        }
    }

    @Subscribe
    public void onResumeStatusChange(EmptyItem emptyItem) {
        // Any EmptyItem event reloads the list, so resume percentages and states are reread from
        // MediaDao.
        loadDataAsync();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start for the gift set. Unlike refreshGift, recordGift is called before
        // the equality check, so the gift is recorded even when it has not changed. This needs
        // adapter and mediaSet from onViewCreated.
        if (mediaSet.getKey() == -1 && !isSelectorState()) {
            GiftEntity gift = AppWallManager.getInstance().getCurrentGift();
            AppWallManager.getInstance().recordGift(gift);
            if (ObjectUtils.equals(gift, this.gift)) {
                return;
            }
            this.gift = gift;
            Pair<Integer, List<MediaItem>> result = GiftPlaylistHelper.insertGiftItem(new Pair<>(adapter.giftIndex, adapter.items), gift);
            if (result != null) {
                adapter.setData(result.second, result.first);
            }
        }
    }

    @Subscribe
    public void onSubtitlePositionChanged(SelectMediaChangedEvent event) {
        // Copies the event item's fields into every equal item in the adapter's list. No notify is
        // sent, so visible rows show the change the next time they are bound.
        MediaItem at = event.getMediaItem();
        List<MediaItem> mediaItemList = adapter.items;
        if (at != null && mediaItemList != null) {
            for (MediaItem mi : mediaItemList) {
                if (at.equals(mi)) {
                    mi.copyFrom(at);
                }
            }
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleEvent event) {
        // Uses the pull-to-refresh path, so the reload waits 1200 ms.
        onRefresh();
    }

    @Subscribe
    public void setupLayoutManager(ViewStyleEvent event) {
        // Only type-1 view style events affect this fragment. The new layout type is applied with
        // the current configuration.
        if (event.getType() == 1) {
            updateLayoutManager(event.getLayoutType(), activity.getResources().getConfiguration());
        }
    }

    /**
     * Carries the two lists from loadData to onDataLoaded. Both are read there without further
     * loading.
     */
    private class VideoData {
        List<MediaItem> videos;
        List<MediaItem> lastPlayed;
    }

    /**
     * Binds the gift row for view types 3, 4 and 5. Its data is a MediaItem in items, and a click
     * acts on the fragment's gift field.
     */
    private class GiftHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView nameView;
        private TextView detailsView;

        public GiftHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.appwall_item_image);
            this.nameView = itemView.findViewById(R.id.appwall_item_name);
            this.detailsView = itemView.findViewById(R.id.appwall_item_details);
            itemView.setOnClickListener(this);
        }

        void bind(MediaItem item) {
            nameView.setText(item.getTitle());
            detailsView.setText(item.getExtraInfo());
            ArtworkRequest request = new SongArtwork(item);
            // The default gift icon shows until the artwork loads, or stays when there is none.
            request.setPlaceholderRes(GiftPlaylistHelper.getDefaultGiftIcon());
            ArtworkLoader.loadIntoView(imageView, request);
            // No background in view mode 2; otherwise the color depends on whether the current
            // theme is dark.
            imageView.setBackgroundColor(adapter.getViewMode() == 2 ? 0
                    : (ThemeManager.getInstance().getCurrentTheme().isDark() ? 0x0d000000 : 0x0dffffff));
            ThemeManager.getInstance().applyTheme(itemView, (ThemeListener) activity);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing while no gift is held. After a click the list reloads, and
            // onDataLoaded reinserts the fragment's current gift.
            if (gift != null) {
                AppWallManager.getInstance().clickGift(gift);
                loadDataAsync();
            }
        }
    }

    /**
     * Common base for the three video row layouts. It holds the last bound item and handles
     * select, play, menu and long-press for all of them.
     */
    private class VideoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView moreButton;
        ImageView selectorView;
        TextView recentAddFlag;
        MediaItem item;

        public VideoItemHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.image_more);
            recentAddFlag = itemView.findViewById(R.id.tv_recent_add_flag);
            selectorView = itemView.findViewById(R.id.image_video_selector);
            itemView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // Long-press is wired only for sets with a negative key. In other sets a long press
            // falls through to the default behavior.
            if (mediaSet.getKey() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        void bind(MediaItem item) {
            this.item = item;
            // Edit mode swaps the more button for the selection checkbox.
            moreButton.setVisibility(adapter.editMode ? View.GONE : View.VISIBLE);
            selectorView.setVisibility(adapter.editMode ? View.VISIBLE : View.GONE);
            if (adapter.editMode) {
                recentAddFlag.setVisibility(View.GONE);
                // The checkbox state is rebuilt from selectedItems on every bind, so recycled
                // views never keep another item's check.
                selectorView.setSelected(adapter.selectedItems.contains(item));
            } else {
                // Set -14 never shows the recently-added flag.
                if (mediaSet.getKey() != -14)
                    recentAddFlag.setVisibility(MediaSetUtils.isRecentlyAdded(item) ? View.VISIBLE : View.GONE);
                else recentAddFlag.setVisibility(View.GONE);
            }
            ThemeManager.getInstance().applyTheme(itemView, (ThemeListener) activity);
        }

        @Override
        public void onClick(View v) {
            // Toggles by the checkbox's current state and mirrors the change into selectedItems.
            // refreshSelection then rebinds every row, so the top row's select-all state updates
            // too.
            if (adapter.editMode) {
                if (selectorView.isSelected()) {
                    selectorView.setSelected(false);
                    adapter.selectedItems.remove(this.item);
                } else {
                    selectorView.setSelected(true);
                    adapter.selectedItems.add(this.item);
                }
                adapter.refreshSelection();
            } else {
                if (v == moreButton) {
                    // The menu gets the playable list, so the gift item is never passed on as a
                    // video.
                    new VideoItemMenu2((BaseActivity) activity, mediaSet, adapter.getPlayableList(), item, 1).show(v);
                } else {
                    // The queue name is stored before playback is opened with the gift-free
                    // playable list.
                    AudioController.getInstance().setLastPath(MediaSetUtils.getQueueName(mediaSet, item));
                    VideoPlayOpener.doVideoItemClicked(activity, adapter.getPlayableList(), this.item);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!adapter.editMode) {
                // Converts the row's item index to an index in the gift-free list when the item
                // comes after the gift. Example: giftIndex 2 and the item at 5 passes 4, which
                // matches the select_index that onDataLoaded applies to a list without a gift.
                int position = adapter.items.indexOf(item);
                if (adapter.giftIndex > 0 && position > adapter.giftIndex) position -= 1;
                VideoEditActivity.start(activity, mediaSet, position);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * List row with the full name and a single time field that switches between size and duration
     * depending on edit mode.
     */
    private class FullNameItemHolder extends VideoItemHolder {
        TextView nameView;
        TextView timeView;
        ProgressBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public FullNameItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem item) {
            super.bind(item);
            // An empty title shows the unknown string; otherwise MediaSetUtils supplies the
            // display name.
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : MediaSetUtils.getDisplayName(item));
            // Percent is getStartTime() * 100 / getDuration() in integer math, so it truncates;
            // getDuration() > 0 guards the division. Example: 30 and 120 give 25%. In set -2 the
            // bar also shows when getStartTime() is 0, and it then reads 0%.
            if (item.getDuration() > 0 && (item.getStartTime() > 0 || mediaSet.getKey() == -2) && VideoPrefs.getInstance().isShowResumeStatus()) {
                int fileSize = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = fileSize * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            } else {
                // INVISIBLE keeps the row height steady whether or not progress shows.
                percentLayout.setVisibility(View.INVISIBLE);
            }

            // Edit mode shows the file size; normal mode shows the duration, formatted as a time.
            if (adapter.editMode) {
                timeView.setText(item.getSize() > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.video_unknown));
            } else {
                timeView.setText(item.getDuration() > 0 ? FormatUtils.formatDuration(item.getDuration()) : getString(R.string.video_unknown));
            }
            // The theme color is applied only when the mark preference is on and the item is the
            // one playing now.
            if (VideoPrefs.getInstance().isMarkLastMedia() && MediaShareUtils.isCurrentlyPlaying(item))
                nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        }
    }

    /**
     * Grid cell that always shows both duration and size, whatever the edit mode, plus a
     * thumbnail.
     */
    private class GridItemHolder extends VideoItemHolder {
        TextView nameView;
        TextView timeView;
        TextView sizeView;
        ImageView frameView;
        ProgressBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public GridItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : MediaSetUtils.getDisplayName(item));
            // A non-positive duration shows the unknown string instead of a formatted time.
            timeView.setText(item.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtils.formatDuration(item.getDuration()));
            long size = item.getSize();
            sizeView.setText(size > 0 ? FormatUtils.formatSize(size) : getString(R.string.video_unknown));
            // Same resume-percent rule as FullNameItemHolder: integer truncation, positive
            // duration required, and set -2 shows 0% as well.
            if (item.getDuration() > 0 && (item.getStartTime() > 0 || mediaSet.getKey() == -2) && VideoPrefs.getInstance().isShowResumeStatus()) {
                int fileSize = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = fileSize * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            // The thumbnail loads through ArtworkLoader, with the default frame icon as the
            // placeholder.
            ArtworkRequest request = new SongArtwork(item);
            request.setPlaceholderRes(GiftPlaylistHelper.getDefaultFrameIcon(false, false));
            ArtworkLoader.loadIntoView(frameView, request);
            if (VideoPrefs.getInstance().isMarkLastMedia() && MediaShareUtils.isCurrentlyPlaying(item))
                nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        }
    }

    /**
     * Detailed list row. It adds the date to what the grid shows.
     */
    private class FragmentItemHolder extends VideoItemHolder {
        TextView nameView;
        TextView dateView;
        TextView timeView;
        TextView sizeView;
        ImageView frameView;
        ProgressBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public FragmentItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            dateView = itemView.findViewById(R.id.tv_video_date);
            timeView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : MediaSetUtils.getDisplayName(item));
            timeView.setText(item.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtils.formatDuration(item.getDuration()));
            long size = item.getSize();
            sizeView.setText(size > 0 ? FormatUtils.formatSize(size) : getString(R.string.video_unknown));
            long date = item.getDate();
            // A date at or below zero shows the unknown string; otherwise the date is formatted as
            // yyyy-MM-dd.
            dateView.setText(date <= 0 ? getString(R.string.video_unknown) : TimeUtils.format(item.getDate(), "yyyy-MM-dd"));
            if (item.getDuration() > 0 && (item.getStartTime() > 0 || mediaSet.getKey() == -2) && VideoPrefs.getInstance().isShowResumeStatus()) {
                int fileSize = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = fileSize * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            } else {
                // GONE here, unlike the other holders, so the row shrinks when there is no
                // progress.
                percentLayout.setVisibility(View.GONE);
            }
            ArtworkRequest request = new SongArtwork(item);
            request.setPlaceholderRes(GiftPlaylistHelper.getDefaultFrameIcon(false, false));
            ArtworkLoader.loadIntoView(frameView, request);
            if (VideoPrefs.getInstance().isMarkLastMedia() && MediaShareUtils.isCurrentlyPlaying(item))
                nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        }
    }

    /**
     * Row shown at position 1 when the header is visible. It renders the fragment's currentItem,
     * not an entry of items.
     */
    private class LastPlayedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout rootView;
        AppCompatImageView imageView;
        ProgressBar progressBar;
        TextView nameView;
        TextView timeView;
        TextView lastPlay1;
        TextView lastPlay2;
        TextView percentView;

        public LastPlayedHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.last_played_item_root);
            imageView = itemView.findViewById(R.id.video_image);
            AppCompatImageView iconWrap = itemView.findViewById(R.id.video_played_icon);
            progressBar = itemView.findViewById(R.id.progressBar);
            nameView = itemView.findViewById(R.id.video_name);
            timeView = itemView.findViewById(R.id.video_play_time);
            lastPlay1 = itemView.findViewById(R.id.last_play1);
            lastPlay2 = itemView.findViewById(R.id.last_play2);
            percentView = itemView.findViewById(R.id.txt_video_last_played_percent);
            itemView.setOnClickListener(this);
        }

        /**
         * The adapter passes true for view mode 2. That mode takes its thumbnail size from
         * MediaSetUtils and 8-pixel vertical padding (setPadding is in pixels); other modes use a
         * fixed 134×100 dp.
         */
        public void bindLastPlayed(boolean creative) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (creative) {
                params.width = MediaSetUtils.getThumbnailSize(activity)[0];
                params.height = MediaSetUtils.getThumbnailSize(activity)[1];
                rootView.setPadding(0, 8, 0, 8);
            } else {
                params.width = DensityUtils.dp2px(activity, 134.0f);
                params.height = DensityUtils.dp2px(activity, 100.0f);
                rootView.setPadding(0, 0, 0, 0);
            }

            imageView.setLayoutParams(params);

            if (currentItem != null) {
                // The Glide load is skipped when the context's activity is already destroyed.
                if (!ArtworkLoader.isActivityDestroyed(itemView.getContext())) {
                    int holderImageId;
                    Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
                    if (currentTheme.isDark()) {
                        holderImageId = R.drawable.video_default_image_black;
                    } else {
                        holderImageId = R.drawable.video_default_image_white;
                    }
                    Glide.with(activity)
                            .load(currentItem.getPath())
                            .placeholder(holderImageId)
                            .into(imageView);
                }
                // A non-positive duration sets progress 0 and avoids the division.
                if (currentItem.getDuration() <= 0) {
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress(currentItem.getStartTime() * 100 / currentItem.getDuration());
                }

                nameView.setText(TextUtils.isEmpty(currentItem.getTitle()) ? ((BaseActivity) activity).getString(R.string.video_unknown) : MediaSetUtils.getDisplayName(currentItem));

                String time = FormatUtils.formatDuration(currentItem.getStartTime());
                String duration = currentItem.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtils.formatDuration(currentItem.getDuration());

                // Example: start 45 and duration 60 give 75%. Start 1 and duration 200 truncate to
                // 0%, which hides the bar and the percent text and shows lastPlay2 instead of
                // lastPlay1, just as when the resume option is off.
                if (currentItem.getDuration() > 0 && currentItem.getStartTime() > 0 && VideoPrefs.getInstance().isShowResumeStatus()) {
                    int percent =
                            currentItem.getDuration() > 0
                                    ? currentItem.getStartTime() * 100 / currentItem.getDuration()
                                    : 0;
                    progressBar.setProgress(percent);
                    progressBar.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    percentView.setText(percent + "%");
                    percentView.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    lastPlay1.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    lastPlay2.setVisibility(percent == 0 ? View.VISIBLE : View.GONE);
                } else {
                    lastPlay1.setVisibility(View.GONE);
                    lastPlay2.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    percentView.setVisibility(View.GONE);
                }
                // The text is "position / duration". The duration falls back to the unknown
                // string.
                timeView.setText(time + " / " + duration);

                ThemeManager.getInstance().applyTheme(itemView, (ThemeListener) activity);
            }
        }

        @Override
        public void onClick(View v) {
            // The click re-reads set -2 on TaskExecutor instead of using currentItem. Playback is
            // then started on the main thread through MainHandler.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<MediaItem> lastPlayedList = MediaDao.getMediaItemsInSet(1, new MediaSet(-2), true);
                    if (lastPlayedList.isEmpty()) {
                        ToastUtils.show(activity, R.string.video_none_last_play_video);
                    } else {
                        final MediaItem item = lastPlayedList.get(0);
                        // The playlist is built from the chosen item, not from the list shown in
                        // this fragment.
                        final List<MediaItem> list = MediaSetUtils.getPlayList(item);
                        MainHandler.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayOpener.doLastPlayClicked(VideoFragment.this.activity, list, item);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Top row showing the count and total size of the playable items, plus a select-all toggle
     * used in edit mode.
     */
    private class TopHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThemeListener {
        TextView countView;
        TextView sizeView;
        ImageView selectorView;

        public TopHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_video_count);
            sizeView = itemView.findViewById(R.id.tv_videos_size);
            selectorView = itemView.findViewById(R.id.image_video_selector);
            selectorView.setOnClickListener(this);
        }

        void bindHeader(List<MediaItem> items) {
            // Exactly one item uses the singular string; any other count, including 0, uses the
            // plural form with the number.
            if (items.size() == 1) {
                countView.setText(R.string.video_list_video_count);
            } else {
                countView.setText(getString(R.string.video_list_videos_count, "" + items.size()));
            }
            sizeView.setText(FormatUtils.formatSize(MediaSetUtils.getTotalSize(items)));

            // The toggle is hidden in folder mode and in the main activity's key -1 set.
            // Otherwise, only in selector state, it shows in edit mode and is checked when the
            // selected and playable counts match.
            if (adapter.isFolderMode() || (activity instanceof VideoMainActivity && mediaSet.getKey() == -1)) {
                selectorView.setVisibility(View.INVISIBLE);
            } else {
                if (isSelectorState()) {
                    selectorView.setVisibility(adapter.editMode ? View.VISIBLE : View.INVISIBLE);
                    selectorView.setSelected(adapter.selectedItems.size() == adapter.getPlayableList().size());
                }
            }
            ThemeManager.getInstance().applyTheme(itemView, (ThemeListener) activity);
        }

        @Override
        public void onClick(View v) {
            // Starts from an empty selection, then either leaves it empty or fills it with every
            // playable item. The result is all or nothing.
            adapter.selectedItems.clear();
            if (selectorView.isSelected()) {
                selectorView.setSelected(false);
            } else {
                selectorView.setSelected(true);
                adapter.selectedItems.addAll(adapter.getPlayableList());
            }
            adapter.refreshSelection();
        }

        @Override
        public boolean applyTheme(Theme theme, Object name, View view) {
            MediaShareUtils.onEmptyClick(theme, name, view);
            return false;
        }
    }

    /**
     * Maps positions to rows. In edit or folder mode row 0 is the top row and item i sits at i+1.
     * For key -1, row 0 is the top row, row 1 the last played row when shown, and items follow.
     * Other sets map positions straight to items.
     */
    public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public boolean editMode;
        public boolean headerVisible;
        /**
         * Index of the gift inside items, or -1 for none. getItemViewType shifts it by the same
         * header offset used for items.
         */
        private int giftIndex = -1;
        private List<MediaItem> items;
        /**
         * Null until setEditMode(true) creates it. Code that touches it outside edit mode would
         * meet null.
         */
        private List<MediaItem> selectedItems;
        public int viewMode;
        private LayoutInflater layoutInflater;

        public VideoAdapter(LayoutInflater inflater) {
            this.layoutInflater = inflater;
        }

        /**
         * Does nothing outside edit mode. In edit mode it rebinds every row and, in the edit
         * activity, shows the selected count in the title.
         */
        private void refreshSelection() {
            if (editMode) {
                notifyDataSetChanged();
                if (activity instanceof VideoEditActivity)
                    ((VideoEditActivity) activity).updateTitle(selectedItems.size());
            }
        }

        /**
         * Returns a new copy each call, so callers may change it freely. Example: 5 items with the
         * gift at index 2 give 4 items. A gift at index 0 is not removed.
         */
        private List<MediaItem> getPlayableList() {
            List<MediaItem> playableItems = new ArrayList<>();
            if (items != null) {
                playableItems.clear();
                playableItems.addAll(items);
            }
            //Remove gift item
            if (giftIndex > 0) playableItems.remove(giftIndex);
            return playableItems;
        }

        @Override
        public int getItemCount() {
            // Example with 10 items: edit or folder mode gives 11; key -1 gives 12 with the header
            // and 11 without; other sets give 10. An empty list gives 0, so not even the top row
            // shows.
            if (items == null || items.size() == 0)
                return 0;
            else if (editMode || isFolderMode())
                return items.size() + 1;
            else if (mediaSet.getKey() == -1)
                return headerVisible ? (items.size() + 2) :
                        (items.size() + 1);
            else return items.size();
        }

        // 7: top row, 6: last played row, 3/4/5: gift rows, otherwise the view mode
        @Override
        public int getItemViewType(int position) {
            // In edit or folder mode no row is typed as gift or last played.
            if (editMode || isFolderMode()) {
                if (position == 0) {
                    return 7;
                } else {
                    return viewMode;
                }
            }
            if (mediaSet.getKey() == -1) {
                if (position == 0) return 7;
                if (headerVisible && position == 1) return 6;
                // The gift row sits at giftIndex plus the header offset. With giftIndex -1 the
                // test lands on position 0 or 1, which have already returned above, so no row is
                // marked.
                if (headerVisible ? ((giftIndex + 2) == position) : (giftIndex + 1) == position) {
                    // The gift layout follows the view mode: grid 0 gives 4, mode 2 gives 5,
                    // anything else gives 3. onCreateViewHolder inflates a matching gift layout
                    // for each.
                    if (viewMode == 0) {
                        return 4;
                    } else if (viewMode == 2) {
                        return 5;
                    } else {
                        return 3;
                    }
                }
            }
            // Sets other than key -1, and ordinary rows, use the view mode directly as the type,
            // which selects the item holder class.
            return viewMode;
        }

        public List<MediaItem> getSelectedList() {
            return selectedItems;
        }

        public int getViewMode() {
            return viewMode;
        }

        public boolean isFolderMode() {
            return activity instanceof FolderVideoActivity;
        }

        /**
         * Notifies a full change, because the gift index and every position may have moved.
         */
        public void setData(List<MediaItem> items, int giftIndex) {
            this.items = items;
            this.giftIndex = giftIndex;
            notifyDataSetChanged();
        }

        /**
         * No notify here. onDataLoaded sets it right after setData, before the list lays out
         * again.
         */
        public void setHeaderVisible(boolean headerVisible) {
            this.headerVisible = headerVisible;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's own type, fixed when it was created, decides whether it is a gift
            // holder.
            int viewType = holder.getItemViewType();
            MediaItem item;
            // Same layout as getItemViewType: row 0 is the top row, and item i is at position i+1.
            if (editMode || isFolderMode()) {
                if (position == 0) {
                    ((TopHolder) holder).bindHeader(getPlayableList());
                    return;
                }
                item = items.get(position - 1);
                // The holder class is chosen from viewMode, matching what onCreateViewHolder
                // created for that type.
                if (viewMode == 1) {
                    ((FragmentItemHolder) holder).bind(item);
                } else if (viewMode == 0) {
                    ((GridItemHolder) holder).bind(item);
                } else {
                    ((FullNameItemHolder) holder).bind(item);
                }
                return;
            }
            if (mediaSet.getKey() == -1) {
                if (position == 0) {
                    ((TopHolder) holder).bindHeader(getPlayableList());
                } else if (headerVisible && position == 1) {
                    ((LastPlayedHolder) holder).bindLastPlayed(viewMode == 2);
                } else {
                    // Example: with the header visible, position 2 binds items[0]; without it,
                    // position 1 does.
                    item = items.get(headerVisible ? position - 2 : position - 1);
                    if (viewType == 4 || viewType == 5 || viewType == 3) {
                        ((GiftHolder) holder).bind(item);
                    } else {
                        if (viewMode == 1) {
                            ((FragmentItemHolder) holder).bind(item);
                        } else if (viewMode == 0) {
                            ((GridItemHolder) holder).bind(item);
                        } else {
                            ((FullNameItemHolder) holder).bind(item);
                        }
                    }
                }

            } else {
                // Sets other than key -1 have no top or last played row, so positions equal item
                // indexes.
                item = items.get(position);
                if (viewType == 4 || viewType == 5 || viewType == 3) {
                    ((GiftHolder) holder).bind(item);
                } else {
                    if (viewMode == 1) {
                        ((FragmentItemHolder) holder).bind(item);
                    } else if (viewMode == 0) {
                        ((GridItemHolder) holder).bind(item);
                    } else {
                        ((FullNameItemHolder) holder).bind(item);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Types 3, 4 and 5 are the gift layouts, 6 is last played and 7 is the top row. Any
            // other type is a video row chosen as 0 grid, 1 detailed list, else full-name list.
            if (viewType == 3) {
                holder = new GiftHolder(layoutInflater.inflate(R.layout.video_list_gift_item, parent, false));
            } else if (viewType == 4) {
                holder = new GiftHolder(layoutInflater.inflate(R.layout.video_grid_gift_item, parent, false));
            } else if (viewType == 5) {
                holder = new GiftHolder(layoutInflater.inflate(R.layout.video_full_title_list_gift_item, parent, false));
            } else if (viewType == 6) {
                holder = new LastPlayedHolder(layoutInflater.inflate(
                        R.layout.video_layout_video_list_item_last_played,
                        parent,
                        false));
            } else if (viewType == 7) {
                holder = new TopHolder(layoutInflater.inflate(
                        R.layout.video_layout_video_list_item_top, parent, false));
            } else {
                if (viewType == 0) {
                    holder = new GridItemHolder(layoutInflater.inflate(R.layout.video_list_item_grid, parent, false));
                } else if (viewType == 1) {
                    holder = new FragmentItemHolder(layoutInflater.inflate(R.layout.video_fragment_video_item, parent, false));
                } else {
                    holder = new FullNameItemHolder(layoutInflater.inflate(R.layout.video_list_item_full_name, parent, false));
                }
            }
            return holder;
        }

        /**
         * Turning edit mode on always starts a new empty selection. Turning it off keeps the
         * previous list.
         */
        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            if (editMode) {
                selectedItems = new ArrayList<>();
            }
        }

        /**
         * Stores the mode only. The caller must trigger a relayout or rebind for it to take
         * effect.
         */
        public void setViewMode(int viewType) {
            this.viewMode = viewType;
        }
    }
}
