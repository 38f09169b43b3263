/*
 * Keeps a letter index bar and a RecyclerView in step both ways. setItems reduces item names to
 * one entry per first letter, recording the adapter position of that letter's first item.
 * Scrolling highlights the letter of the first visible row. Picking a letter on the bar scrolls
 * the list to its position and shows the letter in a centred toast. The bar starts disabled until
 * setIndexEnabled or setLyricFiles turns it on, and while disabled it is hidden on every scroll
 * state change.
 */
package com.prisario.video.view.index;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.lb.library.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexScrollHelper extends RecyclerView.OnScrollListener implements VideoRecyclerIndexBar.OnLetterChangedListener, View.OnTouchListener {

    private RecyclerView recyclerView;
    private VideoRecyclerIndexBar indexBar;
    /**
     * Ordered letter and first-position pairs rebuilt by setItems; letterForPosition and
     * positionOfLetter search them linearly.
     */
    private final List<IndexItem> items = new ArrayList<>();
    private CenterToast toast;

    public IndexScrollHelper(RecyclerView recyclerView, VideoRecyclerIndexBar recyclerIndexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = recyclerIndexBar;
        recyclerIndexBar.setTextSize(12);
        this.indexBar.setEnabled(false);
        Context context = this.recyclerView.getContext();
        // The RecyclerView's context must be an Activity, or this cast throws.
        toast = new CenterToast((Activity) context);
        this.recyclerView.addOnScrollListener(this);
        this.indexBar.setOnLetterChangedListener(this);
        this.indexBar.setOnTouchListener(this);
    }

    /*
    尾部#index
     */
    private List<String> buildSectionsWithTrailingHash(List<String> source) {
        // Letters keep the order in which they first appear and are not sorted. Names not starting
        // with an ASCII letter fold into "#", whose position ends up as the last such name.
        List<String> sections = new ArrayList<>();
        items.clear();
        IndexItem itemHash = new IndexItem("#", -1);
        for (int i = 0, size = source.size(); i < size; i++) {
            // placeholder entry, not indexed
            if(source.get(i)== "LETTER_GIFT"){
                continue;
            }
            String letter = toLetter(source.get(i));
            if ("#".equals(letter)) {
                itemHash.position = i;
            } else {
                if (sections.contains(letter)) {
                    continue;
                }
                items.add(new IndexItem(letter, i));
                sections.add(letter);
            }
        }
        // "#" is appended only if its last occurrence comes after the first item of the final
        // letter. Example: "apple", "1x", "banana" give A at 0 and B at 2, with "#" at 1, so "#"
        // is dropped. With "apple", "banana", "1x", "#" is added at 2.
        if (itemHash.position != -1 && (items.isEmpty() || itemHash.position > items.get(items.size() - 1).position)) {
            items.add(itemHash);
            sections.add("#");
        }
        return sections;
    }

    /*
    头部#index
     */
    private List<String> buildSectionsWithLeadingHash(List<String> source) {
        List<String> sections = new ArrayList<>();
        items.clear();
        for (int i = 0, size = source.size(); i < size; i++) {
            // placeholder entry, not indexed
            if(source.get(i)=="LETTER_GIFT"){
                continue;
            }
            String letter = toLetter(source.get(i));
            // A "#" is kept only when no section exists yet, at its first position; later ones are
            // ignored. Example: "1x", "apple", "2y" give "#" at 0 and A at 1.
            if ("#".equals(letter)) {
                if (sections.isEmpty()) {
                    items.add(new IndexItem(letter, i));
                    sections.add(letter);
                }
            } else {
                if (sections.contains(letter)) {
                    continue;
                }
                items.add(new IndexItem(letter, i));
                sections.add(letter);
            }
        }
        return sections;
    }

    private String toLetter(String item) {
        if (TextUtils.isEmpty(item))
            return "#";
        // The first character is checked against ASCII uppercase 65–90 and lowercase 97–122.
        // Lowercase is shifted to uppercase, so 'b' (98) becomes "B". Digits, symbols and
        // non-ASCII letters give "#".
        int c = item.charAt(0);
        if (c >= 65 && c <= 90) {
            return String.valueOf((char) c);
        }
        if (c >= 97 && c <= 122) {
            return String.valueOf((char) (c - 'a' + 'A'));
        }
        return "#";
    }

    /**
     * Returns the letter of the last entry whose position is not after i. Example: with A at 0 and
     * C at 5, positions 0–4 give A and 5 onward gives C. A position before the first entry gets
     * the first letter, and an empty list gives "#".
     */
    private String letterForPosition(int i) {
        IndexItem prev = null;
        for (IndexItem item : items) {
            if (i < item.position) {
                return prev == null ? item.letter : prev.letter;
            }
            prev = item;
        }
        return prev == null ? "#" : prev.letter;
    }

    private int positionOfLetter(String letter) {
        for (IndexItem item : items) {
            if (item.letter.equals(letter)) {
                return item.position;
            }
        }
        // A letter not in the list scrolls to position 0.
        return 0;
    }

    @Override
    public void onLetterChanged(String s, boolean b) {
        // Only user picks scroll the list. setCurrentLetter, called from onScrolled, reports
        // fromUser as false, which keeps scrolling from feeding back into itself.
        if (indexBar.isEnabled() && b && s != null) {
            toast.setMessage(s);
            ((LinearLayoutManager) (recyclerView.getLayoutManager())).scrollToPositionWithOffset(positionOfLetter(s), 0);
        }
    }

    public void scheduleToastHide() {
        toast.scheduleHide();
    }

    public void setIndexEnabled(boolean enable) {
        indexBar.setEnabled(enable);
    }

    public void setItems(List<String> items, boolean leadingHash) {
        List<String> strings;
        if (leadingHash) {
            strings = buildSectionsWithLeadingHash(items);
        } else {
            strings = buildSectionsWithTrailingHash(items);
        }
        // An empty result still gives the bar a single "#" entry.
        if (strings.isEmpty()) {
            strings.add("#");
        }
        indexBar.setIndexStrings(strings);
        // Calls onScrolled directly, so the bar highlights the current first row without waiting
        // for a scroll.
        onScrolled(recyclerView, 0, 0);
    }

    public void setLyricFiles(List<VideoLyricFile> items) {
        // A null list disables the bar. Otherwise the names are indexed with a trailing "#".
        if (items == null) {
            setIndexEnabled(false);
            return;
        }
        List<String> strings = new ArrayList<>(items.size());
        for (VideoLyricFile item : items) {
            strings.add(item.getName());
        }
        setIndexEnabled(true);
        setItems(strings, false);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (indexBar.isEnabled()) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                indexBar.show();
            } else {
                indexBar.scheduleHide();
            }
        } else {
            // While disabled, every scroll state change hides the bar.
            indexBar.setVisibility(View.GONE);
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (indexBar.isEnabled() && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int firstPos = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
            indexBar.setCurrentLetter(letterForPosition(firstPos));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the bar shows the toast with the current letter on down and starts its
        // one-second hide on up or cancel. Returning false lets the bar's own onTouchEvent still
        // handle the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                toast.setMessage(indexBar.getCurrentLetter());
                toast.show();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                toast.scheduleHide();
                break;
        }
        return false;
    }

    private class IndexItem {
        String letter;
        int position;

        public IndexItem(String letter, int position) {
            this.letter = letter;
            this.position = position;
        }

        /**
         * Equality and hash use only the letter and ignore the position.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null
                    || IndexItem.class != o.getClass())
                return false;
            IndexItem item = (IndexItem) o;
            return ObjectUtils.equals(letter, item.letter);
        }

        @Override
        public int hashCode() {
            return letter != null ? letter.hashCode() : 0;
        }
    }
}
