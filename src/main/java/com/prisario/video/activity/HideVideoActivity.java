/*
 * Lists the hidden ("private") videos in a grid or list that the user can refresh. initView builds
 * the toolbar, puts a VideoToAudioFragment in the control container, and creates a MediaSet with
 * key -14, the RecyclerView and the VideoAdapter, then starts loadDataAsync. loadData returns
 * HideCleaner.getHiddenVideos(), and onDataLoaded passes that list to the adapter. The same reload
 * runs on pull-to-refresh and on media-change events. While ScreenDimGate is enabled, each resume
 * starts LockVerifyActivity with request 3001, and onActivityResult acts on its outcome. The
 * adapter builds one of three holder types, all sharing BaseVideoHolder's click handling,
 * according to the saved view mode.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.activity.folder.VideoToAudioFragment;
import com.prisario.video.view.recycle.VideoItemDecoration;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.TimeUtils;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import com.squareup.otto.Subscribe;
import app.event.media.MediaListChangedEvent;
import app.video.util.VideoPrefs;
import app.video.util.FormatUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.music.util.ToolbarUtils;
import app.video.menu.VideoFolderMenu;
import app.video.menu.VideoItemMenu2;
import app.common.ScreenDimGate;
import app.common.ViewThemeApplier;
import app.media.artwork.ArtworkLoader;
import app.media.artwork.ArtworkRequest;
import app.media.artwork.SongArtwork;
import app.video.util.GiftPlaylistHelper;
import app.video.util.HideCleaner;
import app.core.video.util.MediaSetUtils;
import app.video.util.MediaShareUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class HideVideoActivity extends VideoBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Row divider whose color updateDividerColor sets to match the theme.
	 */
	private VideoItemDecoration itemDecoration;
	private SwipeRefreshLayout refreshLayout;
	private MusicRecyclerView recyclerView;
	private VideoAdapter videoAdapter;
	private GridLayoutManager layoutManager;
	/**
	 * Records the item whose more menu was opened last.
	 */
	private MediaItem clickedItem;
	private View mainControlContainer;
	/**
	 * Built in initView before the adapter exists; holder constructors and bindItem read its key,
	 * so it must be set before any holder is created.
	 */
	private MediaSet mediaSet;

    public static void start(Context context) {
        startWithItems(context, null);
    }

    /**
     * items may be null, as in start; onActivityResult reads the list back after lock verification
     * succeeds.
     */
    public static void startWithItems(Context context, ArrayList<MediaItem> items) {
        Intent intent = new Intent(context, HideVideoActivity.class);
        intent.putParcelableArrayListExtra("key_video_item_list", items);
        context.startActivity(intent);
    }

    /**
     * Removes and re-adds the decoration so the new color is applied: opaque on dark themes, the
     * same color with a low alpha on light ones.
     */
    public void updateDividerColor() {
		if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
			recyclerView.removeItemDecoration(itemDecoration);
			itemDecoration.setColor(0xFFF4F4F4);
			recyclerView.addItemDecoration(itemDecoration);
		} else {
			recyclerView.removeItemDecoration(itemDecoration);
			itemDecoration.setColor(0x0DF4F4F4);
			recyclerView.addItemDecoration(itemDecoration);
		}

	}
    /**
     * Mode 0 is a grid of 3 columns on tablets or in landscape and 2 otherwise (a phone in
     * portrait gets 2); any other mode is one column. Does nothing before initView has set
     * recyclerView, and needs videoAdapter already created because it calls setViewMode.
     */
    public void applyLayoutMode(int mode, Configuration configuration) {
        if (recyclerView != null) {
            if (mode == 0) {
                layoutManager = new GridLayoutManager(this, ScreenUtils.isTablet(this) || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
            } else {
                layoutManager = new GridLayoutManager(this, 1);
            }
            videoAdapter.setViewMode(mode);
            recyclerView.setLayoutManager(layoutManager);
            // Re-adds the divider after the layout manager is replaced.
            updateDividerColor();
        }
    }
    @Override
	public void onRefresh() {
		// Hides the spinner at once instead of waiting for the reload to finish.
		refreshLayout.setRefreshing(false);
        loadDataAsync();
	}

	@Override
	public void applyTheme(Theme theme) {
		super.applyTheme(theme);
		ThemeManager.getInstance().applyTheme(recyclerView, ViewThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));

        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
		toolbar.setTitle(R.string.video_private_video);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		toolbar.inflateMenu(R.menu.video_menu_activity_safe);
		toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        ToolbarUtils.tintToolbar(toolbar);

        mainControlContainer = findViewById(R.id.main_control_container);

		// Only on first creation; after recreation the restored fragment is kept.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.main_control_container, new VideoToAudioFragment(),
					VideoToAudioFragment.class.getSimpleName()).commitAllowingStateLoss();
		}

		// Because this key is negative, every row accepts a long press, and because it is -14,
		// bindItem never touches the recently-added flag.
		mediaSet = new MediaSet(-14);
		refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.video_main_refresh);
		refreshLayout.setOnRefreshListener(this);
		recyclerView = (MusicRecyclerView) contentView.findViewById(R.id.recyclerview);
		itemDecoration = new VideoItemDecoration(DensityUtils.dp2px(this, 1.0F), 0x0DF4F4F4);
		recyclerView.setEmptyView(contentView.findViewById(R.id.layout_list_empty));
		videoAdapter = new VideoAdapter(getLayoutInflater());
		// The saved view type picks the layout mode; it is applied before setAdapter, and the
		// adapter must already exist at this point.
		int mode = VideoPrefs.getInstance().getSubVideoViewType();
		applyLayoutMode(mode, getResources().getConfiguration());
		recyclerView.setAdapter(videoAdapter);
		loadDataAsync();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_hide_video;
	}

	/**
	 * Reloads only when the event reports that the media actually changed.
	 */
	@Subscribe
	public void mediaChange(MediaListChangedEvent event) {
		if (event.isMediaChanged()) {
			loadDataAsync();
		}
	}

	/**
	 * Request 3001 comes from the lock check in onResume. Any 3001 result other than RESULT_OK
	 * with no stored items reaches AndroidUtil.end and closes the activity: an OK result with
	 * items hides them first, and a non-OK result ends at once. Request 3002 ends the activity
	 * only with result 12305, and every other result returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3001) {
			if (resultCode == Activity.RESULT_OK) {
				// The items placed by startWithItems are waiting to be hidden once the user passes
				// verification.
				ArrayList<MediaItem> items = getIntent() != null ? getIntent().getParcelableArrayListExtra("key_video_item_list") : null;
				if(getIntent() != null) {
                    // Clears the extra so that a later verification on resume does not handle the
                    // same items again.
                    getIntent().putParcelableArrayListExtra("key_video_item_list", null);
                }
				// With nothing to hide, the list just reloads and the activity stays open.
				if (items == null) {
					onRefresh();
					return;
				}
				HideCleaner.hide(this, items, 1, false);
			}
		} else if (requestCode != 3002 || resultCode != 12305) {
			return;
		}
		AndroidUtil.end(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_more:
			new VideoFolderMenu(this, 6).show(v);
			break;
		}
	}

	/**
	 * Holds the loaded videos. items is null until the first load, and setItems stores the given
	 * list itself rather than a copy.
	 */
	public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MediaItem> items;
        private final LayoutInflater inflater;
        /**
         * Every row uses this value as its view type, so all rows share one holder kind at a time.
         */
        public int viewMode;

        public VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Gives menus and the player their own list, so a later setItems or edit does not change
         * what they hold; returns an empty list before the first load.
         */
        private List<MediaItem> copyItems() {
            if (items != null) {
                return new ArrayList<>(items);
            }
            return new ArrayList<>();
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setViewMode(int gridMode) {
            this.viewMode = gridMode;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public int getItemViewType(int position) {
            return viewMode;
        }

        /**
         * View type 1 is the detail row, 0 the grid cell, and any other value the full-name row,
         * matching onCreateViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaItem item = items.get(position);
            if (holder.getItemViewType() == 1) {
                ((DetailVideoHolder) holder).bindItem(item);
            } else if (holder.getItemViewType() == 0) {
                ((GridVideoHolder) holder).bindItem(item);
            } else {
                ((FullNameVideoHolder) holder).bindItem(item);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            if (viewType == 0) {
                return new GridVideoHolder(inflater.inflate(R.layout.video_list_item_grid, group, false));
            }
            if (viewType == 1) {
                return new DetailVideoHolder(inflater.inflate(R.layout.video_fragment_video_item, group, false));
            }
            return new FullNameVideoHolder(inflater.inflate(R.layout.video_list_item_full_name, group, false));
        }
    }


	/**
	 * Common row views and click handling: a tap on the more icon opens the item menu, a tap on
	 * the row plays the video, and a long press opens the editor.
	 */
	private class BaseVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		MediaItem mediaItem;
		ImageView moreImage;
		ImageView selectorImage;
		TextView recentAddFlag;

		public BaseVideoHolder(View itemView) {
			super(itemView);
			moreImage = (ImageView) itemView.findViewById(R.id.image_more);
			selectorImage = (ImageView) itemView.findViewById(R.id.image_video_selector);
			recentAddFlag = (TextView) itemView.findViewById(R.id.tv_recent_add_flag);

			itemView.setOnClickListener(this);
			moreImage.setOnClickListener(this);
            // Long press is only wired when the set's key is negative.
            if (mediaSet.getKey() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

		void bindItem(MediaItem item) {
			mediaItem = item;
			moreImage.setVisibility(View.VISIBLE);
			selectorImage.setVisibility(View.GONE);
			// The recently-added flag is updated only for sets whose key is not -14; here it keeps
			// its inflated visibility.
			if (mediaSet.getKey() != -14) {
				recentAddFlag.setVisibility(MediaSetUtils.isRecentlyAdded(item) ? View.VISIBLE : View.GONE);
			}
			ThemeManager.getInstance().applyTheme(itemView, HideVideoActivity.this);
		}

		/**
		 * Both branches pass a copy of the current list; the row branch first records the queue
		 * name for the set and item, then opens playback at the tapped item.
		 */
		public void onClick(View v) {
			if (v == moreImage) {
				clickedItem = mediaItem;
				new VideoItemMenu2(HideVideoActivity.this, mediaSet, videoAdapter.copyItems(), mediaItem,2).show(v);
			} else {
				AudioController.getInstance().setLastPath(MediaSetUtils.getQueueName(mediaSet, mediaItem));
				VideoPlayOpener.doVideoItemClicked(HideVideoActivity.this, videoAdapter.copyItems(), mediaItem);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			// Opens the editor for this set at the row's current adapter position.
			VideoEditActivity.start(HideVideoActivity.this, mediaSet, getAdapterPosition());
            return true;
		}
	}

	private class GridVideoHolder extends BaseVideoHolder {

		TextView nameView;
		TextView timeView;
		TextView sizeView;
		ImageView frameImage;
		ProgressBar progressBar;
		TextView percentView;
		LinearLayout percentLayout;

		public GridVideoHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_video_name);
			timeView = (TextView) itemView.findViewById(R.id.tv_video_time);
			sizeView = (TextView) itemView.findViewById(R.id.tv_video_size);
			frameImage = (ImageView) itemView.findViewById(R.id.image_video_frame);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
			percentView = (TextView) itemView.findViewById(R.id.percent);
			percentLayout = (LinearLayout) itemView.findViewById(R.id.ll_percent);
		}

		public void bindItem(MediaItem item) {
			super.bindItem(item);

			// Unlike the other holders, the grid cell falls back to "unknown" when the path,
			// rather than the title, is empty.
			nameView.setText(TextUtils.isEmpty(item.getPath()) ? getString(R.string.video_unknown) : MediaSetUtils.getDisplayName(item));
            timeView.setText(item.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtils.formatDuration(item.getDuration()));
            long size = item.getSize();
            sizeView.setText((size > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.video_unknown)));

			// The resume bar shows only when both duration and start time are positive and the
			// preference is on; duration > 0 also rules out division by zero. Percent is start
			// time × 100 / duration in long arithmetic, e.g. 30000 × 100 / 120000 = 25.
			if (item.getDuration() > 0 && item.getStartTime() > 0 && VideoPrefs.getInstance().isShowResumeStatus()) {
				long progress = item.getStartTime();
				percentLayout.setVisibility(View.VISIBLE);
				int percent = (int) (progress * 100 / item.getDuration());
				progressBar.setProgress(percent);
				percentView.setText(percent +"%");
            } else {
                // INVISIBLE keeps the bar's space, so grid cells keep the same height.
                percentLayout.setVisibility(View.INVISIBLE);
            }

            // Loads the video's frame into the thumbnail, with the default frame icon as
            // placeholder.
            ArtworkRequest request = new SongArtwork(item);
            request.setPlaceholderRes(GiftPlaylistHelper.getDefaultFrameIcon(false, false));
            ArtworkLoader.loadIntoView(frameImage, request);

			// When marking is enabled, the name of the item currently playing is tinted with the
			// theme color.
			if (VideoPrefs.getInstance().isMarkLastMedia() && MediaShareUtils.isCurrentlyPlaying(item)) {
				nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

	private class DetailVideoHolder extends BaseVideoHolder {

		TextView nameView;
		TextView dateView;
		TextView timeView;
		TextView sizeView;
		ImageView frameImage;
		ProgressBar progressBar;
		TextView percentView;
		LinearLayout percentLayout;

		public DetailVideoHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_video_name);
			dateView = (TextView) itemView.findViewById(R.id.tv_video_date);
			timeView = (TextView) itemView.findViewById(R.id.tv_video_time);
			sizeView = (TextView) itemView.findViewById(R.id.tv_video_size);
			frameImage = (ImageView) itemView.findViewById(R.id.image_video_frame);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
			percentView = (TextView) itemView.findViewById(R.id.percent);
			percentLayout = (LinearLayout) itemView.findViewById(R.id.ll_percent);
		}

		public void bindItem(MediaItem item) {
			super.bindItem(item);
			nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : MediaSetUtils.getDisplayName(item));

            timeView.setText(item.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtils.formatDuration(item.getDuration()));

            long size = item.getSize();
            sizeView.setText(size > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.video_unknown));

            long dateTime = item.getDate();
			// A date that is zero or negative shows as "unknown"; otherwise it is formatted as
			// yyyy-MM-dd.
			dateView.setText(dateTime <= 0 ? getString(R.string.video_unknown) : TimeUtils.format(item.getDate(), "yyyy-MM-dd"));

			if (item.getDuration() > 0 && item.getStartTime() > 0 && VideoPrefs.getInstance().isShowResumeStatus()) {
				int progress = item.getStartTime();
				percentLayout.setVisibility(View.VISIBLE);
				// Here the arithmetic is in int; e.g. start 45000 and duration 180000 give 25. The
				// bar uses GONE in this row, unlike in the grid and full-name rows.
				int percent = progress * 100 / item.getDuration();
				progressBar.setProgress(percent);
				percentView.setText(percent +"%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }
            ArtworkRequest request = new SongArtwork(item);
            request.setPlaceholderRes(GiftPlaylistHelper.getDefaultFrameIcon(false, false));
            ArtworkLoader.loadIntoView(frameImage, request);

			if (VideoPrefs.getInstance().isMarkLastMedia() && MediaShareUtils.isCurrentlyPlaying(item)) {
				nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

	private class FullNameVideoHolder extends BaseVideoHolder {

		TextView nameView;
		TextView timeView;
		ProgressBar progressBar;
		TextView percentView;
		LinearLayout percentLayout;

		public FullNameVideoHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_video_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_video_time);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            percentView = (TextView) itemView.findViewById(R.id.percent);
            percentLayout = (LinearLayout) itemView.findViewById(R.id.ll_percent);
        }

		/**
		 * Shows only name, duration and resume progress; this row has no size, date or thumbnail.
		 */
		void bindItem(MediaItem item) {
			super.bindItem(item);

			nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : MediaSetUtils.getDisplayName(item));

			if (item.getDuration() > 0 && item.getStartTime() > 0 && VideoPrefs.getInstance().isShowResumeStatus()) {
				int progress = item.getStartTime();
				percentLayout.setVisibility(View.VISIBLE);
				int percent = progress * 100 / item.getDuration();
				progressBar.setProgress(percent);
				percentView.setText(percent +"%");
			} else {
				percentLayout.setVisibility(View.INVISIBLE);
			}

            timeView.setText(item.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtils.formatDuration(item.getDuration()));

			if (VideoPrefs.getInstance().isMarkLastMedia() && MediaShareUtils.isCurrentlyPlaying(item)) {
				nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
			}
		}
	}

	/**
	 * While the gate is enabled, every resume asks for verification again with request 3001.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ScreenDimGate.getInstance().isEnabled()) {
            LockVerifyActivity.start(this, 3001);
        }
    }

    /**
     * param is ignored; the result is the full current list of hidden videos.
     */
    @Override
    protected Object loadData(Object param) {
        return HideCleaner.getHiddenVideos();
    }

    /**
     * Casts the loaded object back to the list loadData returned; the null check skips the update
     * if the adapter does not exist yet.
     */
    @Override
    protected void onDataLoaded(Object tag, Object data) {
        List< MediaItem> items = (List<MediaItem>) data;
        if (videoAdapter != null) {
            videoAdapter.setItems(items);
        }
    }
}
