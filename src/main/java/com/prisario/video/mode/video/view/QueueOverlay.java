/*
 * Shows the playback queue beside or below the player area. The header holds the queue name, its
 * size and the play mode, and the list of media items can be reordered by drag. The list is filled
 * and refreshed through onMusicListChanged, and the selected row is refreshed through
 * onMusicChanged. Both are reached through the event bus only between onResume and onPause. Each
 * attach scrolls to the playing index, refreshes the mode label and resizes the two panes for the
 * current orientation. Tapping a row plays that index and hides the overlay.
 */
package com.prisario.video.mode.video.view;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.view.recycle.DragCallback;
import com.prisario.music.view.recycle.ItemTouchAdapter;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.CollectionUtils;
import com.lb.library.ColorUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import bus.EventBus;
import app.core.video.event.item.VideoChangedEvent;
import app.event.media.MediaListChangedEvent;
import app.video.util.FormatUtils;
import app.core.video.util.MediaSetUtils;
import app.media.artwork.ArtworkRequest;
import app.media.artwork.ArtworkLoader;
import app.media.artwork.SongArtwork;
import app.video.util.GiftPlaylistHelper;
import com.squareup.otto.Subscribe;

import app.playmode.PlayModeHelper;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.Collections;
import java.util.List;

public class QueueOverlay extends VideoTipView implements View.OnClickListener {
    private View outsideView;
    private LinearLayout rootView;
    private LinearLayout playerParent;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private QueueAdapter adapter;
    private TextView styleText;
    private ImageView styleImage;
    private TextView nameText;
    private TextView sizeText;
    /**
     * Read in createView before the adapter creates any holder. Every row uses it for its text
     * colors.
     */
    private int accentColor;

    public QueueOverlay(VideoPlayActivity activity) {
        super(activity);

    }

    /**
     * Splits the screen between the player pane and the queue pane. For a 1080×1920 portrait
     * screen, the player pane is 1080×768 (0.4) and the other pane gets height 1152 (0.6). For a
     * 1920×1080 landscape screen, each side gets 960 with the full 1080 height. The outside view
     * receives the computed width number as its weight, not as its width.
     */
    private void updateLayout(Configuration configuration ) {
        // recyclerView is null until createView has run, so this guards against calls before the
        // views exist.
        if (recyclerView == null) {
            return;
        }
        int parentWidth = ScreenUtils.getScreenWidth(activity);
        int parentHeight = ScreenUtils.getScreenHeight(activity);
        int playerWidth = ScreenUtils.getScreenWidth(activity);
        int playerHeight = ScreenUtils.getScreenHeight(activity);
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView.setOrientation(LinearLayout.VERTICAL);
            playerHeight = (int) (0.4 * parentHeight);
            parentHeight = (int) (0.6 * parentHeight);
        } else {
            rootView.setOrientation(LinearLayout.HORIZONTAL);
            parentWidth = (int) (0.5 * parentWidth);
            playerWidth = (int) (playerWidth * 0.5f);
        }
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) playerParent.getLayoutParams();
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) outsideView.getLayoutParams();
        lp1.width = playerWidth;
        lp1.height = playerHeight;
        lp2.weight = parentWidth;
        lp2.height = parentHeight;
        playerParent.setLayoutParams(lp1);
        outsideView.setLayoutParams(lp2);
    }

    @Override
    protected void attachTipView() {
        super.attachTipView();
        // layoutManager and adapter are created together in createView, so checking one covers
        // both. The scroll is skipped while the list is empty.
        if (layoutManager != null && adapter.getItemCount() > 0) {
            layoutManager.scrollToPosition(AudioController.getInstance().getQueueIndex());
        }
        if (styleText != null && styleImage != null) {
            styleText.setText(PlayModeHelper.getTitleRes(AudioController.getInstance().getCurrentQueueInfo()));
            styleImage.setImageResource(PlayModeHelper.getIconRes(AudioController.getInstance().getCurrentQueueInfo()));
        }
        // Recomputed on each attach because the orientation may have changed while the overlay was
        // hidden.
        updateLayout(activity.getResources().getConfiguration());
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected View createView() {
        accentColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.video_overlay_queue, null);
        outsideView = view.findViewById(R.id.queue_overlay_outside);
        outsideView.setOnClickListener(this);
        view.findViewById(R.id.image_close_queue).setOnClickListener(this);
        view.findViewById(R.id.layout_queue_style).setOnClickListener(this);
        styleText = (TextView) view.findViewById(R.id.tv_queue_style);
        nameText = (TextView) view.findViewById(R.id.tv_queue_name);
        // The queue name and size are read only here. List change events reload the rows but do
        // not update these two texts.
        nameText.setText(AudioController.getInstance().getLastPath());
        sizeText = (TextView) view.findViewById(R.id.tv_list_size);
        sizeText.setText(AudioController.getInstance().getQueueSize() + "");
        styleImage = (ImageView) view.findViewById(R.id.image_queue_style);
        styleText.setText(PlayModeHelper.getTitleRes(AudioController.getInstance().getCurrentQueueInfo()));
        styleImage.setImageResource(PlayModeHelper.getIconRes(AudioController.getInstance().getCurrentQueueInfo()));

        rootView = (LinearLayout) view.findViewById(R.id.root_view);
        playerParent = (LinearLayout) view.findViewById(R.id.layout_player_queue_parent);
        recyclerView = (RecyclerView) view.findViewById(R.id.queue_overlay_recycler);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // canDrag returns true for every position, so any row can be dragged. Reordering reaches
        // the adapter's onItemMove.
        new ItemTouchHelper(new DragCallback(new DragCallback.ItemTouchListener() {
            @Override
            public boolean canDrag(int position) {
                return true;
            }
        })).attachToRecyclerView(recyclerView);
        // Loads the initial list through the same handler that events use. It takes effect only if
        // this event passes isChanged() and hasSetId(-9).
        onMusicListChanged(MediaListChangedEvent.create(1, -1));
        return view;
    }

    @Override
    protected boolean consumesTouch() {
        return true;
    }

    /* ===================================== 生命周期 ================================================== */

    @Override
    public void onPause() {
        // Unregistering here means no list or selection events arrive while paused. onResume
        // registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        // Only resizes the panes. The base class's onConfigChanged is not called here.
        updateLayout(configuration);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_close_queue:
            case R.id.queue_overlay_outside:
                hide();
                break;
            case R.id.layout_queue_style:
                // Advances to the next play mode, then reads the new mode back from the controller
                // for the toast and for the header icon and title.
                AudioController.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                ToastUtils.show(activity, PlayModeHelper.getTitleRes(AudioController.getInstance().getCurrentQueueInfo()));
                styleText.setText(PlayModeHelper.getTitleRes(AudioController.getInstance().getCurrentQueueInfo()));
                styleImage.setImageResource(PlayModeHelper.getIconRes(AudioController.getInstance().getCurrentQueueInfo()));
                break;
        }

    }

    @Subscribe
    public void onMusicChanged(VideoChangedEvent event) {
        if (adapter != null) {
            // The non-empty payload makes every row take the partial bind, which only recomputes
            // the selected state without reloading artwork.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateSelect");
        }
    }

    @Subscribe
    public void onMusicListChanged(MediaListChangedEvent event) {
        // Reloads the list only for changed events that concern set -9. Other list events are ignored.
        if (adapter != null && event.isChanged() && event.hasSetId(-9)) {
            // The adapter keeps the list returned by the controller and rebinds all rows.
            adapter.setItems(AudioController.getInstance().getMediaList(false));
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, View action) {
        return false;
    }

    /**
     * Holds the queue items in display order. It mirrors each drag move into AudioController, so
     * the local list and the player's order change together.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemTouchAdapter {
        private List<MediaItem> items;
        private LayoutInflater inflater;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int src, int des) {
            // Both indices must lie within the current list, otherwise the move is ignored
            // entirely. For example, src 2 and des 3 swap those two entries here and in the
            // controller.
            if (src > -1 && src < getItemCount() && des > -1 && des < getItemCount()) {
                Collections.swap(items, src, des);
                AudioController.getInstance().changeMusicOrder(src, des);
            }
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position, List<Object> payloads) {
            // Any payload, such as the "updateSelect" marker, triggers only the selection refresh.
            // An empty payload list falls through to the full bind.
            if (CollectionUtils.size(payloads) > 0) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.video_overlay_queue_item, parent, false));
        }

        /**
         * items stays null until the first call. This replaces the whole list and redraws every
         * row.
         */
        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }
    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView titleText;
        private TextView durationText;

        public QueueItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_queue_image);
            titleText = (TextView) itemView.findViewById(R.id.item_queue_title);
            durationText = (TextView) itemView.findViewById(R.id.item_queue_duration);
            itemView.setOnClickListener(this);
            // Both texts take their color from the selected state that updateSelection sets,
            // switching between white and the theme color.
            titleText.setTextColor(ColorUtils.createColorStateList(Color.WHITE, accentColor));
            durationText.setTextColor(ColorUtils.createColorStateList(Color.WHITE, accentColor));
        }

        public void bind(MediaItem item) {
            ArtworkRequest request = new SongArtwork(item);
            request.setPlaceholderRes(GiftPlaylistHelper.getDefaultFrameIcon(false, false));
            ArtworkLoader.loadIntoView(image, request);
            titleText.setText(MediaSetUtils.getDisplayName(item));
            // The item's getDuration() is what is formatted as the duration text.
            durationText.setText(FormatUtils.formatDuration(item.getDuration()));
            updateSelection();
        }

        public void updateSelection() {
            // A row is selected when its adapter position equals the controller's queue index.
            // This relies on the adapter order matching the controller's order, which onItemMove
            // preserves.
            boolean selected = AudioController.getInstance().getQueueIndex() == getAdapterPosition();
            titleText.setSelected(selected);
            durationText.setSelected(selected);
        }

        @Override
        public void onClick(View view) {
            // Starts playback at the tapped position, passing null as the list argument, and then
            // closes the queue.
            AudioController.getInstance().playMusicList(null, getAdapterPosition());
            hide();
        }

    }
}
