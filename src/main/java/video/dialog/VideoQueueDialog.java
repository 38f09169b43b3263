/*
 * A dialog that lists the player's current queue and shows its play mode and length. The user can
 * reorder rows by dragging a handle, play or favorite a row, or cycle the play mode. At creation
 * the list, header and highlighted row are filled by calling the event handlers directly; after
 * that, bus events keep them current until the view is destroyed. Queue state lives in
 * AudioController, and the adapter holds the list the controller returns. Drag moves edit that
 * list and the controller's order together.
 */
package video.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.view.recycle.DragCallback;
import com.prisario.music.view.recycle.ItemTouchAdapter;
import com.prisario.music.view.recycle.ItemTouchViewHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.view.PlayStateView;
import com.lb.library.ColorUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.handler.TaskHandler;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import bus.EventBus;
import app.event.media.MediaListChangedEvent;
import app.core.video.event.item.VideoChangedEvent;
import app.event.player.PlayModeChangedEvent;
import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import com.squareup.otto.Subscribe;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.Collections;
import java.util.List;

public class VideoQueueDialog extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayout styleLayout;
    private TextView sizeText;
    private TextView styleText;
    private ImageView styleIcon;
    private LinearLayoutManager layoutManager;
    private QueueAdapter adapter;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;

    /**
     * notifyDataSetChanged is not allowed while RecyclerView computes a layout, so the refresh
     * retries every 100 ms until it can run. Removing callbacks first keeps at most one retry
     * pending.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100L);
            }
        }
    };

    public static VideoQueueDialog newInstance() {
        return new VideoQueueDialog();
    }

    /**
     * The count shown is the adapter's item count, so it follows the list last passed to setItems.
     */
    private void updateInfo() {
        PlayMode playMode = AudioController.getInstance().getCurrentQueueInfo();
        styleText.setText(PlayModeHelper.getTitleRes(playMode));
        int size = adapter.getItemCount();
        sizeText.setText("" + size);
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // The dialog is half the screen width in every orientation; the configuration is not
        // consulted.
        return (int) (ScreenUtils.getScreenWidth(activity) * 0.5f);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_dialog_video_queue_list, container, false);
        TextView queueNameText = view.findViewById(R.id.tv_queue_name);
        styleText = (TextView) view.findViewById(R.id.tv_queue_style);
        sizeText = (TextView) view.findViewById(R.id.tv_list_size);
        styleLayout = (LinearLayout) view.findViewById(R.id.layout_queue_style);
        styleIcon = (ImageView) view.findViewById(R.id.image_queue_style);
        styleLayout.setOnClickListener(this);
        view.findViewById(R.id.image_close_queue).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.current_list_listview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter();
        recyclerView.setAdapter(adapter);
        // Long-press dragging is off, so a drag starts only from the handle's touch listener in
        // QueueItemHolder.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The handlers are called here with events built from the controller's current state, so
        // the list, mode and highlight are filled before the bus delivers anything.
        onMusicListChanged(MediaListChangedEvent.create(0, -9));
        onModeChanged(PlayModeChangedEvent.create(AudioController.getInstance().getCurrentQueueInfo()));
        onMusicChanged(VideoChangedEvent.create(AudioController.getInstance().getCurrentMediaItem()));
        // Opens scrolled to the current queue position.
        layoutManager.scrollToPosition(AudioController.getInstance().getQueueIndex());
        // Registration comes only after every view field is assigned, because the handlers
        // dereference those fields.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_queue_style:
                AudioController.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
            case R.id.image_close_queue:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered here so bus events stop reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onModeChanged(PlayModeChangedEvent modeChangedEvent) {
        // The mode is read from the controller rather than from the event.
        PlayMode playMode = AudioController.getInstance().getCurrentQueueInfo();
        styleIcon.setImageResource(PlayModeHelper.getIconRes(playMode));
        updateInfo();
    }

    @Subscribe
    public void onMusicChanged(VideoChangedEvent musicChangedEvent) {
        // Events with no item are ignored. Otherwise every row refreshes its highlight through a
        // payload bind.
        if (adapter != null && musicChangedEvent.getMediaItem() != null) {
            adapter.refreshSelection();
            updateInfo();
        }
    }

    @Subscribe
    public void onMusicListChanged(MediaListChangedEvent musicListEvent) {
        // Only changed events that carry set id -9 reload the rows; the dialog posts that same id
        // after a drag.
        if (musicListEvent.isChanged() && musicListEvent.hasSetId(-9)) {
            if (adapter != null) {
                adapter.setItems(AudioController.getInstance().getMediaList(false));
                updateInfo();
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object o, View view) {
        // Rows tagged favoriteItemView get a tint state list built from the secondary text color
        // and a fixed color. Other tags go to the base dialog.
        if ("favoriteItemView".equals(o)) {
            ImageViewCompat.setImageTintList(((ImageView) view), ColorUtils.createColorStateList(theme.getSecondaryTextColor(), 0xFFFF5A5A));
            return true;
        }
        return super.applyTheme(theme, o, view);
    }

    private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemTouchAdapter {
        private LayoutInflater inflater = LayoutInflater.from(activity);

        /**
         * This is the list object returned by the controller, and drag moves swap its entries in
         * place.
         */
        private List<MediaItem> items;

        @Override
        public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.video_dialog_video_queue_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position, List<Object> payloads) {
            // A non-empty payload, such as the one from refreshSelection, only updates the
            // highlight and leaves the title, artist and favorite as bound.
            if (CollectionUtils.size(payloads) > 0) {
                holder.updateSelectState();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        public void refreshSelection() {
            // Marks every row changed with a payload, so the payload bind path runs instead of a
            // full rebind.
            notifyItemRangeChanged(0, getItemCount(), "updateSelect");
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (items != null) {
                // Both positions must lie between 0 and the item count minus one, or the move is
                // ignored. Dragging a row from 2 to 3 swaps local entries 2 and 3 and passes 2 and
                // 3 to changeMusicOrder.
                if (fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                    Collections.swap(items, fromPosition, toPosition);
                    AudioController.getInstance().changeMusicOrder(fromPosition, toPosition);
                    updateInfo();
                    // A list-changed event for set -9 is scheduled under the fixed key
                    // onMusicListChanged, 500 ms after the move. That event reloads the rows
                    // through onMusicListChanged.
                    TaskHandler.replaceDelayed("onMusicListChanged", new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(MediaListChangedEvent.create(0, -9));
                        }
                    }, 500);
                }
            }
        }
    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnTouchListener {
        TextView titleView;
        ImageView dragHandle;
        ImageView favoriteView;
        TextView artistView;
        PlayStateView stateView;
        ImageView removeView;
        MediaItem item;

        QueueItemHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.current_list_drag);
            favoriteView = itemView.findViewById(R.id.current_list_favorite);
            removeView = itemView.findViewById(R.id.current_list_remove);
            titleView = itemView.findViewById(R.id.current_list_music_title);
            artistView = itemView.findViewById(R.id.current_list_item_artist);
            stateView = itemView.findViewById(R.id.music_item_state);
            favoriteView.setOnClickListener(this);
            removeView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            // Themes each row, which routes the favorite icon through applyTheme(Theme, Object, View).
            ThemeManager.getInstance().applyTheme(itemView, VideoQueueDialog.this);
        }

        @Override
        public void onItemClear() {
            // When a drag ends, the row is made opaque again and the whole list is refreshed,
            // because the highlight depends on adapter positions that the swaps changed.
            this.itemView.setAlpha(1.0f);
            refreshRunnable.run();
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged.
            this.itemView.setAlpha(0.6f);
        }

        public void bind(MediaItem item) {
            this.item = item;
            titleView.setText(item.getTitle());
            // An empty or null artist hides the artist line instead of showing a blank one.
            if (TextUtils.isEmpty(item.getArtist())) {
                artistView.setVisibility(View.GONE);
            } else {
                artistView.setVisibility(View.VISIBLE);
                artistView.setText(item.getArtist());
            }
            favoriteView.setSelected(item.isFavorite());
            updateSelectState();
        }

        public void updateSelectState() {
            // The highlighted row is the one whose adapter position equals the controller's queue
            // index. This is correct only while the list order matches the controller's queue.
            boolean isVideoItem = getAdapterPosition() == AudioController.getInstance().getQueueIndex();
            if (isVideoItem) {
                this.titleView.setSelected(true);
                this.artistView.setSelected(true);
                stateView.setVisibility(isVideoItem);
            } else {
                this.titleView.setSelected(false);
                this.artistView.setSelected(false);
                stateView.setVisibility(isVideoItem);
            }
            favoriteView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == removeView) {
                AudioController.getInstance().replaceQueueAndPlay(Collections.singletonList(item));
            } else if (favoriteView == v) {
                AudioController.getInstance().toggleFavorite(item);
            } else {
                // Tapping anywhere else on the row plays this item.
                AudioController.getInstance().playMusicWithItem(null, item);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on a touch-down on the handle, and only when no layout pass or
            // item animation is running. Returning true then consumes the touch.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning()) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(this);
                    return true;
                }
            }
            return false;
        }
    }
}
