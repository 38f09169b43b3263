/*
 * Base adapter that lays out sections as a flat list, each section being one header row followed
 * by its item rows. Subclasses supply section and item counts, binding and view creation; this
 * class turns an adapter position into a section and item index and caches the results in
 * sectionCache. The cache must be cleared through clearCache or refreshSections whenever counts or
 * expanded states change, otherwise stale positions are reused.
 */
package app.search;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SectionedRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Keyed by adapter position, plus -10 for the total count; positions are never negative, so
     * the keys do not collide.
     */
    private final SparseArray<int[]> sectionCache = new SparseArray<>();

    protected void clearCache() {
        sectionCache.clear();
    }

    /** Maps an adapter position to {section, item index}; an item index of -1 marks the section header. */
    protected int[] getPositionInfo(int position) {
        // Walks the sections, skipping each header and its items. Example: with 2 and 3 items,
        // position 3 is section 1's header and position 5 is {1, 1}. A position past the end
        // leaves {0, 0}.
        int[] result = sectionCache.get(position);
        if (result == null) {
            result = new int[2];
            int absPosition = 0;
            int sectionCount = getSectionCount();
            for (int i = 0; i < sectionCount; i++) {
                if (position == absPosition) {
                    result[0] = i;
                    result[1] = -1;
                    break;
                } else {
                    int itemCount = getSectionItemCount(i);
                    if (position - absPosition - 1 < itemCount) {
                        result[0] = i;
                        result[1] = position - absPosition - 1;
                        break;
                    }
                    absPosition += itemCount + 1;
                }
            }
            sectionCache.put(position, result);
        }
        return result;
    }

    /**
     * Counts all rows before the section's header; in the example above getFlatPosition(1) is 3.
     */
    protected int getFlatPosition(int section) {
        int sectionCount = getSectionCount();
        int position = 0;
        for(int i = 0; i < sectionCount; i++) {
            if (i < section) {
                position += getSectionItemCount(i) + 1;
            }
        }
        return position;
    }

    /** 分组项目总数量 */
    public abstract int getSectionItemCount(int section);

    /**
     * Total rows are one header per section plus the item count of each section.
     */
    @Override
    public int getItemCount() {
        // Key -10 caches the total item count
        int[] result = sectionCache.get(-10);
        if (result == null) {
            int position = 0;
            int sectionCount = getSectionCount();
            for (int i = 0; i < sectionCount; i++) {
                position += getSectionItemCount(i);
            }
            result = new int[2];
            result[0] = sectionCount + position;
            sectionCache.put(-10, result);
        }
        return result[0];
    }

    @Override
    public int getItemViewType(int position) {
        int[] result = getPositionInfo(position);
        // Type 1 marks a header and 2 an item; onCreateViewHolder picks the holder by the same
        // values.
        return result[1] == -1 ? 1 : 2;
    }

    public abstract int getSectionCount();

    public abstract void bindItemView(VH viewHolder, int section, int position, List<Object> payloads);

    public abstract void bindHeaderView(VH viewHolder, int section, List<Object> payloads);

    public abstract VH createItemViewHolder(ViewGroup parent);

    public abstract VH createHeaderViewHolder(ViewGroup parent);

    /** 刷新分组信息 */
    public void refreshSections() {
        // Clearing first makes the full rebind compute positions from the new counts.
        clearCache();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Without payloads the subclass receives null.
        int[] result = getPositionInfo(position);
        if (holder.getItemViewType() == 1) {
            bindHeaderView(holder, result[0], null);
        } else {
            bindItemView(holder, result[0], result[1], null);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int[] result = getPositionInfo(position);
        if (holder.getItemViewType() == 1) {
            bindHeaderView(holder, result[0], payloads);
        } else {
            bindItemView(holder, result[0], result[1], payloads);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return createHeaderViewHolder(parent);
        } else {
            return createItemViewHolder(parent);
        }
    }
}
