/*
 * An ordered play queue of generic items with a cursor and a PlayMode, which starts from the saved
 * mode. Mutating methods return a QueueResult: isDataChanged carries whether the current item may
 * have changed, and isQueueChanged whether the list changed. FAILURE reports no success. Items
 * inserted after the cursor bump a pending counter, so moveToNext steps into them in order before
 * the play mode decides again. Moves that break that order clear the counter. Reads reset any
 * out-of-range cursor to 0, so setters may store any value.
 */
package com.prisario.music.model.player.module;

import android.util.Log;

import app.player.mode.PlayMode;
import app.player.mode.PlayModes;
import com.lb.library.CollectionUtils;
import com.lb.library.Logger;
import com.lb.library.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerQueue<T> {
    private final List<T> items;
    private int cursor;
    private PlayMode playMode;
    /**
     * The number of insert-after-cursor calls that moveToNext has not yet stepped into.
     */
    private final PendingCounter changeCounter;

    private static class PendingCounter {  // 待更换歌曲 计数器
        private final AtomicInteger count = new AtomicInteger(0);

        public void decrement() {
            count.decrementAndGet();
        }

        public void increment() {
            count.incrementAndGet();
        }

        public boolean hasPending() {
            return count.get() > 0;
        }

        public void reset() {
            count.set(0);
        }
    }


    public PlayerQueue() {
        items = new ArrayList<>();
        playMode = PlayModes.getSavedMode();
        changeCounter = new PendingCounter();
    }

    /**
     * Any out-of-range cursor, including -1 from indexOf, becomes 0. On an empty list it also
     * becomes 0.
     */
    private void clampCursor() {
        if (cursor < 0 || cursor >= items.size()) {
            cursor = 0;
        }
    }

    /**
     * Also resets the play mode's own state, so a refilled queue starts that mode afresh.
     */
    private void clearAndReset() {
        changeCounter.reset();
        items.clear();
        cursor = 0;
        playMode.reset();
    }


    /**
     * Passes each queue item, together with every listed item equal to it, to the replacer; the
     * list itself is left unchanged. The first flag is true when the current item is among the
     * listed items.
     */
    public QueueResult replaceEqualItems(List<T> oldItems, ItemReplacer<T> replacer) {
        if (oldItems == null || oldItems.isEmpty() || items.isEmpty()) return QueueResult.FAILURE;
        boolean cursorChanged = false;
        T currentItem = getCurrent();
        if (currentItem != null && oldItems.contains(currentItem)) {
            cursorChanged = true;
        }
        for (int i = 0; i < items.size(); i++) {
            for (int k = 0; k < oldItems.size(); k++) {
                if (ObjectUtils.equals(oldItems.get(k), items.get(i))) {
                    replacer.replace(items.get(i), oldItems.get(k));
                }
            }
        }
        return QueueResult.of(cursorChanged, false);
    }

    public QueueResult add(T item) {
        // The first item added to an empty queue becomes current, so only then does the cursor
        // flag report a change.
        boolean cursorChanged = items.isEmpty();
        items.add(item);
        return QueueResult.of(cursorChanged, true);
    }

    public QueueResult addAll(List<T> items) {
        // An empty or null list returns a success with no change, not FAILURE.
        if (items == null || items.isEmpty()) return QueueResult.of(false, false);
        boolean cursorChanged = this.items.isEmpty();
        this.items.addAll(items);
        return QueueResult.of(cursorChanged, true);
    }

    /**
     * Inserts at cursor+1: with the cursor at 2 in five items, the new item lands at index 3 and
     * is played next.
     */
    public QueueResult addAfterCursor(T item) {
        if (items.isEmpty()) {
            items.add(item);
            return QueueResult.of(true, true);
        }
        clampCursor();
        if (cursor == getCount() - 1) {
            items.add(item);
        } else {
            items.add(cursor + 1, item);
        }
        changeCounter.increment();
        return QueueResult.of(false, true);
    }

    public QueueResult addAllAfterCursor(List<T> items) {
        if (this.items.isEmpty()) {
            this.items.addAll(items);
            return QueueResult.of(true, true);
        }
        clampCursor();
        if (cursor == getCount() - 1) {
            this.items.addAll(items);
        } else {
            this.items.addAll(cursor + 1, items);
        }
        // One increment for the whole batch. After inserting [a,b] at cursor 2, the next move goes
        // to a at 3, and from there the play mode chooses.
        changeCounter.increment();
        return QueueResult.of(false, true);
    }

    /**
     * Removes items absent from the collection, compared through a HashSet. If anything was
     * removed, the cursor follows the current item. If the current item itself is gone, the cursor
     * goes to 0 and the cursor flag is set. With [a,b,c], cursor 2 and retain [a,c], the cursor
     * becomes 1 with the flag unset.
     */
    public QueueResult retainAll(List<T> collection) {
        if (collection == null) return QueueResult.FAILURE;
        boolean cursorChanged = false;
        T currentItem = getCurrent();
        final Set<T> set = new HashSet<>(collection);
        int oldSize = items.size();
        CollectionUtils.removeIf(items, new CollectionUtils.Predicate<T>() {
            @Override
            public boolean test(T object) {
                return !set.contains(object);
            }
        });
        boolean dataChanged;
        if ((dataChanged = (oldSize != items.size()))) {
            int index = items.indexOf(currentItem);
            if (cursor != index) {
                cursor = index;
                if (cursor == -1) {
                    cursor = 0;
                    cursorChanged = true;
                }
            }
        }
        return QueueResult.of(cursorChanged, dataChanged);
    }

    public QueueResult clear() {
        if (items.isEmpty()) return QueueResult.FAILURE;
        clearAndReset();
        return QueueResult.of(true, true);
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public T getCurrent() {
        if (items.isEmpty()) return null;
        clampCursor();
        return items.get(cursor);
    }

    public int getCursor() {
        if (items.isEmpty()) return 0;
        clampCursor();
        return cursor;
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the counter and report no
     * QueueResult.
     */
    public List<T> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }


    /**
     * With insertions pending, steps linearly if the skip is forced or the mode index is not 0.
     * Otherwise forceNext serves manual skips and next serves automatic ones. A returned -1 yields
     * FAILURE; in shuffle mode the cursor is then restored from playMode.current, otherwise
     * clamping sets it to 0.
     */
    public QueueResult moveToNext(boolean useVariableMode) {
        if (Logger.DEBUG) {
            Log.e("AudioPlayerQueue", "moveToNext oldCursor->" + cursor);
            Log.e("AudioPlayerQueue", "moveToNext useMode->" + useVariableMode);
        }
        if (items.isEmpty()) return QueueResult.FAILURE;
        if (changeCounter.hasPending() && (!useVariableMode || playMode.getIndex() != 0)) {
            // Wraps around: the cursor at 4 of five items moves to 0.
            cursor = (cursor + 1) % items.size();
            changeCounter.decrement();
        } else {
            cursor = !useVariableMode ? playMode.forceNext(cursor, items.size()) : playMode.next(cursor, items.size());
        }
        boolean success = cursor != -1;
        if (!success && playMode.isShuffle()) {
            int index = playMode.current(cursor, items.size());
            if (index != -1) {
                cursor = index;
            }
        }
        clampCursor();
        return success ? QueueResult.of(true, false) : QueueResult.FAILURE;
    }

    /**
     * Always succeeds on a non-empty queue. Outside shuffle it moves back one, wrapping from 0 to
     * the last index; in shuffle the mode picks the previous item.
     */
    public QueueResult moveToPrevious() {
        if (items.isEmpty()) return QueueResult.FAILURE;
        changeCounter.reset();
        if (!playMode.isShuffle()) {
            if (--cursor < 0) {
                cursor = items.size() - 1;
            }
        } else {
            cursor = playMode.previous(cursor, items.size());
        }
        clampCursor();
        return QueueResult.of(true, false);
    }

    public interface IndexedMatcher<T> {
        boolean matches(T item, int index);
    }

    public QueueResult removeAtIndex(final int index) {
        return removeMatching(new IndexedMatcher<T>() {
            @Override
            public boolean matches(T item, int i) {
                return index == i;
            }
        });
    }

    /**
     * i counts every visited item, so the matcher sees the original indices. Null items never
     * match. A removal before the cursor shifts it down by one. Removing the current item keeps
     * the index, which now points at the following item. With [a,b,c] at cursor 2, removing c
     * wraps the cursor to 0.
     */
    public QueueResult removeMatching(IndexedMatcher<T> matcher) {
        if (matcher == null || items.isEmpty()) return QueueResult.FAILURE;
        changeCounter.reset();
        boolean cursorChanged = false;
        boolean dataChanged = false;
        int oldCursor = cursor;
        Iterator<T> iterator = items.iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            T item = iterator.next();
            if (item != null && matcher.matches(item, i)) {
                iterator.remove();
                if (i <= oldCursor) {
                    cursorChanged = true;
                    if (i != oldCursor) {
                        --cursor;
                    }
                    clampCursor();
                }
                dataChanged = true;
            }
        }
        // An emptied queue also reports a cursor change.
        return QueueResult.of(cursorChanged || items.isEmpty(), dataChanged);
    }

    public QueueResult removeAll(final List<T> collection) {
        return removeMatching(new IndexedMatcher<T>() {
            @Override
            public boolean matches(T item, int i) {
                return collection.contains(item);
            }
        });
    }

    public void setPlayMode(PlayMode mode) {
        playMode = mode;
    }

    /**
     * Stored unchecked and clamped on the next read. It also clears pending insertions and the
     * play mode's state.
     */
    public QueueResult setCursor(int cursor) {
        changeCounter.reset();
        playMode.reset();
        this.cursor = cursor;
        return QueueResult.of(true, false);
    }

    public QueueResult reset(List<T> newItems) {
        // Compared before clearing, so the list flag says whether the new content differs from the
        // old. The cursor flag is always true.
        boolean dataChanged = !ObjectUtils.equals(this.items, newItems);
        clearAndReset();
        addAll(newItems);
        return QueueResult.of(true, dataChanged);
    }

    public QueueResult resetWithCursor(List<T> newItems, int cursor) {
        QueueResult result = reset(newItems);
        this.cursor = cursor;
        return result;
    }

    public QueueResult resetWithItem(List<T> newItems, T item) {
        QueueResult result = reset(newItems);
        // An item not in the list gives -1, which the next read clamps to 0.
        cursor = this.items.indexOf(item);
        return result;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The cursor follows a swapped current item, so the current item stays the same and both flags
     * are false.
     */
    public QueueResult swapItems(int position1, int position2) {
        if (position1 == position2) return QueueResult.FAILURE;
        if (CollectionUtils.isOutOfBounds(items, position1) || CollectionUtils.isOutOfBounds(items, position2)) {
            return QueueResult.FAILURE;
        }
        Collections.swap(items, position1, position2);
        changeCounter.reset();
        if (cursor == position1) {
            cursor = position2;
        } else if (cursor == position2) {
            cursor = position1;
        }
        return QueueResult.of(false, false);
    }

    public interface ItemReplacer<T> {
        void replace(T oldItem, T newItem);
    }

    /**
     * Collects every index whose item equals newItem and passes each (old, new) pair to the
     * replacer. The cursor flag is true when the clamped cursor is one of those indices.
     */
    public QueueResult replaceEqual(T newItem, ItemReplacer<T> replacer) {
        if (newItem == null || items.isEmpty()) return QueueResult.FAILURE;
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (newItem.equals(items.get(i))) {
                indices.add(i);
            }
        }
        clampCursor();
        boolean cursorMatch = indices.contains(cursor);
        boolean changed = !indices.isEmpty();
        for (int index : indices) {
            replacer.replace(items.get(index), newItem);
        }
        return QueueResult.of(cursorMatch, changed);
    }

    public static class QueueResult {
        /**
         * A shared instance with every flag false.
         */
        public static final QueueResult FAILURE = new QueueResult();
        private boolean succeed;
        private boolean dataChanged;
        private boolean queueChanged;

        public static QueueResult of(boolean dataChanged, boolean queueChanged) {
            QueueResult result = new QueueResult();
            result.succeed = true;
            result.dataChanged = dataChanged;
            result.queueChanged = queueChanged;
            return result;
        }

        public boolean isDataChanged() {
            return dataChanged;
        }

        public boolean isQueueChanged() {
            return queueChanged;
        }

        public boolean isSucceed() {
            return succeed;
        }

        @Override
        public String toString() {
            return "QueueResult{" +
                    "succeed=" + succeed +
                    ", dataChanged=" + dataChanged +
                    ", queueChanged=" + queueChanged +
                    '}';
        }
    }
}
