/*
 * Lists music sets with checkboxes below a fixed header row that opens NewPlaylistDialog. The
 * picks are kept in selectedSongs, which getSelectedSongs hands out as is. Position 0 is the
 * header and position p shows items.get(p - 1). Tapping a row toggles its set in selectedSongs,
 * updates only that row's checkbox and reports the new count to SelectionListener. addSelected
 * adds a set from outside and rebinds every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.lb.library.CollectionUtils;

import app.dialog.NewPlaylistDialog;
import app.music.util.MusicSetUtil;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A HashSet, so adding a set twice keeps one entry, and matching relies on MusicSet's equals
     * and hashCode.
     */
    private final Set<MusicSet> selectedSongs;
    private List<MusicSet> items;
    private LayoutInflater inflater;
    private SelectionListener listener;

    public PlaylistAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        this.selectedSongs = new HashSet<>();
    }

    public void addSelected(MusicSet set) {
        selectedSongs.add(set);
        notifyDataSetChanged();
        // The count is reported even when the set was already selected and nothing changed.
        if (listener != null) {
            listener.onSelectionCountChanged(selectedSongs.size());
        }
    }

    public Set<MusicSet> getSelectedSongs() {
        // This is the live set, not a copy. Changes made through it show at the next bind but
        // report no count.
        return selectedSongs;
    }

    @Override
    public int getItemCount() {
        // One row more than the list, for the header; with three sets there are four rows.
        return CollectionUtils.size(items) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the first item is the "new playlist" header
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    public void setItems(List<MusicSet> items) {
        this.items = items;
        // Selections are kept across new lists, and rows whose set is in selectedSongs bind as
        // checked.
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The theme is applied before the header's early return, so both row kinds get it.
        ThemeManager.getInstance().applyTheme(holder.itemView);
        if (holder.getItemViewType() == 1) {
            return;
        }
        ((SongViewHolder) holder).bind(items.get(position - 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderViewHolder(inflater.inflate(R.layout.activity_add_to_playlist_header, parent, false));
        }
        View itemView = inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false);
        return new SongViewHolder(itemView);
    }

    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public HeaderViewHolder(View view) {
            super(view);

            itemView.setOnClickListener(this);

            ImageView image = view.findViewById(R.id.music_item_album);
            ImageLoader.loadDefaultDrawable(image, R.drawable.vector_playlist_add);
        }


        @Override
        public void onClick(View view) {
            // Requires the view's context to be a BaseActivity, whose support fragment manager
            // shows the dialog.
            BaseActivity context = (BaseActivity) view.getContext();
            NewPlaylistDialog.createWithTarget(0)
                    .show(context.getSupportFragmentManager(), null);
        }
    }

    private class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        AppCompatCheckBox checkBox;
        TextView title, extra;
        MusicSet song;

        public SongViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.music_item_image);

            checkBox = view.findViewById(R.id.music_item_checkbox);
            // With no listener, the setChecked calls in bind and onClick fire no change callback.
            checkBox.setOnCheckedChangeListener(null);

            title = view.findViewById(R.id.music_item_title);
            extra = view.findViewById(R.id.music_item_extra);

            // The whole row toggles selection, handled in onClick below.
            itemView.setOnClickListener(this);
        }

        public void bind(MusicSet set) {
            this.song = set;
            // A set with id 1 gets its type icon directly instead of a cover load.
            if (set.getId() == 1) {
                ImageLoader.loadDefaultDrawable(image, MusicIcons.getTypeIcon(1));
            } else {
                ImageLoader.loadMusicSetCover(image, set, MusicIcons.getTypeIcon(set.getId()), false);
            }
            title.setText(set.getName());
            extra.setText(MusicSetUtil.getSetDescription(set));
            // Rebinding restores the check from selectedSongs, since holders are reused across
            // sets.
            checkBox.setChecked(selectedSongs.contains(set));
        }

        @Override
        public void onClick(View view) {

            boolean checked;
            // remove returns true when the set was selected, so one call both tests and unselects
            // it; otherwise the set is added.
            if (selectedSongs.remove(song)) {
                checked = false;
            } else {
                selectedSongs.add(song);
                checked = true;
            }
            checkBox.setChecked(checked);
            if (listener != null) {
                listener.onSelectionCountChanged(selectedSongs.size());
            }
        }
    }
}
