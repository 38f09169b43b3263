/*
 * Lets the user tick, delete and drag-reorder playlists that startEdit hands over. startEdit keeps
 * only sets with an id above 1 and stores them in DataHolder. initView copies them into items, and
 * onSaveInstanceState puts items back under the same key. selectMusics is filled by the select-all
 * toggle and the row holders, and updateTitle reflects it in the select-all icon, the title count
 * and the delete button. Deleting and reordering both write through DatabaseManager on
 * BackgroundExecutor, then tell every registered PlaylistFragment listener on the main thread to
 * reload.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MusicEventListener;
import com.prisario.music.activity.fragment.PlaylistFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.DragCallback;
import com.prisario.music.view.recycle.ItemTouchAdapter;
import com.prisario.music.view.recycle.ItemTouchViewHolder;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.lb.library.CollectionUtils;
import com.lb.library.ColorUtils;
import com.lb.library.DataHolder;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.MainHandler;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.progress.ProgressHelper;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.handler.TaskHandler;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.music.util.MusicSetUtil;
import app.music.util.ThemeDialogs;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {
    /**
     * Playlists in display order; the adapter reads it directly, onItemMove swaps entries in place
     * and deletion removes from it.
     */
    private final ArrayList<MusicSet> items = new ArrayList<>();
    /**
     * Currently ticked playlists, always taken from items, so deletion prunes both lists together.
     */
    private final ArrayList<MusicSet> selectMusics = new ArrayList<>();
    private PlaylistEditAdapter adapter;
    private MusicRecyclerView musicRecycleView;
    private ImageView checkboxAllView;
    private Toolbar toolbar;
    private ItemTouchHelper touchHelper;
    private View playlistDeleteView;

    private void clearTemp() {
        DialogHelper.dismissAll();
    }

    private void updateTitle() {
        int selectedSize = selectMusics.size();
        // The empty check keeps an empty list from showing as all selected, because 0 selected
        // would otherwise equal 0 items.
        checkboxAllView.setSelected(!selectMusics.isEmpty() && selectedSize == adapter.getItemCount());
        // Singular string only for exactly one; zero and larger counts use the plural form.
        toolbar.setTitle(selectedSize == 1 ? getString(R.string.playlist_selected, selectedSize) : getString(R.string.playlists_selected, selectedSize));
        // The delete button's selected state switches it to the filled background built under the
        // "themeStrokeButton" key in applyTheme.
        playlistDeleteView.setSelected(selectMusics.size() > 0);
    }

    /**
     * Filters out sets with id 0 or 1; for ids 1, 5 and 9 only 5 and 9 are passed on. If nothing
     * remains, a toast is shown and no activity starts.
     */
    public static void startEdit(Context context, List<MusicSet> items) {
        List<MusicSet> temp = new ArrayList<>();
        for (MusicSet set : items) {
            if (set.getId() > 1) {
                temp.add(set);
            }
        }
        if (temp.isEmpty()) {
            ToastUtils.show(context, R.string.playlist_is_empty);
            return;
        }
        // The list travels through DataHolder under the key initView reads, not through intent
        // extras.
        DataHolder.put("ActivityPlaylistEdit", temp);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    private void showLoading() {
        ProgressHelper.show(this, getString(R.string.common_loading));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        ToolbarUtils.tintToolbar(toolbar);
        // When nothing is stored under the key, items stays empty and the screen shows no rows.
        Object temp = DataHolder.get("ActivityPlaylistEdit", true);
        if (temp != null) {
            List<MusicSet> items = (List<MusicSet>) temp;
            // The identity check skips copying when the stored list is this activity's own items,
            // since addAll would then double every entry.
            if (this.items != items) this.items.addAll(items);
        }

        // The select-all control is inflated separately and pinned to the right of the toolbar,
        // centered vertically.
        View v = getLayoutInflater().inflate(R.layout.layout_checkbox_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        toolbar.addView(v, params);
        checkboxAllView = v.findViewById(R.id.main_info_selectall);
        checkboxAllView.setOnClickListener(this);

        musicRecycleView = rootView.findViewById(R.id.recyclerview);
        musicRecycleView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new PlaylistEditAdapter(getLayoutInflater());
        musicRecycleView.setAdapter(adapter);
        // Long-press drag is off, so a drag starts only through touchHelper.startDrag from a row's
        // drag icon in onTouch.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(musicRecycleView);

        playlistDeleteView = findViewById(R.id.playlist_delete);
        playlistDeleteView.setOnClickListener(this);
        // With nothing selected yet, this shows the plural title with 0 and leaves the delete
        // button unselected.
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_selectall:
                // The toggle flips its own state, then either selects every item or clears the
                // selection. notifyDataSetChanged rebinds the rows so their checkboxes follow
                // selectMusics.
                v.setSelected(!v.isSelected());
                selectMusics.clear();
                if (v.isSelected()) {
                    selectMusics.addAll(items);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
            case R.id.playlist_delete:
                if (selectMusics.isEmpty()) {
                    ToastUtils.show(this, R.string.playlist_is_empty);
                    return;
                }
                DialogUtils.DialogBuilder deleteBuilder = ThemeDialogs.newThemeMenu(this);
                deleteBuilder.title = getString(R.string.delete_playlist);
                deleteBuilder.message = getString(R.string.delete_playlist_tip);
                deleteBuilder.positiveText = getString(R.string.ok);
                deleteBuilder.negativeText = getString(R.string.cancel);
                deleteBuilder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoading();
                        // Snapshot taken at confirm time, so the background delete and the later
                        // removeAll act on the same playlists even if selectMusics changes
                        // meanwhile.
                        List<MusicSet> selectPlaylists = new ArrayList<>(selectMusics);
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The database delete runs off the main thread, and list and UI
                                // updates are posted back through MainHandler.
                                DatabaseManager.getInstance().deletePlaylists(selectPlaylists);
                                MainHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismisses the loading dialog opened by showLoading,
                                        // along with any other dialog DialogHelper tracks.
                                        clearTemp();
                                        selectMusics.clear();
                                        // Removes the deleted playlists from the shown list before
                                        // the adapter refresh so the rows disappear.
                                        items.removeAll(selectPlaylists);
                                        adapter.notifyDataSetChanged();
                                        updateTitle();
                                        // Only PlaylistFragment listeners are asked to reload;
                                        // other listeners are left alone.
                                        for (MusicEventListener eventListener : AudioController
                                                .getInstance().getListeners()) {
                                            if (eventListener instanceof PlaylistFragment) {
                                                ((PlaylistFragment) eventListener)
                                                        .onMusicListChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                };
                DialogUtils.show(this, deleteBuilder);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the current list, including removals and reordering, back under the key initView
        // reads.
        DataHolder.put("ActivityPlaylistEdit", items);
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        if ("selectAll".equals(key)) {
            int color1, color2;
            // When the background equals the theme color, text colors replace the theme color in
            // the tint so the icon stays distinct from the background.
            if (theme.getBackgroundColor() == theme.getThemeColor()) {
                color1 = theme.getSecondaryTextColor();
                color2 = theme.getTextColor();
            } else {
                color1 = theme.getTextColor();
                color2 = theme.getThemeColor();
            }
            ColorStateList stateList = ColorUtils.createColorStateList(color1, color2);
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, stateList);

            return true;
        }
        if ("themeStrokeButton".equals(key)) {

            // A 4 dp corner radius and a 1.5 dp stroke. The selected state gets the filled
            // drawable and the normal state the outline, so updateTitle's setSelected switches
            // between them.
            int button_radius = DensityUtils.dp2px(view.getContext(), 4);
            int stroke_width = DensityUtils.dp2px(view.getContext(), 1.5f);
            Drawable strokeDr = DrawableUtils.createStrokeDrawable(button_radius, stroke_width, theme.getThemeColor(), theme.getPressedColor());
            Drawable filledDr = DrawableUtils.createFilledDrawable(theme.getThemeColor(), theme.getPressedColor(), button_radius);
            StateListDrawable s = new StateListDrawable();
            s.addState(ColorUtils.STATE_SELECTED, filledDr);
            s.addState(ColorUtils.STATE_NORMAL, strokeDr);
            s.setState(ColorUtils.STATE_NORMAL);
            ViewUtils.setBackground(view, s);
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(theme.getThemeColor(), 0xFFFFFFFF));
            return true;
        }

        return super.applyTheme(theme, key, view);
    }

    /**
     * One playlist row. A tap toggles its checkbox and its membership in selectMusics, and
     * touching the drag icon starts a drag. The ItemTouchViewHolder callbacks dim the row while it
     * is dragged and restore and refresh it afterwards.
     */
    private class PlaylistItemHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener {
        CheckBox checkBox;
        ImageView dragIcon;
        ImageView iconView;
        TextView titleView;
        TextView extraView;
        MusicSet playlist;

        public PlaylistItemHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.music_item_checkbox);
            checkBox.setOnCheckedChangeListener(null);
            dragIcon = view.findViewById(R.id.music_item_drag);
            iconView = view.findViewById(R.id.music_item_album);
            titleView = view.findViewById(R.id.music_item_title);
            extraView = view.findViewById(R.id.music_item_extra);
            // Clicks on the whole row drive selection, so the checkbox itself has no change
            // listener.
            itemView.setOnClickListener(this);
            dragIcon.setOnTouchListener(this);
        }

        @Override
        public void onItemClear() {
            // After a drop the row's alpha is restored, and the list is refreshed through
            // refreshRunnable, which waits out any layout pass.
            itemView.setAlpha(1);
            refreshRunnable.run();
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        public void bind(MusicSet item) {
            this.playlist = item;
            ImageLoader.loadMusicSetCover(iconView, item, MusicIcons.getTypeIcon(item.getId()), false);
            titleView.setText(item.getName());
            extraView.setText(MusicSetUtil.getSetDescription(item));
            // Holders are recycled, so the checkbox is reset from selectMusics on every bind
            // rather than kept per view.
            checkBox.setChecked(selectMusics.contains(item));
        }

        @Override
        public void onClick(View v) {
            // The checkbox is flipped first, and its new state decides whether the playlist is
            // added to or removed from the selection.
            checkBox.setChecked(!checkBox.isChecked());
            if (checkBox.isChecked()) {
                selectMusics.add(playlist);
            } else {
                selectMusics.remove(playlist);
            }
            updateTitle();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts on ACTION_DOWN unless an item animation is running. The down event is
            // consumed either way, and other events return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!musicRecycleView.getItemAnimator().isRunning()) {
                    touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

        // Refreshes the list, retrying later while the RecyclerView is still computing its layout.
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // RecyclerView rejects notifyDataSetChanged while it computes layout, so the
                // refresh is retried every 100 ms until layout is done.
                if (!musicRecycleView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Removing pending callbacks first keeps at most one retry queued.
                    musicRecycleView.removeCallbacks(this);
                    musicRecycleView.postDelayed(this, 100);
                }
            }

        };
    }

    /**
     * Adapter over items and the move target for the drag helper. Each move swaps two entries and
     * schedules a delayed save of the new order.
     */
    private class PlaylistEditAdapter extends RecyclerView.Adapter<PlaylistItemHolder> implements ItemTouchAdapter {

        private LayoutInflater inflater;

        public PlaylistEditAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves with either position outside items are ignored.
            if (!CollectionUtils.isOutOfBounds(items, fromPosition) && !CollectionUtils
                    .isOutOfBounds(items, toPosition)) {
                Collections.swap(items, fromPosition, toPosition);
                // Saves the new order once dragging has settled.
                TaskHandler.replaceDelayed("updateListSort", new Runnable() {
                    @Override
                    public void run() {
                        // 1500 ms after scheduling, sort values are renumbered from 1 in the
                        // current order. For example, [A, B, C] with C moved above B becomes A=1,
                        // C=2, B=3.
                        final List<MusicSet> temp = new ArrayList<>(items);
                        for (int i = 0; i < temp.size(); i++) {
                            // setSort changes the same MusicSet objects held in items, not copies.
                            temp.get(i).setSort(i + 1);
                        }
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                DatabaseManager.getInstance().updatePlaylistSort(temp);
                                MainHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (MusicEventListener eventListener : AudioController
                                                .getInstance().getListeners()) {
                                            if (eventListener instanceof PlaylistFragment) {
                                                ((PlaylistFragment) eventListener)
                                                        .onMusicListChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, 1500);
            }
        }

        @Override
        public void onBindViewHolder(PlaylistItemHolder holder, int position) {
            // The theme is reapplied to every row on bind, before the data is filled in.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind(items.get(position));
        }

        @Override
        public PlaylistItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistItemHolder(inflater.inflate(R.layout.activity_playlist_edit_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the position, so a playlist's id changes when it is moved.
            return position;
        }
    }
}
