/*
 * Shows the tracks of one MusicSet in a list and keeps the list in step with playback and with an
 * optional gift entry from AppWallManager. loadData reads the tracks (and, for set id -4, the
 * artist's albums) from DatabaseManager, and onDataLoaded hands them to MusicListAdapter. Position
 * 0 of the list can be a shuffle-and-count row or a header view; the remaining rows map to the
 * track list. For set id -1, a gift entry is placed into that list on load, in onStart and in
 * refreshGift. onMusicChanged highlights the playing row, or defers this until onResume when the
 * fragment is not resumed.
 */
package com.prisario.music.activity.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.image.GiftImageLoader;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.ui.EmptyController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.MusicUtil;
import com.prisario.music.model.player.module.QualityLogoSetting;
import com.prisario.music.view.HeaderView;
import com.prisario.music.view.FloatingActionView;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.LetterIndexHelper;
import com.prisario.video.view.index.VideoRecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.DragCallback;
import com.prisario.music.view.recycle.ItemTouchAdapter;
import com.prisario.music.view.recycle.ItemTouchViewHolder;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;
import com.lb.library.ObjectUtils;
import com.lb.library.TimeUtils;
import com.lb.library.ViewUtils;
import com.lb.library.ToastUtils;

import app.database2.DatabaseManager;
import app.database2.DelayedMusicUpdater;
import app.menu.MusicInSetMenu;
import app.menu.SongSortDialog;
import app.music.util.MusicSetUtil;
import app.music.util.MusicPreferences;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.core.skin.theme.ThemedDrawable;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicSetFragment extends BaseFragment2 implements AppWallManager.GiftListener
{
	private MusicRecyclerView recyclerView;
	public MusicSet musicSet;
	private MusicListAdapter adapter;
	private LetterIndexHelper indexBarHelper;
	private RecyclerLocationView locationView;
	private boolean pendingUpdate;
	private HeaderView headerView;
	private EmptyController emptyViewHelper;

	private GiftEntity giftEntity;

	/**
	 * Puts the set in the arguments under "set", where getMusicSetArgument reads it back when the
	 * view is created.
	 */
	public static MusicSetFragment newInstance(MusicSet musicSet)
	{
		MusicSetFragment fragment = new MusicSetFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("set", musicSet);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Falls back to a fresh tracks set when the arguments or the "set" entry are missing, so
	 * musicSet is never null after onViewCreated.
	 */
	private MusicSet getMusicSetArgument()
	{
		Bundle bundle = getArguments();
		MusicSet musicSet = bundle != null ? (MusicSet) bundle.getParcelable("set") : null;
		return musicSet == null ? MusicSetUtil.newTracksSet(activity) : musicSet;
	}

	@Override
	public void refreshGift()
	{
		// Only set id -1 carries a gift entry. A gift equal to the one already placed changes
		// nothing. Otherwise the gift is marked shown and MusicUtil.placeGiftMusic inserts it into
		// the current list. setCurrentMusic is called again after setData because setData clears
		// the highlighted row.
		if (musicSet.getId() != -1)
			return;

		GiftEntity ad = AppWallManager.getInstance().getGift();
		if (!ObjectUtils.equals(ad, giftEntity))
		{
			AppWallManager.getInstance().markShown(ad);
			giftEntity = ad;
			Pair<Integer, List<Music>> adPair = MusicUtil.placeGiftMusic(new Pair<>(adapter.playingPosition, adapter.musics), ad);

			if (adPair != null)
			{
				adapter.setData(adPair.second, adPair.first);
				adapter.setCurrentMusic(AudioController.getInstance().getCurrentMusic());
			}
		}
	}

	@Override
	public void onMusicChanged(Music current)
	{
		// For ids -2 and -11 the list is read again 500 ms after the track changes, posted on the
		// recycler view, and only once that view exists.
		if (musicSet.getId() == -2 || musicSet.getId() == -11)
		{
			if (recyclerView != null)
				recyclerView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						reloadData();
					}
				}, 500);
		}

		// setCurrentMusic rebinds rows, so while the fragment is not resumed the work waits for
		// onResume.
		if (isResumed())
			adapter.setCurrentMusic(current);
		else
			pendingUpdate = true;
	}

	/**
	 * The library or the set's order changed (a sort choice, an edit, a queue change): the list is
	 * read again.
	 */
	@Override
	public void onMusicListChanged()
	{
		reloadData();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.layout_recyclerview;
	}

	@Override
	public void applyTheme(Theme theme)
	{
		super.applyTheme(theme);
		emptyViewHelper.setTheme(theme);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState)
	{
		// musicSet must be assigned first because the header choice, stable ids, the empty view
		// and the drag helper all read its id.
		musicSet = getMusicSetArgument();
		recyclerView = view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

		if (musicSet.getId() == -4)
		// 如果展示的是歌手专辑 加上封面头
		{
			headerView = new HeaderView(activity);
		}

		recyclerView.setHasFixedSize(true);
		adapter = new MusicListAdapter(inflater);
		// Stable ids are used only for negative ids, where getItemId returns the row position.
		adapter.setHasStableIds(musicSet.getId() < 0);
		recyclerView.setAdapter(adapter);

		emptyViewHelper = new EmptyController(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
		// For positive ids the empty-view button opens track selection. For ids -1 and -3 it is
		// relabelled and opens the library scan instead.
		if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3)
		{
			if (musicSet.getId() == -1 || musicSet.getId() == -3)
			{
				emptyViewHelper.setButtonText(activity.getString(R.string.rescan_library));
			}
			emptyViewHelper.setButtonVisible(true);
			emptyViewHelper.setButtonClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (musicSet.getId() == -1 || musicSet.getId() == -3)
						AndroidUtil.start(activity, ScanMusicActivity.class);
					else
						ActivityMusicSelect.start(activity, musicSet);
				}
			});
		}

		// Drag reordering is attached only for positive ids. DragCallback lets every position be
		// dragged, and onItemMove stores the new order.
		if (musicSet.getId() > 0)
		{
			ItemTouchHelper itemHelper = new ItemTouchHelper(new DragCallback(new DragCallback.ItemTouchListener()
			{
				@Override
				public boolean canDrag(int position)
				{
					return true;
				}
			}));
			itemHelper.attachToRecyclerView(recyclerView);
		}

		VideoRecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
		indexBarHelper = new LetterIndexHelper(recyclerView, indexBar);
		// An offset of 1 when row 0 is a leading row keeps the letter index aligned with the track
		// rows.
		indexBarHelper.setOffset(adapter.getIndexPosition());
		locationView = activity.findViewById(R.id.recyclerview_location);
		showLocation();

		reloadData();

		AppWallManager.getInstance().addListener(this);
		// Posting delays onFragmentReady until a later main-loop turn, after onViewCreated has
		// returned.
		recyclerView.post(new Runnable()
		{
			@Override
			public void run()
			{
				((BaseActivity) activity).onFragmentReady();
			}
		});
	}

	@Override
	protected void onDataLoaded(Object lastResult, Object newResult)
	{
		// The gift index starts at -1 (no gift). For id -1 the remembered gift is placed, and if
		// placeGiftMusic returns null the plain list is kept. Example: 10 tracks with a gift
		// placed at index 3 gives a list of 11 items, setData receives index 3, and musicCount
		// becomes 10.
		MusicListData listData = (MusicListData) newResult;

		Pair<Integer, List<Music>> resultDataPair = new Pair<>(-1, listData.musics);

		Pair<Integer, List<Music>> adResultPair = null;
		if (musicSet.getId() == -1)
		{
			adResultPair = MusicUtil.placeGiftMusic(resultDataPair, giftEntity);
		}

		resultDataPair = adResultPair != null ? adResultPair : resultDataPair;
		adapter.setData(resultDataPair.second, resultDataPair.first);
		adapter.setCurrentMusic(AudioController.getInstance().getCurrentMusic());

		// Set from the adapter's track count, which leaves out the leading row and any gift entry.
		musicSet.setMusicCount(adapter.musicCount);

		// getItemCount is zero only when the list is empty, because the leading row is added only
		// when there are tracks.
		if (adapter.getItemCount() == 0)
			emptyViewHelper.show();
		else
			emptyViewHelper.showList();
		indexBarHelper.setMusicList(this.musicSet, adapter.musics);

		if (headerView != null)
		{
			headerView.setData(listData.musicSets);
		}
	}

	@Override
	public void attachLocationView(FloatingActionView binder, RecyclerLocationView locationView)
	{
		// Binds the floating button to this list and set, then allows the location view found in
		// onViewCreated to show.
		if (binder != null)
			binder.bind(recyclerView, musicSet);
		if (this.locationView != null)
			this.locationView.setAllowShown(true);
	}

	@Override
	public void onDestroyView()
	{
		// The gift listener is removed before the view is torn down, so refreshGift no longer runs
		// against a destroyed adapter.
		AppWallManager.getInstance().removeListener(this);

		indexBarHelper.hideToast();
		hideLocation();
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (pendingUpdate)
			adapter.setCurrentMusic(AudioController.getInstance().getCurrentMusic());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Same steps as refreshGift, except that the gift is marked shown on every start, even
		// when it equals the one already placed.
		if (musicSet.getId() != -1)
			return;
		GiftEntity ad = AppWallManager.getInstance().getGift();
		AppWallManager.getInstance().markShown(ad);
		if (ObjectUtils.equals(ad, giftEntity))
			return;
		giftEntity = ad;
		Pair<Integer, List<Music>> adPair = MusicUtil.placeGiftMusic(new Pair<>(adapter.playingPosition, adapter.musics), ad);
		if (adPair != null)
		{
			adapter.setData(adPair.second, adPair.first);
			adapter.setCurrentMusic(AudioController.getInstance().getCurrentMusic());
		}
	}

	/**
	 * Rows map to list indexes as follows: when hasHeader is true and tracks exist, row 0 is the
	 * header view (type 4) or the shuffle row (type 1), and row n shows musics[n-1]. The row one
	 * past playingPosition is the gift entry (type 3), and every other row is a track (type 2).
	 */
	private class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter
	{
		private LayoutInflater inflater;
		private List<Music> musics;
		/**
		 * Adapter position of the highlighted row, already including the leading-row offset; -1
		 * means none.
		 */
		private int currentPosition = -1;
		/**
		 * List index of the gift entry inside musics, -1 when there is none.
		 */
		private int playingPosition = -1;
		/**
		 * Number of tracks, excluding the gift entry.
		 */
		private int musicCount;
		/**
		 * Receives a snapshot of the order after each drag step, so later swaps do not change an
		 * order already scheduled.
		 */
		private DelayedMusicUpdater sortHelper;

		MusicListAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
			sortHelper = new DelayedMusicUpdater();
		}

		@Override
		public void onItemMove(int fromPos, int toPos)
		{
			// Adapter positions are shifted down by one to list indexes, which assumes a leading
			// row. The highlight follows the swapped rows. Example: dragging from row 3 to row 4
			// swaps list indexes 2 and 3, and if row 3 was highlighted, row 4 becomes highlighted.
			fromPos--;
			toPos--;
			if (this.musics == null || fromPos <= -1 || fromPos >= getItemCount() || toPos >= getItemCount() || toPos <= -1)
				return;
			if (currentPosition == fromPos + 1)
				currentPosition = toPos + 1;
			else if (currentPosition == toPos + 1)
				currentPosition = fromPos + 1;
			Collections.swap(this.musics, fromPos, toPos);
			ArrayList<Music> musicsCopy = new ArrayList<>(this.musics);
			sortHelper.schedule(musicsCopy, musicSet.getId());
		}

		public int getMusicCount()
		{
			// Counts the gift entry as well, unlike musicCount.
			return musics != null ? musics.size() : 0;
		}

		@Override
		public int getItemCount()
		{
			// Example: 5 items with a leading row gives 6 rows; an empty list gives 0 rows, so the
			// empty view appears.
			return getMusicCount() > 0 && hasHeader() ? getMusicCount() + 1 : getMusicCount();
		}

		@Override
		public long getItemId(int position)
		{
			// super.getItemId returns RecyclerView.NO_ID for positive ids, which matches
			// setHasStableIds(false) for those sets.
			return musicSet.getId() < 0 ? position : super.getItemId(position);
		}

		@Override
		public int getItemViewType(int position)
		{
			if (position == 0)
			{
				if (hasHeader())
				{
					// With no header view, row 0 is the shuffle row; when hasHeader is false, row
					// 0 is an ordinary track.
					return headerView != null ? 4 : 1;
				}
				else
					return 2;
			}
			return playingPosition + 1 == position ? 3 : 2;
		}

		public int getIndexPosition()
		{
			return headerView != null || hasHeader() ? 1 : 0;
		}

		public boolean hasHeader()
		{
			// True for any set that has a header view, for ids 1 and above, and for -1, -2, -3, -6
			// and -11.
			return headerView != null || musicSet.getId() == -1 || musicSet.getId() == -6 || musicSet.getId() == 1 || musicSet.getId() == -2 || musicSet.getId() == -3 || musicSet.getId() == -11 || musicSet.getId() > 1;
		}

		public void setData(List<Music> musics, int giftIndex)
		{
			this.musics = musics;
			playingPosition = giftIndex;
			// The highlight is cleared because old positions may not match the new list, so
			// callers follow this with setCurrentMusic.
			currentPosition = -1;

			int musicCount = CollectionUtils.size(musics);
			// Example: 11 items with giftIndex 3 gives musicCount 10; giftIndex -1 leaves it at
			// 11.
			this.musicCount = giftIndex >= 0 && musicCount > 0 ? musicCount - 1 : musicCount;

			notifyDataSetChanged();
		}

		void setCurrentIndex(int currentPosition)
		{
			if (this.currentPosition == currentPosition)
				return;

			int lastPosition = this.currentPosition;
			this.currentPosition = currentPosition;
			// The boolean payloads let the old and new rows be redrawn without a full rebind.
			// Positions outside the current row range are skipped.
			if (lastPosition >= 0 && lastPosition < getItemCount())
				notifyItemChanged(lastPosition, false);
			if (currentPosition >= 0 && currentPosition < getItemCount())
				notifyItemChanged(currentPosition, true);
		}

		void setCurrentMusic(Music currentMusic)
		{
			int current = -1;
			if (musics != null && !musics.isEmpty())
			{
				// indexOf depends on Music equality. Example: a track at list index 4 becomes row
				// 5 when a leading row is present, and a track that is not found leaves the
				// highlight cleared at -1.
				current = musics.indexOf(currentMusic);
				if (current >= 0 && hasHeader())
					current++;
			}

			setCurrentIndex(current);
			if (locationView != null)
				locationView.setPosition(current);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// The theme is applied to every row, including the header row, which needs nothing
			// else.
			ThemeManager.getInstance().applyTheme(holder.itemView);
			if (holder.getItemViewType() == 4)
			{
				return;
			}
			if (holder.getItemViewType() != 1)
			{
				// Subtracts the leading row to get the list index.
				Music music = musics.get(hasHeader() ? position - 1 : position);
				if (holder.getItemViewType() == 3)
				{
					((AdViewHolder) holder).bindAd(music);
				}
				else
					((MusicViewHolder) holder).bind(music, position == currentPosition);
			}
			else
				((ShuffleViewHolder) holder).bindCount(musicCount);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			if (viewType == 4)
			{
				// The single header view becomes the item view of row 0.
				return new BlankViewHolder(headerView.getView());
			}
			if (viewType == 1)
			{
				return new ShuffleViewHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
			}
			else if (viewType == 3)
			// 广告类型的
			{
				return new AdViewHolder(inflater.inflate(R.layout.item_appwall_anim, parent, false));
			}
			else
				return new MusicViewHolder(inflater.inflate(R.layout.fragment_ad_list_item, parent, false));
		}

	}

	/**
	 * Holds a track row. A tap plays the set from this track, the menu button opens
	 * MusicInSetMenu, and a long press opens the edit screen.
	 */
	private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchViewHolder
	{
		ImageView coverView;
		PlayStateView playStateView;
		TextView titleView, extraView, durationView;
		View menuView;
		ImageView qualityView;
		Music music;

		MusicViewHolder(View itemView)
		{
			super(itemView);
			coverView = itemView.findViewById(R.id.music_item_image);
			menuView = itemView.findViewById(R.id.music_item_menu);
			titleView = itemView.findViewById(R.id.music_item_title);
			extraView = itemView.findViewById(R.id.music_item_extra);
			durationView = itemView.findViewById(R.id.music_item_duration);
			playStateView = itemView.findViewById(R.id.music_item_state);
			qualityView = itemView.findViewById(R.id.music_item_quality_flag);

			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			menuView.setOnClickListener(this);
		}

		@Override
		public void onItemClear()
		{
			// Restores full opacity when a drag ends, after onItemSelected dimmed the row.
			itemView.setAlpha(1.0f);
		}

		@Override
		public void onItemSelected()
		{
			itemView.setAlpha(0.6f);
		}

		public void bind(Music music, boolean playing)
		{
			this.music = music;
			ImageLoader.loadMusicCoverDefault(coverView, music);
			titleView.setText(music.getTitle());
			extraView.setText(music.getArtist());
			durationView.setText(TimeUtils.formatDuration(music.getDuration()));

			// A resource id of 0 means there is no quality image, and the flag appears only when
			// the quality-logo setting is on.
			int qualityImg = MusicUtil.getDefaultPosition(music);
			boolean qualityFlagVisible = QualityLogoSetting.isShowQualityLogo() && qualityImg != 0;
			ViewUtils.setGone(qualityView, !qualityFlagVisible);
			if (qualityFlagVisible)
				qualityView.setImageResource(qualityImg);

			setStateVisible(playing);
		}

		public void setStateVisible(boolean visible)
		{
			playStateView.setVisibility(visible);
			// While the row is playing, the play-state view replaces the duration.
			durationView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onClick(View v)
		{
			if (v == menuView)
			{
				new MusicInSetMenu((BaseActivity) activity, music, musicSet).show(v);
			}
			else
			{
				// The gift entry is removed from a copy, so playback receives only tracks. The
				// track-click preference selects mode 1 and opens the player, or mode 2 and stays
				// on this screen.
				List<Music> musics = new ArrayList<>(adapter.musics);
				if (adapter.playingPosition != -1)
					musics.remove(adapter.playingPosition);

				if (MusicPreferences.getInstance().isTrackClickOperation())
				{
					AudioController.getInstance().setMusicWithPosition(musicSet, musics, music, 1);
					AndroidUtil.start(activity, MusicPlayActivity.class);
				}
				else
				{
					AudioController.getInstance().setMusicWithPosition(musicSet, musics, music, 2);

				}
			}
		}

		@Override
		public boolean onLongClick(View v)
		{
			// For positive ids the long press is not consumed and no edit screen opens; otherwise
			// ActivityEdit opens for this track.
			if (musicSet.getId() > 0)
				return false;

			ActivityEdit.start(activity, musicSet, music);
			return true;
		}

	}

	/**
	 * Shows the gift entry, whose title, artist and image path are carried in a Music object.
	 */
	private class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		ImageView albumView, adView;
		TextView artistView, adTitleView;

		AdViewHolder(View itemView)
		{
			super(itemView);
			albumView = itemView.findViewById(R.id.music_item_album);
			adTitleView = itemView.findViewById(R.id.music_item_title);
			artistView = itemView.findViewById(R.id.music_item_artist);
			adView = itemView.findViewById(R.id.music_item_ad);

			itemView.setOnClickListener(this);
		}

		public void bindAd(Music music)
		{
			Drawable drawable = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.gift_default_icon);
			ThemedDrawable themedDrawable = new ThemedDrawable(drawable);
			// The overlay colour on the placeholder depends on whether the current theme is dark.
			int color = ThemeManager.getInstance().getCurrentTheme().isDark() ? 0xFFF2F2F2 : 0x29000000;
			themedDrawable.setOverlayColor(color);
			GiftImageLoader.load(albumView, music.getPath(), themedDrawable);
			adTitleView.setText(music.getTitle());
			artistView.setText(music.getArtist());
		}

		@Override
		public void onClick(View v)
		{
			if (giftEntity != null)
			{
				AppWallManager.getInstance().openGift(giftEntity);
			}
			// The list is read again after the tap, and onDataLoaded places the remembered gift
			// back into it.
			reloadData();
		}

	}

	/**
	 * The leading row: tapping it shuffles the set, and its side button opens the sort dialog or,
	 * for positive ids, track selection.
	 */
	private class ShuffleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		TextView countView;
		ImageView sortView;

		ShuffleViewHolder(View view)
		{
			super(view);
			countView = view.findViewById(R.id.music_item_shuffle_count);
			sortView = view.findViewById(R.id.music_item_sort);
			if (musicSet.getId() > 0)
			{
				sortView.setImageResource(R.drawable.vector_add);
			}
			sortView.setOnClickListener(this);
			itemView.setOnClickListener(this);
		}

		public void bindCount(int count)
		{
			countView.setText('(' + String.valueOf(count) + ')');
			// The sort button is hidden for ids -2 and -11.
			sortView.setVisibility(musicSet.getId() == -2 || musicSet.getId() == -11 ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.music_item_sort)
			{
				if (musicSet.getId() > 0)
					ActivityMusicSelect.start(activity, musicSet);
				else
					new SongSortDialog((BaseActivity) activity, musicSet, true).show(v);
			}
			else
			{
				List<Music> musics = new ArrayList<>(adapter.musics);
				// Shuffle ignores the gift entry and shows a toast when no tracks remain.
				if (adapter.playingPosition != -1)
					musics.remove(adapter.playingPosition);

				if (musics.size() == 0)
					ToastUtils.show(activity, R.string.list_is_empty);
				else
					AudioController.getInstance().shufflePlay(musicSet, musics);
			}
		}
	}

	/**
	 * Wraps the header view; onBindViewHolder returns early for it.
	 */
	private class BlankViewHolder extends RecyclerView.ViewHolder
	{
		BlankViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	private class MusicListData
	{
		/**
		 * musicSets is filled only for set id -4, and is then passed to the header view.
		 */
		List<Music> musics;
		List<MusicSet> musicSets;
	}

	@Override
	protected MusicListData loadData(Object lastResult)
	{
		MusicListData data = new MusicListData();
		// Runs for every load and reads the set's tracks. For id -4 it also reads the albums
		// stored under the set's name as artist.
		data.musics = DatabaseManager.getInstance().getMusics(musicSet);
		if (musicSet.getId() == -4)
		{
			data.musicSets = DatabaseManager.getInstance().getAlbumsByArtist(musicSet.getName());
		}
		return data;
	}

	public void showLocation()
	{
		if (locationView != null)
		{
			locationView.attachTo(recyclerView);
			// Moves the location view to the highlighted row, or -1 when no row is highlighted.
			locationView.setPosition(adapter.currentPosition);
		}
	}

	public void hideLocation()
	{
		if (locationView != null)
		{
			// Detaches the location view from this list; onDestroyView calls this.
			locationView.detachFrom(recyclerView);
		}

	}

}
