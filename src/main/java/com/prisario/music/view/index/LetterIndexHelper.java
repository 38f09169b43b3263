/*
 * Drives an alphabetical index bar beside a RecyclerView list. The set… methods turn each item's
 * title, album, artist, name or description into letter entries with their list positions, or turn
 * the bar off when the list isn't sorted by letter. setIndexLetters passes the letters to the bar
 * and syncs its highlight. Scrolling moves the highlight to the first visible item's letter and
 * shows or hides the bar. Touching a letter scrolls the list to that letter and shows the letter
 * in a CenterToast.
 */
package com.prisario.music.view.index;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.CollectionUtils;
import com.lb.library.ObjectUtils;

import app.music.util.MusicPreferences;

import java.util.ArrayList;
import java.util.List;
import com.prisario.video.view.index.VideoRecyclerIndexBar;

public class LetterIndexHelper extends RecyclerView.OnScrollListener implements VideoRecyclerIndexBar.OnLetterChangedListener, View.OnTouchListener {

	private VideoRecyclerIndexBar indexBar;
	private RecyclerView recyclerView;
	private CenterToast toast;
	/**
	 * Count of adapter rows before the indexed data; getPositionOfLetter adds it and getLetterAt
	 * subtracts it, so with offset 2 adapter row 7 maps to data position 5.
	 */
	private int offset;
	/**
	 * Cleared and refilled by both build methods, with entries in ascending position order, which
	 * getLetterAt's scan relies on.
	 */
	private final List<LetterPosition> letterPositions = new ArrayList<>();

	public LetterIndexHelper(RecyclerView recyclerView, VideoRecyclerIndexBar indexBar) {
		this.recyclerView = recyclerView;
		this.indexBar = indexBar;
		indexBar.setTextSize(12);
		indexBar.setEnabled(false);
		// The RecyclerView's context must be an Activity, or this cast throws ClassCastException.
		toast = new CenterToast((Activity) (recyclerView.getContext()));
		recyclerView.addOnScrollListener(this);
		indexBar.setOnLetterChangedListener(this);
		indexBar.setOnTouchListener(this);
	}

	/**
	 * Letters in first-seen order; "#" goes last and points at the start of the
	 * last run of items without a Latin initial.
	 */
	private List<String> buildLetterIndex(List<String> list) {
		List<String> lettersList = new ArrayList<>();
		letterPositions.clear();
		LetterPosition otherPosition = new LetterPosition("#", -1);
		for (int i = 0, size = list.size(); i < size; i++) {
			String str = list.get(i);
			// Skipped placeholders still advance i, so stored positions stay aligned with the list
			// and the adapter.
			if ("LETTER_GIFT".equals(str)) {
				continue;
			}
			String letter = getInitialLetter(str);
			if ("#".equals(letter)) {
				if (otherPosition.position == -1) {
					otherPosition.position = i;
				}
			} else if (lettersList.contains(letter)) {
				otherPosition.position = -1;
			} else {
				otherPosition.position = -1;
				letterPositions.add(new LetterPosition(letter, i));
				lettersList.add(letter);
			}
		}
		if (otherPosition.position != -1) {
			letterPositions.add(otherPosition);
			lettersList.add("#");
		}
		return lettersList;
	}

	/**
	 * Each initial letter once, in first-seen order; "#" only when it comes first.
	 */
	private List<String> buildLetterIndexCompact(List<String> list) {
		List<String> lettersList = new ArrayList<>();
		letterPositions.clear();
		for (int i = 0, size = list.size(); i < size; i++) {
			if (list.get(i) == "LETTER_GIFT") {
				continue;
			}
			String letter = getInitialLetter(list.get(i));
			if ("#".equals(letter)) {
				// '#' is kept only when no letter has been seen yet: ["9x","B","7"] gives # at 0
				// and B at 1, and the later "7" adds nothing.
				if (lettersList.isEmpty()) {
					letterPositions.add(new LetterPosition(letter, i));
					lettersList.add(letter);
				}
			} else if (!lettersList.contains(letter)) {
				letterPositions.add(new LetterPosition(letter, i));
				lettersList.add(letter);
			}
		}
		return lettersList;
	}

	private String getInitialLetter(String string) {
		if (!TextUtils.isEmpty(string)) {
			int i = string.charAt(0);
			// Only ASCII letters count; lowercase is shifted down by 32 to its uppercase code, and
			// digits, symbols, other scripts, null and empty all map to '#'.
			if (i >= 'A' && i <= 'Z') {
				return String.valueOf((char) i);
			}
			if (i >= 'a' && i <= 'z') {
				return String.valueOf((char) (i - 32));
			}
		}
		return "#";
	}

	private String getLetterAt(int position) {
		LetterPosition lastPosition = null;
		position -= offset;
		// Returns the letter of the last entry whose position is at or before the data position;
		// with A at 0 and B at 5, position 3 gives A and 7 gives B, a position before the first
		// entry gives the first letter, and no entries give '#'.
		for (LetterPosition letterPosition : letterPositions) {
			if (position < letterPosition.position) {
				return lastPosition == null ? letterPosition.letter : lastPosition.letter;
			}
			lastPosition = letterPosition;
		}
		return lastPosition == null ? "#" : lastPosition.letter;
	}

	private int getPositionOfLetter(String letter) {
		for (LetterPosition letterPosition : letterPositions) {
			if (letterPosition.letter.equals(letter)) {
				return letterPosition.position + offset;
			}
		}
		// An unknown letter scrolls to the first data row.
		return 0 + offset;
	}

	@Override
	public void onLetterChanged(String letter, boolean byTouch) {
		if (indexBar.isEnabled() && byTouch && letter != null) {
			toast.setMessage(letter);
			// Puts the chosen letter's first item at the top of the list; the layout manager must
			// be a LinearLayoutManager, since this cast is unchecked.
			int position = getPositionOfLetter(letter);
			((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
		}
	}

	public void hideToast() {
		toast.scheduleHide();
	}

	public void setIndexEnabled(boolean enabled) {
		indexBar.setEnabled(enabled);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setIndexLetters(List<String> list, boolean needAll) {
		// Callers pass their reverse-sort flag as needAll, so reversed lists use the compact build
		// and the others use the build that puts '#' last.
		List<String> lettersList = needAll ? buildLetterIndexCompact(list) : buildLetterIndex(list);
		// An empty result, from an empty list or one holding only placeholders, still gives the
		// bar a single '#'.
		if (lettersList.isEmpty()) {
			lettersList.add("#");
		}
		indexBar.setIndexStrings(lettersList);
		// Recomputes the highlighted letter for the current scroll position right away instead of
		// waiting for the next scroll.
		onScrolled(recyclerView, 0, 0);
	}

	public void setLyricFiles(List<LyricFile> list) {
		if (list == null) {
			setIndexEnabled(false);
			return;
		}
		List<String> names = new ArrayList<>(list.size());
		for (LyricFile file : list) {
			names.add(file.getName());
		}
		setIndexEnabled(true);
		setIndexLetters(names, false);
	}

	public void setMusicSets(int setId, List<MusicSet> csList) {
		if (CollectionUtils.size(csList) == 0) {
			setIndexEnabled(false);
			return;
		}
		List<String> list = null;
		boolean letterSorted = false;
		boolean sortReverse = false;
		String str = null;
		// Ids -5, -4 and -6 are indexed only when their saved sort style is album, artist or name
		// respectively, and they take their reverse flag from preferences; -8 is always indexed
		// and never reversed; any other id turns the bar off.
		if (setId == -5) {
			letterSorted = true;
			sortReverse = MusicPreferences.getInstance().isAlbumSortReverse();
			if (!"album".equals(MusicPreferences.getInstance().getAlbumSortStyle())) {
				letterSorted = false;
			}
		} else if (setId == -4) {
			letterSorted = true;
			sortReverse = MusicPreferences.getInstance().isArtistSortReverse();
			str = MusicPreferences.getInstance().getArtistSortStyle();
			if (!"artist".equals(str)) {
				letterSorted = false;
			}
		} else if (setId == -6) {
			letterSorted = true;
			sortReverse = MusicPreferences.getInstance().isFolderSortReverse();
			if (!"name".equals(MusicPreferences.getInstance().getFolderSortStyle())) {
				letterSorted = false;
			}
		} else if (setId == -8) {
			letterSorted = true;
		}
		if (letterSorted) {
			list = new ArrayList<>(csList.size());
			for (MusicSet item : csList) {
				// Id -6 indexes by getDes() instead of getName().
				list.add(setId == -6 ? item.getDes() : item.getName());
			}
			setIndexEnabled(true);
			setIndexLetters(list, sortReverse);
			return;
		}
		setIndexEnabled(false);
	}

	// 歌曲
	public void setMusicList(MusicSet set, List<Music> list) {
		boolean useLetterSorted = set.getId() == -1 || set.getId() == -5 || set.getId() == -4 || set.getId() == -6
				|| set.getId() == -8;
		if (!useLetterSorted) {
			setIndexEnabled(false);
			return;
		}
		boolean sortReverse = MusicPreferences.getInstance().isSortReverse(set.getId());
		String sortStyle = MusicPreferences.getInstance().getSortStyle(set.getId());// 歌曲排序方式 title album
																// artist
		List<String> stringList = new ArrayList<>(list.size());
		if ("title".equals(sortStyle)) {
			for (Music music : list) {
				// Items with id -5 become the placeholder that the build methods skip, keeping
				// their slot so later positions still match the list.
				if (music.getId() == -5) {
					stringList.add("LETTER_GIFT");
				} else {
					stringList.add(music.getTitle());
				}
			}
		} else if ("album".equals(sortStyle)) {
			for (Music music : list) {
				if (music.getId() == -5) {
					stringList.add("LETTER_GIFT");
				} else {
					stringList.add(music.getAlbum());
				}
			}
		} else if ("artist".equals(sortStyle)) {
			for (Music music : list) {
				if (music.getId() == -5) {
					stringList.add("LETTER_GIFT");
				} else {
					stringList.add(music.getArtist());
				}
			}
		} else {
			// A sort style other than title, album or artist turns the bar off.
			setIndexEnabled(false);
			return;
		}
		setIndexEnabled(true);
		setIndexLetters(stringList, sortReverse);
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if (indexBar.isEnabled()) {
			// While enabled, the bar shows during any scroll and is scheduled to hide once
			// scrolling stops; while disabled, it is kept GONE.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				indexBar.scheduleHide();
			} else {
				indexBar.show();
			}
		} else {
			indexBar.setVisibility(View.GONE);
		}
		super.onScrollStateChanged(recyclerView, newState);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		if (!indexBar.isEnabled()) {
			return;
		}
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			// With an empty adapter this can be NO_POSITION (-1), which getLetterAt maps to the
			// first entry's letter, or to '#' when there are no entries.
			int first = ((LinearLayoutManager) (recyclerView.getLayoutManager()))
					.findFirstVisibleItemPosition();
			String currentLetter = getLetterAt(first);
			indexBar.setCurrentLetter(currentLetter);
		}
	}

	private class LetterPosition {
		String letter;
		int position;

		public LetterPosition(String letter, int position) {
			this.letter = letter;
			this.position = position;
		}

		/**
		 * Equality and hash use only the letter, so two entries for the same letter at different
		 * positions compare equal.
		 */
		@Override
		public boolean equals(Object o1) {
			if (this == o1) {
				return true;
			}
			if (o1 == null || LetterPosition.class != o1.getClass()) {
				return false;
			}
			LetterPosition position = (LetterPosition) o1;
			return ObjectUtils.equals(letter, position.letter);
		}

		@Override
		public int hashCode() {
			return letter != null ? letter.hashCode() : 0;
		}

		@Override
		public String toString() {
			return "LetterPosition{" + "letter='" + letter + '\'' + ", position=" + position + '}';
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Pressing the bar shows its current letter in the toast; lifting or cancelling removes
		// the toast after its one-second delay.
		if (action == MotionEvent.ACTION_DOWN) {
			toast.setMessage(indexBar.getCurrentLetter());
			toast.show();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			toast.scheduleHide();
		}
		// Returning false leaves the event to the bar's own touch handling, which picks the
		// letter.
		return false;
	}
}
