/*
 * Lists the songs of one music set with a per-row selection toggle and, when editable, drag
 * handles that reorder the list. Selection lives in a single ordered set that bind, the row click
 * handler and the bulk methods all read or change, and each of these changes ends by passing the
 * new count to the CountListener. A drag swaps entries in the list the adapter holds and schedules
 * a delayed write of the new order for this set, followed by reloadData on each MusicSetFragment
 * registered with the AudioController.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.core.skin.theme.ThemeManager;

import com.prisario.music.activity.base.MusicEventListener;
import com.prisario.music.activity.fragment.MusicSetFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.MusicUtil;
import com.prisario.music.model.player.module.QualityLogoSetting;
import com.prisario.music.view.recycle.DragCallback;
import com.prisario.music.view.recycle.ItemTouchAdapter;
import com.prisario.music.view.recycle.ItemTouchViewHolder;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;
import com.lb.library.ViewUtils;
import com.lb.library.handler.TaskHandler;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MusicEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {
    private LayoutInflater inflater;
    private final RecyclerView recyclerView;
    private androidx.recyclerview.widget.ItemTouchHelper touchHelper;
    private final boolean editable;
    private List<Music> musics;
    /**
     * Insertion-ordered set of picked songs; adding a song that is already there changes nothing,
     * so counts never double up.
     */
    private final Set<Music> selected;
    private CountListener listener;
    private MusicSet musicSet;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater layoutInflater, MusicSet musicSet, final boolean editable) {
        this.recyclerView = recyclerView;
        this.inflater = layoutInflater;
        this.musicSet = musicSet;
        this.editable = editable;
        selected = new LinkedHashSet<>();
        if (editable) {
            DragCallback dragCallback = new DragCallback(null);
            // Long press is off, so a drag only starts from the handle's touch listener in the
            // view holder; when not editable no helper exists and the handle is hidden.
            dragCallback.setLongPressDragEnabled(false);
            this.touchHelper = new androidx.recyclerview.widget.ItemTouchHelper(dragCallback);
            this.touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both positions are checked against the current list so a move that no longer fits it is
        // dropped.
        if (CollectionUtils.isOutOfBounds(musics, fromPosition) || CollectionUtils.isOutOfBounds(musics, toPosition)) {
            return;
        }
        Collections.swap(musics, fromPosition, toPosition);
        // Persist the new order once moving has paused, then reload the open playlist screens
        TaskHandler.replaceDelayed("updateMusicSort" + hashCode(), new Runnable() {
            @Override
            public void run() {
                // Copied before handing off so the background write works on a fixed order even if
                // later moves change the live list.
                final List<Music> list = new ArrayList<>(musics);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getInstance().updatePlaylistOrder(list, musicSet.getId());
                        // Fragment reloads go back through the main handler, since they touch
                        // views, and only after the database update has finished.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                for (MusicEventListener musicEventListener : AudioController.getInstance().getListeners()) {
                                    if (musicEventListener instanceof MusicSetFragment) {
                                        ((MusicSetFragment) musicEventListener).reloadData();
                                    }
                                }
                            }
                        });

                    }
                });
            }
        }, 1500);
    }

    @Override
    public int getItemCount() {
        // An adapter with no list yet shows zero rows instead of failing.
        return musics != null ? musics.size() : 0;
    }

    public void addSelected(Music music) {
        selected.add(music);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }

    public void clearSelected() {
        selected.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }

    /**
     * Returns the live set, not a copy; changes made through it skip the count callback and row
     * refresh.
     */
    public Set<Music> getSelected() {
        return selected;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
        // Drop selections that are no longer in the list
        CollectionUtils.removeIf(selected, new CollectionUtils.Predicate<Music>() {
            @Override
            public boolean test(Music music) {
                return !musics.contains(music);
            }
        });
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = musics.get(position);
        ((MusicEditViewHolder) holder).bind(music, selected.contains(music));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicEditViewHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }

    public void selectAll(boolean yes) {
        // An empty or missing list returns early, so the listener is not called and an existing
        // selection stays as it is.
        if (musics == null || musics.isEmpty()) {
            return;
        }
        if (yes) {
            selected.addAll(musics);
        } else {
            selected.clear();
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }

    private class MusicEditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnTouchListener {
        ImageView dragView;
        TextView titleView;
        TextView artistView;
        ImageView menuView;
        ImageView albumView;
        ImageView qualityView;
        Music music;

        MusicEditViewHolder(View itemView) {
            super(itemView);
            this.dragView = (ImageView) itemView.findViewById(R.id.music_item_drag);
            this.albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            this.menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            this.qualityView = (ImageView) itemView.findViewById(R.id.music_item_quality_flag);
            this.itemView.setOnClickListener(this);
            // Styling runs once per holder at creation, not on every bind.
            ThemeManager.getInstance().applyTheme(itemView);
            if (editable) {
                this.dragView.setVisibility(View.VISIBLE);
                this.dragView.setOnTouchListener(this);
            } else {
                this.dragView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);

        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean checked) {
            this.music = music;
            ImageLoader.loadMusicItemImage(albumView, music, MusicIcons.getTypeIcon(-1));
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            menuView.setSelected(checked);
            // Alpha is reset because a recycled row may still carry the 0.8 set while it was being
            // dragged.
            itemView.setAlpha(1.0f);
            if (qualityView != null) {
                // The returned value is used directly as an image resource, with 0 meaning no
                // badge; the layout may lack the badge view, hence the null check.
                int position = MusicUtil.getDefaultPosition(music);
                boolean show = QualityLogoSetting.isShowQualityLogo() && position != 0;
                ViewUtils.setGone(qualityView, !show);
                if (show) {
                    qualityView.setImageResource(position);
                }
            }

        }

        /**
         * Flips the row's toggle and mirrors it into the set without rebinding, since the view
         * already shows the new state.
         */
        public void onClick(View v) {
            menuView.setSelected(!menuView.isSelected());
            if (menuView.isSelected()) {
                selected.add(music);
            } else {
                selected.remove(music);
            }
            if (listener != null) {
                listener.onCountChanged(selected.size());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the press on the handle matters: it is consumed, and a drag starts unless the
            // item animator is still running, in which case the press is swallowed without
            // dragging.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                if (itemAnimator != null && itemAnimator.isRunning()) {
                    return true;
                }
                touchHelper.startDrag(this);
                return true;
            }
            // Other touch events return false so they are not consumed here.
            return false;
        }
    }
}
