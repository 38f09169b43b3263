/*
 * Lists the lyric or subtitle files found for one media item, with a search box that filters by
 * name and a spinner that picks the lookup source. loadData runs the lookup on TaskExecutor and
 * hands the result back on the UI thread. LyricListAdapter keeps the full list and a filtered
 * copy; the copy drives the rows, the empty view and the index bar. Tapping a row sets result 1,
 * finishes, and renames the item to the file's path. The toolbar menu opens
 * VideoActivityLyricBrowser, whose exit event also closes this screen. A long press opens
 * LyricFileDialog, and its change event triggers a reload.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.prisario.music.view.CustomSpinner;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.index.IndexScrollHelper;
import com.prisario.video.view.index.VideoRecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.StatusBarUtils;
import com.lb.library.StringUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.handler.TaskExecutor;
import com.lb.library.progress.ProgressHelper;

import com.squareup.otto.Subscribe;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import video.dialog.LyricFileDialog;
import app.common.EmptyViewHelper;
import app.media.lyric.LyricFinder;
import app.media.lyric.MediaRenamer;
import app.video.util.GiftPlaylistHelper;
import app.video.util.MediaShareUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoActivityLyricList extends VideoBaseActivity
		implements TextWatcher, OnItemClickListener {


	private LyricListAdapter adapter;
	private EmptyViewHelper emptyView;
	private IndexScrollHelper indexController;
	private MediaItem mediaItem;
	private boolean isMain;
	private Toolbar toolbar;
	private CustomSpinner spinner;

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_lyric_list;
	}

	/**
	 * Reads the item and the "KEY_IS_MAIN" flag, which defaults to false. The flag later decides
	 * between renameAndSync and renameItem.
	 */
	@Override
	protected boolean initData(Bundle savedInstanceState) {
		if (getIntent() != null) {
			mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
			isMain = getIntent().getBooleanExtra("KEY_IS_MAIN", false);
		}
		if (mediaItem == null) {
			return true;
		}
		return super.initData(savedInstanceState);
	}

	/**
	 * The toolbar is themed on top of the base theming.
	 */
	@Override
	public void applyTheme(Theme theme) {
		super.applyTheme(theme);
		ThemeManager.getInstance().applyTheme(toolbar);
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		Theme theme = ThemeManager.getInstance().getCurrentTheme();
		StatusBarUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
		toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		// The audio check picks the wording of the title, and likewise of the empty text, search
		// hint and spinner entries below.
		toolbar.setTitle(mediaItem.isAudio() ? R.string.lyrics_selection : R.string.video_subtitles_selection);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
		// Any menu item opens the folder browser for the same media item, because the listener
		// does not check which item was clicked.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				VideoActivityLyricBrowser.start(VideoActivityLyricList.this, mediaItem);
				return true;
			}
		});
		MusicRecyclerView listView = (MusicRecyclerView) contentView.findViewById(R.id.video_recyclerview);
		listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		// The adapter's filter touches emptyView and indexController, which are only created
		// below. Data is therefore loaded only at the end of this method, through loadData.
		listView.setAdapter(adapter = new LyricListAdapter(getLayoutInflater()));
		emptyView = new EmptyViewHelper(listView, (LinearLayout) contentView.findViewById(R.id.layout_list_empty));
		emptyView.setEmptyText(
				getString(mediaItem.isAudio() ? R.string.no_lrc_1 : R.string.video_no_subtitles_found));
		EditText search = (EditText) contentView.findViewById(R.id.search_edit_text);
		search.setHint(mediaItem.isAudio() ? R.string.search_lyric : R.string.video_search_subtitle);
		search.addTextChangedListener(this);
		spinner = (CustomSpinner) contentView.findViewById(R.id.main_info_spinner);
		spinner.setEntriesResourceId(
				mediaItem.isAudio() ? R.array.search_lyric_array : R.array.video_search_subtitle_array);
		spinner.setOnItemClickListener(this);

		VideoRecyclerIndexBar indexBar = (VideoRecyclerIndexBar) contentView.findViewById(R.id.recyclerview_index);
		indexController = new IndexScrollHelper(listView, indexBar);
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Hides the index toast and dismisses the waiting dialog, which may still be shown if a
		// loadData task has not yet returned.
		indexController.scheduleToastHide();
		dismissWaiting();
		super.onDestroy();
	}

	@Subscribe
	public void onLyricFileChanged(LyricFileDialog.LyricFileInfo lyricFileInfo) {
		// If the item's lyric path equals the name reported by the dialog, the item is pointed at
		// the reported path. The list is reloaded in every case.
		if (mediaItem.getLrcPath() != null && mediaItem.getLrcPath().equals(lyricFileInfo.getName())) {
			mediaItem.setLrcPath(lyricFileInfo.getPath());
		}
		loadData();
	}

	/**
	 * Posted by VideoActivityLyricBrowser after a file is picked there. Closing here means back
	 * does not return to this list.
	 */
	@Subscribe
	public void onLyricFinished(VideoActivityLyricBrowser.BrowserExitEvent event) {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The keyword is lowercased, and filter lowercases each name, so matching ignores case.
		// Example: typing "Song" gives "song", which matches "My_SONG.lrc".
		String text = StringUtils.isEmpty(s) ? "" : s.toString().toLowerCase();
		adapter.filter(text);
	}

	/**
	 * The spinner position is read on the UI thread before the task starts. Position 0 searches
	 * with findLyricFiles; any other position uses queryLyricFiles with the application context.
	 */
	@Override
	public void loadData() {
		int selection = spinner.getSelection();
		showWaiting();
		final Context context = getApplicationContext();
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final List<VideoLyricFile> lyrics = selection == 0
						? LyricFinder.findLyricFiles(mediaItem)
						: LyricFinder.queryLyricFiles(context, mediaItem);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The lookup can finish after the screen is gone. In that case the result
						// is dropped instead of touching destroyed views.
						if (isDestroyed()) return;
						dismissWaiting();
						adapter.setLyrics(lyrics);
					}
				});
			}
		});
	}

	/**
	 * lyricFile is assigned in onBindViewHolder, so clicks always act on the file currently shown
	 * in that row.
	 */
	private class LyricViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {

		VideoLyricFile lyricFile;
		ImageView albumImage;
		TextView titleText;
		TextView artistText;

		public LyricViewHolder(View itemView) {
			super(itemView);
			albumImage = (ImageView) itemView.findViewById(R.id.music_item_album);
			titleText = (TextView) itemView.findViewById(R.id.music_item_title);
			artistText = (TextView) itemView.findViewById(R.id.music_item_artist);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The result of 1 is set before finishing so the caller's onActivityResult receives it
			// under request code 13800. The rename still runs, because finish does not end this
			// method.
			setResult(1);
			VideoActivityLyricList.this.finish();
			if (isMain) {
				MediaRenamer.renameAndSync(mediaItem, lyricFile.getPath());
			} else {
				MediaRenamer.renameItem(mediaItem, lyricFile.getPath());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			LyricFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
			return true;
		}
	}

	/**
	 * allLyrics stays null until the first load. filteredLyrics is a single list that is cleared
	 * and refilled, never replaced.
	 */
	private class LyricListAdapter extends RecyclerView.Adapter<LyricViewHolder> {

		private LayoutInflater inflater;
		private List<VideoLyricFile> allLyrics;
		private String keyword = "";
		private final List<VideoLyricFile> filteredLyrics;

		public LyricListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			filteredLyrics = new ArrayList<>();
		}

		public String getKeyword() {
			return keyword;
		}

		@Override
		public void onBindViewHolder(LyricViewHolder holder, int position) {
			final VideoLyricFile info = filteredLyrics.get(position);
			holder.titleText.setText(info.getName());
			// This overwrites the plain name set just above with a copy in which the current
			// keyword is highlighted in the theme colour.
			holder.titleText.setText(MediaShareUtils.highlightKeyword(info.getName(),
					adapter.getKeyword(), ThemeManager.getInstance().getCurrentTheme().getThemeColor()));
			holder.artistText.setText(info.getParentPath());
			holder.lyricFile = info;
			holder.albumImage.setImageResource(GiftPlaylistHelper.getSubtitleIcon(info.getLyricSize()));
		}

		@Override
		public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = inflater.inflate(R.layout.activity_lyric_list_item, parent, false);
			ThemeManager.getInstance().applyTheme(itemView);
			return new LyricViewHolder(itemView);
		}

		/**
		 * Reapplies the stored keyword, so fresh data keeps the search the user has already typed.
		 */
		public void setLyrics(List<VideoLyricFile> list) {
			this.allLyrics = list;
			filter(keyword);
		}

		@Override
		public int getItemCount() {
			return filteredLyrics != null ? filteredLyrics.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebuilds the filtered list from scratch, skipping entries with a null name. An empty
		 * keyword keeps every named entry, because contains("") is always true. It then switches
		 * between the empty view and the list, and gives the index bar the same filtered list.
		 */
		public void filter(String text) {
			keyword = text;
			filteredLyrics.clear();
			if (allLyrics != null) {
				for (VideoLyricFile item : allLyrics) {
					if (item.getName() != null && item.getName().toLowerCase().contains(text)) {
						filteredLyrics.add(item);
					}
				}
			}
			notifyDataSetChanged();
			if (getItemCount() == 0) {
				emptyView.showEmpty();
			} else {
				emptyView.showList();
			}
			indexController.setLyricFiles(filteredLyrics);
		}

	}

	/**
	 * Called when the spinner selection changes. It reloads with the source that matches the new
	 * position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		loadData();
	}

	private void showWaiting() {
		ProgressHelper.show(this, getString(R.string.common_waiting));
	}

	private void dismissWaiting() {
		DialogHelper.dismissWaiting();
	}

	/**
	 * Starts the screen for a result with request code 13800, passing the item and whether renames
	 * should also sync.
	 */
	public static void launch(Activity activity, MediaItem mediaItem, boolean main) {
		Intent intent = new Intent(activity, VideoActivityLyricList.class);
		intent.putExtra("KEY_MUSIC", mediaItem);
		intent.putExtra("KEY_IS_MAIN", main);
		activity.startActivityForResult(intent, 13800);
	}
}
