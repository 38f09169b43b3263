/*
 * Lets the user walk a folder tree of lyric or subtitle files for one media item and attach a
 * chosen file to it. The item arrives in the launching intent under "KEY_MUSIC". LyricFileBrowser
 * holds the current folder and its visible entries, and refreshView copies both into the path
 * label and the adapter after every move. Entering a folder saves the list's scroll position keyed
 * by depth, and going back restores that position and discards it. Picking a file renames the item
 * to that file's path, posts BrowserExitEvent, and finishes.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.CollectionUtils;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtils;

import com.squareup.otto.Subscribe;
import bus.EventBus;
import app.core.skin.theme.ThemeManager;
import video.dialog.LyricFileDialog;
import app.media.lyric.LyricFileBrowser;
import app.media.lyric.MediaRenamer;
import app.video.util.GiftPlaylistHelper;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class VideoActivityLyricBrowser extends VideoBaseActivity implements OnItemClickListener, OnItemLongClickListener {

	private LyricFileAdapter adapter;
	private LyricFileBrowser navigator;
	private TextView pathText;
	private ListView listView;
	private MediaItem mediaItem;

	/**
	 * Empty marker event posted on the bus once a file has been picked. VideoActivityLyricList
	 * subscribes to it and finishes as well.
	 */
	public static class BrowserExitEvent {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_lrc_browser;
	}

	/**
	 * Reads the media item from the intent. With no item it returns true without calling the base
	 * initData. initView dereferences mediaItem, so that setup depends on the item being present.
	 */
	@Override
	protected boolean initData(Bundle savedInstanceState) {
		if (getIntent() != null) {
			mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
		}
		if (mediaItem == null) {
			return true;
		}
		return super.initData(savedInstanceState);
	}

	/**
	 * Holds the first visible adapter position and the pixel top of that row, in the form
	 * setSelectionFromTop takes back.
	 */
	private static final class ScrollState {
		int position;
		int offset;
	}

	// Scroll position of each folder depth, restored when going back up
	private SparseArray<ScrollState> scrollStates = new SparseArray<ScrollState>();

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		StatusBarUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		navigator = new LyricFileBrowser(getApplicationContext(), mediaItem.getMediaType());
		pathText = (TextView) findViewById(R.id.lrc_browser_dir);
		listView = (ListView) findViewById(R.id.lrc_browser_list);
		adapter = new LyricFileAdapter();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		refreshView();
	}

	/**
	 * goUp reports whether the browser moved to a parent folder. If it did, the list is redrawn
	 * first and the saved scroll is applied afterwards. Applying it before redrawing would
	 * position the old listing. At the top level, goUp fails and the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (navigator.goUp(navigator.getCurrentFile())) {
			refreshView();
			int depth = navigator.getCurrentFile().getLyricOffset();
			if (Logger.DEBUG)
				Log.e("ActivityBrowser", "back depth : " + depth);
			// The entry is removed once read, so a later visit to a different folder at the same
			// depth starts at the top. Example: entering a folder whose offset is 3 stored its
			// parent's scroll under key 2. Back in the parent, whose offset is 2, that state is
			// found.
			ScrollState state = scrollStates.get(depth, null);
			scrollStates.delete(depth);
			if (state != null) {
				listView.setSelectionFromTop(state.position, state.offset);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoLyricFile lyricFile = adapter.getItem(position);
		if (lyricFile.isDirectory()) {
			// The scroll state is captured only after enterFolder succeeds and before refreshView
			// swaps the rows, so it still describes the parent listing.
			if (navigator.enterFolder(lyricFile)) {
				if (Logger.DEBUG)
					Log.e("ActivityBrowser", "forward depth : " + lyricFile.getLyricOffset());
				ScrollState scrollState = new ScrollState();
				scrollState.position = listView.getFirstVisiblePosition();
				View firstView = listView.getChildAt(0);
				// An empty list has no child at index 0, so the offset falls back to 0.
				scrollState.offset = firstView != null ? firstView.getTop() : 0;
				// The key is the entered folder's depth minus one, which is the depth of the
				// folder being left.
				scrollStates.put(lyricFile.getLyricOffset() - 1, scrollState);
				refreshView();
			}
		} else {
			// A plain file is the final choice. The rename is applied, listeners are told the
			// browser is done, and this screen closes.
			MediaRenamer.renameItem(mediaItem, lyricFile.getPath());
			EventBus.getInstance().post(new BrowserExitEvent());
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		VideoLyricFile lyricFile = adapter.getItem(position);
		// Only files open LyricFileDialog. Returning false for a folder leaves the long press
		// unconsumed.
		if (!lyricFile.isDirectory()) {
			LyricFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
			return true;
		}
		return false;
	}

	/**
	 * Fires after LyricFileDialog reports a change. The navigator re-reads the current folder
	 * before the list is redrawn.
	 */
	@Subscribe
	public void onLyricFileChanged(LyricFileDialog.LyricFileInfo info) {
		navigator.reload();
		refreshView();
	}

	/**
	 * Must run after every navigator change, because the adapter only shows the list it was last
	 * handed.
	 */
	private void refreshView() {
		pathText.setText(navigator.getCurrentFile().getPath());
		adapter.setLyrics(navigator.getDisplayed());
	}

	public static void start(Context context, MediaItem mediaItem) {
		Intent intent = new Intent(context, VideoActivityLyricBrowser.class);
		intent.putExtra("KEY_MUSIC", mediaItem);
		context.startActivity(intent);
	}

	private class LyricFileAdapter extends BaseAdapter {

		private List<VideoLyricFile> lyrics;

		@Override
		public VideoLyricFile getItem(int position) {
			return lyrics.get(position);
		}

		public void setLyrics(List<VideoLyricFile> lyrics) {
			this.lyrics = lyrics;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return CollectionUtils.size(lyrics);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				// Rows are inflated and themed only when no recycled view is given. Reused views
				// keep their holder in the tag.
				convertView = getLayoutInflater().inflate(R.layout.video_lrc_browser_list_item, parent, false);
				holder = new ItemViewHolder();
				holder.albumImage = (ImageView) convertView.findViewById(R.id.lrc_browser_item_image);
				holder.titleText = (TextView) convertView.findViewById(R.id.lrc_browser_item_title);
				convertView.setTag(holder);
				ThemeManager.getInstance().applyTheme(convertView);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			VideoLyricFile lyricFile = getItem(position);

			// Folders get a fixed icon, files an icon by their type
			holder.albumImage.setImageResource(lyricFile.isDirectory()
					? GiftPlaylistHelper.getPlaylistIcon(-6)
					: GiftPlaylistHelper.getSubtitleIcon(lyricFile.getLyricSize()));
			// The name is set on every bind because recycled rows still carry text from their
			// previous position.
			holder.titleText.setText(lyricFile.getName());
			return convertView;
		}

		class ItemViewHolder {
			ImageView albumImage;
			TextView titleText;

		}

	}
}
