/*
 * Lists the device's folder music sets so the user can tick folders to hide, then saves the choice
 * and closes. loadData queries the sets on a background thread and posts the result to the main
 * thread, where it replaces musicSets and trims selectedSets. The adapter and row holders read
 * those two lists directly, and each row tap adds or removes its set from selectedSets. On save,
 * the ticked folders are marked hidden in the database and their songs are removed from the player
 * before the screen finishes.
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

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.music.util.MusicSetUtil;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.ThemeManager;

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
import com.lb.library.ToastUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityHiddenFoldersAdd extends BaseActivity {
	private HiddenFoldersAdapter adapter;
	private MusicRecyclerView recyclerView;
	private EmptyController emptyHelper;
	/**
	 * Folders the user has ticked, in tap order; each load trims it with retainAll so it only
	 * keeps sets still present in musicSets.
	 */
	private final List<MusicSet> selectedSets = new ArrayList<>();
	/**
	 * Rows shown by the adapter; replaced only inside the main-thread post in loadData.
	 */
	private final List<MusicSet> musicSets = new ArrayList<>();

	/**
	 * An empty selection only shows a toast and keeps the screen open. Otherwise the database
	 * update, the name collection and the player update run on a background thread, and finish is
	 * posted back to the UI thread.
	 */
	private void saveSelection() {
		if (selectedSets.isEmpty()) {
			ToastUtils.show(this, R.string.nothing_selected);
			return;
		}
		// Copied so taps made while the background work runs cannot change the list it iterates.
		List selected = new ArrayList<>(selectedSets);
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				DatabaseManager.getInstance().setFoldersHidden(selected, true);
				// Collects the set names, which bind treats as folder paths, for the player to
				// drop songs stored under them.
				ArrayList<String> list = new ArrayList<>(selected.size());
				for (MusicSet set : (List<MusicSet>) selected) {
					list.add(set.getName());
				}
				AudioController.getInstance().removeMusicInFolders(list);
				// finish is an Activity call, so it is routed back to the UI thread after the
				// background work completes.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
	}

	@Override
	public void loadData() {
		// Skips the query entirely once the activity is destroyed.
		if (isDestroyed()) {
			return;
		}
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// -6 selects the folder sets
				ArrayList sets = DatabaseManager.getInstance().getMusicSets(-6);
				// Results are applied on the main thread, so the adapter never reads musicSets
				// while it is being replaced.
				MainHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						// Checked again because the query may finish after the activity has
						// closed.
						if (!ActivityHiddenFoldersAdd.this.isDestroyed()) {
							musicSets.clear();
							musicSets.addAll(sets);
							// Drops ticks on folders no longer listed, judged by MusicSet
							// equality; for example, selected A and B with new sets A and C leaves
							// only A.
							selectedSets.retainAll(sets);
							adapter.notifyDataSetChanged();
							// The count is read after musicSets is refilled, so an empty query
							// shows the empty view instead of an empty list.
							if (adapter.getItemCount() == 0) {
								emptyHelper.show();
							} else {
								emptyHelper.showList();
							}
						}
					}
				});
			}
		});
	}

	@Override
	protected void initView(View view, Bundle saveState) {
		StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.add_hidden_folders);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHiddenFoldersAdd.this.onBackPressed();
			}
		});
		toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (R.id.menu_save == item.getItemId()) {
					saveSelection();
					return true;
				}
				return false;
			}
		});
		ToolbarUtils.autoSizeTitle(toolbar);
		recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		adapter = new HiddenFoldersAdapter(getLayoutInflater());
		recyclerView.setAdapter(adapter);
		emptyHelper = new EmptyController(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
		// The empty view has no action button here; it only shows an image and the no-folders
		// text.
		emptyHelper.setButtonVisible(false);
		emptyHelper.setImageRes(R.drawable.folder_empty_image);
		emptyHelper.setText2(getString(R.string.no_hidden_folders));
		loadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_hidden_folders_add;
	}

	/**
	 * Holds no data of its own; it reads the outer musicSets, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	private class HiddenFoldersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private LayoutInflater inflater;

		public HiddenFoldersAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getItemCount() {
			return CollectionUtils.size(musicSets);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThemeManager.getInstance().applyTheme(holder.itemView);
			((MusicSetHolder) holder).bind(musicSets.get(position));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MusicSetHolder(inflater.inflate(R.layout.activity_hidden_folders_add_item, parent, false));
		}
	}

	/**
	 * Binds one folder row; a tap anywhere on the row toggles its checkbox and its membership in
	 * selectedSets together.
	 */
	private class MusicSetHolder extends BaseRecycleHolder implements View.OnClickListener {
		MusicSet musicSet;
		ImageView albumView;
		TextView titleView;
		TextView artistView;
		TextView descView;
		AppCompatCheckBox checkBox;

		public MusicSetHolder(View itemView) {
			super(itemView);
			checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.music_item_checkbox);
			// With no checked-change listener, setChecked in bind and onClick only updates the
			// box; selectedSets is changed by onClick alone.
			checkBox.setOnCheckedChangeListener(null);
			albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
			titleView = (TextView) itemView.findViewById(R.id.music_item_title);
			artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
			descView = (TextView) itemView.findViewById(R.id.music_item_des);
			itemView.setOnClickListener(this);
		}

		/**
		 * The title is the last path segment and the second line is the full name, so
		 * "/sdcard/Music/Rock" shows "Rock" over the whole path. The box is set from selectedSets
		 * so recycled rows show the right state.
		 */
		public void bind(final MusicSet musicSet) {
			this.musicSet = musicSet;
			ImageLoader.loadMusicSetCover(albumView, musicSet, MusicIcons.getTypeIcon(-6), false);
			titleView.setText(new File(this.musicSet.getName()).getName());
			artistView.setText(this.musicSet.getName());
			descView.setText(MusicSetUtil.getSetDescription(this.musicSet));
			checkBox.setChecked(selectedSets.contains(musicSet));
		}

		@Override
		public void onClick(View v) {
			// The box state mirrors membership in selectedSets, so it decides whether this tap
			// removes the set or adds it.
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				selectedSets.remove(musicSet);
			} else {
				checkBox.setChecked(true);
				selectedSets.add(musicSet);
			}
		}
	}
}
