/*
 * Shows the player's current queue from AudioController as a list where the user can reorder rows
 * by dragging a handle, tap a row to play it, open a per-row menu, or clear or save the queue from
 * the toolbar. onViewCreated builds the toolbar, list and ItemTouchHelper, then loads the queue
 * and scrolls to the current track. During a drag, QueueAdapter.onItemMove swaps positions in both
 * the adapter list and the controller and sets orderChanged. When the drag ends,
 * QueueViewHolder.onItemClear refreshes the title, widget and rows and sends a single
 * PlaylistChangedEvent. The toolbar title always carries a "(current/size)" counter kept up to
 * date by updateTitle.
 */
package com.prisario.music.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.MusicUtil;
import com.prisario.music.model.player.module.QualityLogoSetting;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.recycle.DragCallback;
import com.prisario.music.view.recycle.ItemTouchAdapter;
import com.prisario.music.view.recycle.ItemTouchViewHolder;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.lb.library.ScreenUtils;
import com.lb.library.TimeUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;

import app.common.music.model.event.PlaylistChangedEvent;
import app.dialog.DialogFactory;
import app.music.dialog.action.ActionArgs;
import app.menu.MusicMenu;
import app.music.util.ClickThrottle;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.Collections;
import java.util.List;

public class PlayingQueueFragment extends com.prisario.music.activity.base.BaseFragment2 implements Toolbar.OnMenuItemClickListener {
    // 列表组件
    private MusicRecyclerView recyclerView;
    /**
     * Created in onViewCreated; the list callbacks below assume it exists.
     */
    private QueueAdapter adapter;

    // Set when a drag swapped items; reported once the drag ends.
    private boolean orderChanged;
    
    public static PlayingQueueFragment newInstance() {
        return new PlayingQueueFragment();
    }

    /**
     * updateTitle writes through this field, so callers of updateTitle rely on onViewCreated
     * having run first.
     */
    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    /**
     * Long-press dragging is turned off in onViewCreated, so a drag only starts when
     * QueueViewHolder.onTouch calls startDrag from the handle.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * One queue row; music is filled in by onBindViewHolder and is what the row's menu acts on.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener {
        ImageView dragHandle;
        View menuButton;
        TextView titleView, extraView, durationView;
        PlayStateView stateView;
        Music music;
        ImageView qualityFlag;
        @SuppressLint("ClickableViewAccessibility")
        QueueViewHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.music_item_drag);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            extraView = view.findViewById(R.id.music_item_extra);
            durationView = view.findViewById(R.id.music_item_duration);
            stateView = view.findViewById(R.id.music_item_state);
            qualityFlag = view.findViewById(R.id.music_item_quality_flag);

            // A tap on the row body plays that row, a tap on the menu button opens the track menu,
            // and a touch on the handle begins a drag.
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            AudioController.getInstance().cancelNotification();
            updateTitle();
            if (!AudioController.getInstance().getAudioMode().isActive()) {
                ((BaseActivity) activity).onAudioModeInactive();
            }
            AudioController.getInstance().updateWidget();
            refreshRunnable.run();

            // Cleared before notifying, so each finished drag reports at most one PlaylistChangedEvent.
            if (orderChanged) {
                orderChanged = false;
                AudioController.getInstance().notifyEffectChanged(new PlaylistChangedEvent(0));
            }
        }

        @Override
        public void onItemSelected() {
            // Reset at the start of each drag so only swaps from this drag count toward the event
            // sent in onItemClear.
            orderChanged = false;
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                new MusicMenu((BaseActivity) activity, music).show(v);
            } else {
                // The tapped row's adapter position is passed as the queue index to play.
                AudioController.getInstance().setMusicQueue(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Drags start only on ACTION_DOWN while the list is neither laying out nor animating.
            // Returning true consumes the touch so it does not become a row click; returning false
            // lets the event continue normally.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning() && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

        /**
         * RecyclerView rejects notifyDataSetChanged while it is computing a layout, so in that
         * case the refresh is retried 100 ms later. Removing pending callbacks first keeps at most
         * one retry queued.
         */
        private Runnable refreshRunnable = new Runnable() {
            public void run() {
                if (!recyclerView.isComputingLayout()) adapter.notifyDataSetChanged();
                else {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

    }

    /**
     * Adapter over the queue list it is given. The view type is chosen once at construction (1 in
     * portrait, 2 otherwise) and returned for every position, while onCreateViewHolder inflates
     * the same layout either way.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueViewHolder> implements ItemTouchAdapter {
        private List<Music> items;
        private LayoutInflater inflater;
        private int viewType;

        QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.viewType = ScreenUtils.isPortrait(activity) ? 1 : 2;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Ignores the move when the list is null or either position is outside 0..count-1. For
            // example, with 5 items a move from 4 to 5 is dropped, and only accepted swaps set
            // orderChanged.
            if (items != null && fromPosition > -1 && fromPosition < getItemCount() && toPosition > -1 && toPosition < getItemCount()) {
                Collections.swap(items, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                orderChanged = true;
            }
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            Music music = items.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.extraView.setText(music.getArtist());
            holder.durationView.setText(TimeUtils.formatDuration(music.getDuration()));
            boolean showQuality = true;
            // The row at the controller's current index shows the play-state view in place of its
            // duration; every other row shows the duration.
            int index = AudioController.getInstance().getCurrentIndex();
            if (position == index) {
                holder.stateView.setVisibility(true);
                holder.durationView.setVisibility(View.GONE);
            } else {
                holder.stateView.setVisibility(false);
                holder.durationView.setVisibility(View.VISIBLE);
            }
            // A value of 0 means there is no quality icon, so the flag is hidden. It is also
            // hidden whenever the quality-logo setting is off.
            int qualityIcon = MusicUtil.getDefaultPosition(music);
            
            if (!QualityLogoSetting.isShowQualityLogo() || qualityIcon == 0) {
                showQuality = false;
            }
            ViewUtils.setHidden(holder.qualityFlag, !showQuality);
            if (showQuality){
                holder.qualityFlag.setImageResource(qualityIcon);
            }
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.fragment_queue_item, parent, false));
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setItems(List<Music> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public int getItemCount() {
            // Before the first setItems call the list is null and the adapter reports no rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }
    }

    /**
     * Puts the current track at the top of the list with a zero offset.
     */
    private void scrollToPlaying() {
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getCurrentIndex(), 0);
        layoutManager.setStackFromEnd(false);
    }

    private WrapContentLinearLayoutManager layoutManager;

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.playing_queue);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BaseActivity) activity).onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        toolbar.setOnMenuItemClickListener(this);
        ToolbarUtils.autoSizeTitle(toolbar);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new QueueAdapter(inflater));

        // Turning long-press dragging off leaves the handle touch in onTouch as the only way to
        // start a drag.
        DragCallback callback = new DragCallback(null);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The list is loaded before scrolling so that the current index already exists in the
        // adapter.
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onMusicListChanged();
        scrollToPlaying();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both actions swallow throttled clicks and act only on a non-empty queue. An empty queue
        // falls through to the "list is empty" toast, and unknown ids return true with no toast.
        switch (item.getItemId()) {
            case R.id.menu_clear:
                if (!ClickThrottle.allowClick()) return true;
                if (adapter.getItemCount() != 0) {
                    ActionArgs args = new ActionArgs();
                    args.setMusicSet(new MusicSet(-9));
                    DialogFactory.createActionDialog(4, args).show(getParentFragmentManager(), null);
                    return true;
                }
                break;
            case R.id.menu_save:
                if (!ClickThrottle.allowClick()) return true;
                if (adapter.getItemCount() != 0) {
                    ActivityPlaylistSelect.startWithMusics(activity, AudioController.getInstance().getMusicList(false));
                    return true;
                }
                break;
            default:
                return true;
        }
        ToastUtils.show(activity, R.string.list_is_empty);
        return true;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onMusicListChanged() {
        // Replaces the adapter's list with the controller's queue and refreshes the counter.
        adapter.setItems(AudioController.getInstance().getMusicList(false));
        updateTitle();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        updateTitle();
    }

    private void updateTitle() {
        int size = AudioController.getInstance().getQueueSize();
        // The counter is 1-based, so current index 2 in a queue of 10 shows "(3/10)"; an empty
        // queue shows "(0/0)".
        int index = size == 0 ? 0 : AudioController.getInstance().getCurrentIndex() + 1;
        toolbar.setTitle(activity.getString(R.string.playing_queue) + " (" + index + "/" + size + ")");
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored; otherwise every row is rebound so the play-state marker moves
        // to the new current row.
        if (music != null) {
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }
}
