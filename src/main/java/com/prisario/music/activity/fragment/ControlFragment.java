/*
 * Runs the mini player bar. It has a looping pager of track pages showing cover, title and artist,
 * plus play/pause, next and queue buttons and a progress bar, all backed by the AudioController
 * singleton. onMusicListChanged rebuilds the local musicList from the controller's list, reordered
 * by the play mode's order when shuffle is on, and the inner pager adapter reads that list
 * directly for its page count and binding. Player callbacks move the pager to the current track
 * and update progress and play state. A hand swipe asks the controller to play the matching queue
 * entry. onViewCreated must set currentMusic and shuffleEnabled before the first rebuild.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.MusicUtil;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;
import com.lb.library.DrawableUtils;

import app.adapter.RecyclablePagerAdapter;
import app.common.music.model.event.PlaylistChangedEvent;
import app.music.util.ClickThrottle;
import app.music.util.MusicPreferences;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ControlFragment extends BaseFragment2 implements View.OnClickListener, LoopViewPager.OnPageChangeListener {
	/**
	 * Data source shared with the pager adapter. A rebuild never leaves it empty: an empty queue
	 * becomes one placeholder track, and a two-track queue is doubled so A, B becomes A, B, A, B.
	 */
	private final List<Music> musicList = new ArrayList<>();
	private LoopViewPager viewPager;
	private ControlPagerAdapter pagerAdapter;
	private ImageView playPauseButton;
	private ProgressBar progressBar;
	/**
	 * Last shuffle state seen, so the list is rebuilt only when the flag actually flips.
	 */
	private boolean shuffleEnabled;
	private Music currentMusic;

	public static ControlFragment newInstance() {
		return new ControlFragment();
	}

	/**
	 * Tries the controller value as a pager index first. The list is searched when that index is out
	 * of range or lands on a different track, because shuffle order or the doubled two-track list can put the
	 * current track elsewhere.
	 */
	private void scrollToCurrent() {
		int position = AudioController.getInstance().getCurrentIndex();
		// The controller index is trusted only if it is in range and points at currentMusic. With
		// the doubled list A, B, A, B and index 3 holding B, the index is kept. With shuffle on it
		// usually misses, and indexOf returns the first matching page.
		if (position < 0 || position >= musicList.size() || !musicList.get(position).equals(currentMusic)) {
			position = musicList.indexOf(currentMusic);
		}
		viewPager.setCurrentItem(position, false);
	}

	@Override
	public void onPlayModeChanged() {
		boolean shuffle = AudioController.getInstance().getAudioMode().isShuffle();
		// Mode changes that leave the shuffle flag unchanged do not touch the page order, so
		// nothing is rebuilt.
		if (shuffleEnabled != shuffle) {
			shuffleEnabled = shuffle;
			onMusicListChanged();
		}
	}

	@Override
	public void onProgressChanged(int progress) {
		progressBar.setProgress(progress);
	}

	@Override
	public void onMusicChanged(Music music) {
		// A null track is ignored, keeping the previous track and the progress maximum.
		if (music == null)
			return;
		currentMusic = music;
		// Progress values passed to onProgressChanged must use the same unit as getDuration.
		progressBar.setMax((int) music.getDuration());
		scrollToCurrent();
		// Rebinds every live page from the list at its own position so visible pages match the
		// current list and hint state.
		for (RecyclablePagerAdapter.PageHolder pageHolder : pagerAdapter.getActiveViews()) {
			((ControlPageHolder) pageHolder).bind(musicList.get(pageHolder.getPosition()), pagerAdapter.canLoop());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_control;
	}

	@Override
	public void onMusicListChanged() {
		AudioController controller = AudioController.getInstance();
		List<Music> list = controller.getMusicList(false);
		musicList.clear();
		if (shuffleEnabled) {
			// The order holds indices into the controller's list, and any index not below its size
			// is skipped. For example, order [2, 0, 5] over three tracks yields tracks 2 and 0.
			for (Integer i : AudioController.getInstance().getAudioMode().getOrder()) {
				if (i < list.size()) {
					musicList.add(list.get(i));
				}
			}
		} else {
			musicList.addAll(list);
		}
		if (musicList.isEmpty()) {
			musicList.add(Music.createUnknown());
		} else if (musicList.size() == 2) {
			musicList.add(musicList.get(0));
			musicList.add(musicList.get(1));
		}
		// Before onViewCreated assigns the adapter, only the list is rebuilt. The call at the end
		// of onViewCreated then refreshes the pager.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
			scrollToCurrent();
			// Progress is resynced after the jump because the page change does not update the bar.
			onProgressChanged(AudioController.getInstance().getCurrentPosition());
		}
	}

	@Override
	public void onViewCreated(View root, LayoutInflater inflater, Bundle savedInstanceState) {
		// Must be set before onMusicListChanged at the end, which reads shuffleEnabled and scrolls to
		// currentMusic.
		currentMusic = AudioController.getInstance().getCurrentMusic();
		shuffleEnabled = AudioController.getInstance().getAudioMode().isShuffle();
		viewPager = root.findViewById(R.id.main_control_pager);
		pagerAdapter = new ControlPagerAdapter(inflater);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
		root.findViewById(R.id.main_next).setOnClickListener(this);
		root.findViewById(R.id.main_queue).setOnClickListener(this);
		(playPauseButton = root.findViewById(R.id.main_play_pause)).setOnClickListener(this);
		progressBar = root.findViewById(R.id.main_music_progress);
		// Brings the button's selected state in line with playback before any callback arrives.
		onPlayStateChanged(AudioController.getInstance().isPlaying());
		onMusicListChanged();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position, boolean userAction) {
		// Only selections reported as user actions change the playing track.
		if (userAction) {
			if (pagerAdapter.canLoop()) {
				// The first hand swipe while the hint is showing turns it off for good and saves
				// that to preferences. Because canLoop is now false, the loop below passes false
				// and live pages show artist names again.
				pagerAdapter.slideHintEnabled = false;
				MusicPreferences.getInstance().setSlidingSwitch(false);
				for (RecyclablePagerAdapter.PageHolder pageHolder : pagerAdapter.getActiveViews()) {
					((ControlPageHolder) pageHolder).updateArtist(pagerAdapter.canLoop());
				}
			}
			// The page's track is looked up in the controller's list from getMusicList(true),
			// because page positions follow the shuffled or doubled local list, not the queue.
			int queueIndex = MusicUtil.indexOfMusic(AudioController.getInstance().getMusicList(true),
					musicList.get(position));
			AudioController.getInstance().setMusicQueue(null, queueIndex);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_play_pause:
				AudioController.getInstance().togglePlayPause();
				break;
			case R.id.main_next:
				AudioController.getInstance().next();
				break;
			case R.id.main_queue:
				ActivityMusicQueue.start(activity);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onMusicChanged(AudioController.getInstance().getCurrentMusic());
		onProgressChanged(AudioController.getInstance().getCurrentPosition());
	}

	@Override
	public boolean applyTheme(Theme theme, Object key, View view) {
		if ("controlProgressBar".equals(key)) {
			((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(0x33ffffff, theme.getThemeColor(), 0));
			return true;
		}
		return false;
	}

	@Override
	public void onPlayStateChanged(boolean playing) {
		playPauseButton.setSelected(playing);
	}

	@Override
	public void onEffectChanged(Object event) {
		super.onEffectChanged(event);
		if (event instanceof PlaylistChangedEvent) {
			onMusicListChanged();
		}
	}

	/**
	 * A single pager page. It keeps the track it was last bound to so the adapter can tell when
	 * the page is stale.
	 */
	private class ControlPageHolder extends RecyclablePagerAdapter.PageHolder implements View.OnClickListener {
		ImageView albumView;
		MarqueeTextView titleView;
		MarqueeTextView artistView;
		Music music;

		ControlPageHolder(View view) {
			super(view);
			albumView = view.findViewById(R.id.item_main_control_album);
			titleView = view.findViewById(R.id.item_main_control_title);
			artistView = view.findViewById(R.id.item_main_control_artist);
			titleView.setHorizontalScrollable(false);
			artistView.setHorizontalScrollable(false);
			view.setOnClickListener(this);
		}

		/**
		 * When slidingSwitchEnabled is true, the artist line shows the swipe hint instead of the
		 * artist.
		 */
		void bind(Music music, boolean slidingSwitchEnabled) {
			this.music = music;
			ImageLoader.loadMusicCoverWithOptions(albumView, music, R.drawable.vector_icon_music, false, false, true);
			titleView.setText(music.getTitle());
			if (slidingSwitchEnabled) {
				artistView.setText(R.string.sliding_to_swtich);
			} else {
				artistView.setText(music.getArtist());
			}
		}

		void updateArtist(boolean slidingEnabled) {
			if (slidingEnabled) {
				artistView.setText(R.string.sliding_to_swtich);
			} else {
				// Falls back to the literal "Artist" if the page was never bound.
				artistView.setText(music != null ? music.getArtist() : "Artist");
			}
		}

		@Override
		public void onClick(View v) {
			// Rapid repeat taps are filtered so the player screen is started once.
			if (ClickThrottle.allowClick()) {
				AndroidUtil.start(ControlFragment.this.activity, MusicPlayActivity.class);
			}
		}
	}

	/**
	 * Has no list of its own, so every rebuild of musicList must be followed by
	 * notifyDataSetChanged.
	 */
	private class ControlPagerAdapter extends RecyclablePagerAdapter {
		private LayoutInflater inflater;
		/**
		 * Starts from the saved preference and is cleared by the first hand swipe in
		 * onPageSelected.
		 */
		private boolean slideHintEnabled;

		ControlPagerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			slideHintEnabled = MusicPreferences.getInstance().isSlidingSwitch();
		}

		private boolean canLoop() {
			// With a single page, such as the placeholder, no hint is shown even if the preference
			// is on.
			return slideHintEnabled && getCount() > 1;
		}

		@Override
		public int getCount() {
			return musicList.size();
		}

		@Override
		public boolean isPageStale(PageHolder pageHolder) {
			ControlPageHolder controlPageHolder = (ControlPageHolder) pageHolder;
			Music music = musicList.get(pageHolder.getPosition());
			// A page is stale when the track now at its position differs from the one it shows,
			// which triggers a rebind.
			return !music.equals(controlPageHolder.music);
		}

		@Override
		public void configurePage(PageHolder pageHolder) {
			ThemeManager.getInstance().applyTheme(pageHolder.view);
			ControlPageHolder controlPageHolder = (ControlPageHolder) pageHolder;
			Music music = musicList.get(pageHolder.getPosition());
			controlPageHolder.bind(music, canLoop());
		}

		@Override
		public PageHolder createPage(int position) {
			// The position is unused here, because content is filled in configurePage.
			return new ControlPageHolder(inflater.inflate(R.layout.item_main_control_pager, null));
		}
	}
}
