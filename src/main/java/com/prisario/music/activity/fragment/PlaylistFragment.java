/*
 * Lists four built-in music sets followed by the user's playlists in a RecyclerView, with a count
 * header and a button that opens the new playlist dialog. loadData assembles the sets and their
 * counts from DatabaseManager, onDataLoaded hands the list to the adapter, and onMusicListChanged
 * reloads it. Only the custom playlists can be dragged; each move swaps two entries, renumbers
 * every set and saves the order through BackgroundExecutor. Tapping a row opens its music, and the
 * row's menu button opens a set menu.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.NewPlaylistDialog;
import app.menu.MusicSetMenu;
import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.music.util.MusicPreferences;
import app.music.util.MusicSetUtil;

import com.prisario.music.activity.ActivityFolderMusic;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.view.FloatingActionView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.DragCallback;
import com.prisario.music.view.recycle.ItemTouchAdapter;
import com.prisario.music.view.recycle.ItemTouchViewHolder;
import com.prisario.music.view.recycle.MusicItemAnimator;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.lb.library.MainHandler;

import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistFragment extends BaseFragment2 {
	private TextView countText;
	private PlaylistAdapter adapter;

	public static PlaylistFragment newInstance() {
		return new PlaylistFragment();
	}

	@Override
	public void onMusicChanged(Music music) {
		super.onMusicChanged(music);
		// After 500 ms the sets at positions 2 and 3, the recent-play and most-played sets in
		// loadData's order, reload their info and rebind when the track changes; the size check
		// ensures position 3 exists.
		MainHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter.getItemCount() > 3) {
					DatabaseManager.getInstance().loadMusicSetInfo(adapter.musicSets.get(2));
					DatabaseManager.getInstance().loadMusicSetInfo(adapter.musicSets.get(3));
					adapter.notifyItemChanged(2);
					adapter.notifyItemChanged(3);
				}
			}
		}, 500);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playlist;
	}

	@Override
	public void onMusicListChanged() {
		reloadData();
	}

	@Override
	protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
		countText = (TextView) view.findViewById(R.id.main_list_count);
		view.findViewById(R.id.main_playlist_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewPlaylistDialog.createWithTarget(0).show(getHostFragmentManager(), null);
			}
		});
		MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
		recyclerView.setTag(getFragmentManager());
		adapter = new PlaylistAdapter(inflater);
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		recyclerView.setItemAnimator(new MusicItemAnimator());
		recyclerView.setAdapter(adapter);
		// The first four built-in sets stay in place; only the custom playlists can be dragged
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragCallback(new DragCallback.ItemTouchListener() {
			@Override
			public boolean canDrag(int adapterPosition) {
				// This threshold must match the four sets that loadData adds first and the
				// position < 4 test in getItemViewType.
				return adapterPosition > 3;
			}

		}));
		itemTouchHelper.attachToRecyclerView(recyclerView);

		// The first load goes through the same path as later list changes.
		onMusicListChanged();
		// The guide is shown only once, because the preference is cleared before it is shown.
		if (MusicPreferences.getInstance().isGuide()) {
			MusicPreferences.getInstance().setGuide(false);
			((MainActivity) activity).showGuide();
		}
		// Posted to the list so onFragmentReady runs on a later main-thread turn, after this setup
		// has returned.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				((BaseActivity) activity).onFragmentReady();
			}
		});
	}

	@Override
	protected void onDataLoaded(Object tag, Object data) {
		List<MusicSet> list = (List<MusicSet>) data;
		if (adapter != null) {
			adapter.setData(list);
			// The count includes the four built-in sets, e.g. two custom playlists show (6).
			countText.setText("(" + adapter.getItemCount() + ")");
		}
	}

	@Override
	public void attachLocationView(FloatingActionView floatButton, RecyclerLocationView view) {
		super.attachLocationView(floatButton, view);
	}

	@Override
	protected List<MusicSet> loadData(Object tag) {
		// Order matters: positions 0 to 3 hold the sets from newRecentAddSet, newFavoriteSet,
		// newRecentPlaySet and newMostPlayedSet, which onMusicChanged, canDrag and getItemViewType
		// rely on.
		MusicSet mostAdded = MusicSetUtil.newRecentAddSet(activity);
		DatabaseManager.getInstance().loadMusicSetInfo(mostAdded);
		MusicSet favorite = MusicSetUtil.newFavoriteSet(activity);
		// The favorite set gets only a count from getMusicCount(1), while the other built-in sets
		// load their full info.
		favorite.setMusicCount(DatabaseManager.getInstance().getMusicCount(1));
		MusicSet history = MusicSetUtil.newRecentPlaySet(activity);
		DatabaseManager.getInstance().loadMusicSetInfo(history);
		MusicSet lately = MusicSetUtil.newMostPlayedSet(activity);
		DatabaseManager.getInstance().loadMusicSetInfo(lately);
		List<MusicSet> customList = DatabaseManager.getInstance().getPlaylists(false);
		// Capacity covers the custom playlists plus the four built-in sets.
		List<MusicSet> list = new ArrayList<>(customList.size() + 4);
		list.add(mostAdded);
		list.add(favorite);
		list.add(history);
		list.add(lately);
		list.addAll(customList);
		return list;
	}

	private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistItemViewHolder> implements
																   ItemTouchAdapter {
		private List<MusicSet> musicSets;
		private LayoutInflater inflater;

		PlaylistAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public void onItemMove(final int fromPosition, final int toPosition) {
			// Moves that name a position at or past the end of the list are ignored.
			if (musicSets == null || fromPosition >= getItemCount() || toPosition >= getItemCount()) {
				return;
			}
			Collections.swap(musicSets, fromPosition, toPosition);
			// Renumbering and the background save use a copy, so later swaps on musicSets do not
			// change the list being written; sort values run from 1 over every item, e.g. 1 to 6
			// with two custom playlists, built-in sets included.
			final List<MusicSet> list = new ArrayList<>(musicSets);
			int serialNumber = 0;
			for (MusicSet musicSet : list) {
				musicSet.setSort(++serialNumber);
			}
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					DatabaseManager.getInstance().updatePlaylistSort(list);
				}
			});
		}

		@Override
		public void onBindViewHolder(PlaylistItemViewHolder holder, int position) {
			ThemeManager.getInstance().applyTheme(holder.itemView);
			MusicSet musicSet = musicSets.get(position);
			int musicSetId = musicSet.getId();
			// These four ids always show the fixed type icon; other sets load a cover through
			// ImageLoader, which is also given the type icon.
			if (musicSetId == 1 || musicSetId == -3 || musicSetId == -2 || musicSetId == -11) {
				ImageLoader.loadDefaultDrawable(holder.image, MusicIcons.getTypeIcon(musicSetId));
			} else {
				ImageLoader.loadMusicSetCover(holder.image, musicSet, MusicIcons.getTypeIcon(musicSetId), false);
			}
			holder.titleText.setText(musicSet.getName());
			holder.extraText.setText(MusicSetUtil.getSetDescription(musicSet));
			// The holder keeps the bound set so its click handler opens or edits the right one.
			holder.musicSet = musicSet;
			// Recycled holders may still have the 0.6 alpha of a drag, so alpha is reset to 1.0
			// here.
			holder.itemView.setAlpha(1.0f);
		}

		@Override
		public PlaylistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new PlaylistItemViewHolder(inflater.inflate(R.layout.fragment_playlist_item, parent, false));
		}

		public void setData(List<MusicSet> list) {
			musicSets = list;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return musicSets != null ? musicSets.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			// The first four positions get view type 3; all later ones get the default type.
			if (position < 4) {
				return 3;
			}
			return super.getItemViewType(position);
		}
	}

	/**
	 * Drag callbacks dim the row to 0.6 alpha while it is held and restore it on release; the menu
	 * button opens a MusicSetMenu, and a click anywhere else opens the set's music list.
	 */
	private class PlaylistItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener {
		MusicSet musicSet;
		private TextView extraText;
		private ImageView image;
		private View menuButton;
		private TextView titleText;

		PlaylistItemViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.music_item_image);
			menuButton = view.findViewById(R.id.music_item_menu);
			titleText = (TextView) view.findViewById(R.id.music_item_title);
			extraText = (TextView) view.findViewById(R.id.music_item_extra);
			menuButton.setOnClickListener(this);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onItemSelected() {
			itemView.setAlpha(0.6f);
		}

		@Override
		public void onItemClear() {
			itemView.setAlpha(1.0f);
		}

		@Override
		public void onClick(View v) {
			if (v == menuButton) {
				new MusicSetMenu((BaseActivity) activity, musicSet).show(v);
				return;
			}
			ActivityFolderMusic.start(activity, musicSet);
		}
	}
}
