/*
 * Shows the songs that the database returns for this screen's music set and lets the user select
 * some to restore or to delete their files. initView builds the toolbar with a select-all control,
 * the edit adapter and the empty view, then asks for data. The query in loadData(Object) fills the
 * adapter through onDataLoaded. Both actions show a waiting dialog, do their work off the UI
 * thread or through MusicDeleter, then dismiss it and call notifyPlaylistChanged. The adapter
 * reports selection counts back through onCountChanged, which keeps the toolbar title and the
 * select-all state in step.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ui.EmptyController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressHelper;

import app.media.file.data.MediaData;
import app.media.file.operation.DataItem;
import app.media.file.operation.Operation;
import app.media.file.operation.callback.ResultCallback;
import app.adapter.CountListener;
import app.adapter.MusicEditAdapter;
import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.core.music.data.delete.MusicDeleteTask;
import app.core.music.data.delete.MusicDeleter;
import app.theme.TaggedViewThemeApplier;
import app.music.util.ThemeDialogs;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityDeletedMusic extends BaseActivity implements CountListener, View.OnClickListener {

    private MusicRecyclerView recyclerView;
    private ImageView selectAllView;
    private MusicEditAdapter adapter;
    /**
     * Created in initData and never replaced afterward; the adapter and the database query both
     * read this same set.
     */
    private MusicSet musicSet;
    private EmptyController emptyHelper;
    private Toolbar toolbar;

    /**
     * Shows the waiting dialog and hands the list to MusicDeleter with a per-item callback and a
     * completion listener; the dialog is dismissed only in onComplete, so it stays up while items
     * are still being reported.
     */
    private void deleteMusics(final List<Music> musics) {
        showWaiting();
        MusicDeleter.delete(musics, new ResultCallback() {
            @Override
            public void onItemResult(Context context, DataItem<? extends MediaData> item, boolean success) {
                // Keeps the base ResultCallback behaviour before this screen's own database
                // update.
                super.onItemResult(context, item, success);
                if (success) {
                    // The item's data is cast to MusicDeleteTask, so this relies on MusicDeleter
                    // wrapping each Music in that type.
                    Music music = ((MusicDeleteTask) item.getData()).getMusic();
                    if (Logger.DEBUG) {
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
                    }
                    // Only a song still at status 0 moves to status 2 with the current time and is
                    // written back; a song in any other status is left alone, so a second success
                    // for the same song keeps the first timestamp.
                    if (music.getStatus() == 0) {
                        music.setStatus(2);
                        music.setStateTime(System.currentTimeMillis());
                        DatabaseManager.getInstance().updateMusic(music);
                    }
                }
            }
        }, new Operation.CompletionListener() {
            @Override
            public void onComplete(List<DataItem<? extends MediaData>> dataList, int successCount) {
                hideWaiting();
                // With zero successes no playlist notice goes out and the list is not reloaded,
                // but the waiting dialog above is still dismissed.
                if (successCount > 0) {
                    if (Logger.DEBUG) {
                        Log.e("ActivityDeletedMusic", "onResult:" + successCount);
                    }
                    AudioController.getInstance().notifyPlaylistChanged();
                }
            }
        });
    }

    /**
     * Closes the waiting dialog through DialogHelper.dismissAll; onDestroy also calls it so that
     * no dialog outlives the activity.
     */
    private void hideWaiting() {
        DialogHelper.dismissAll();
    }

    /**
     * Starts the screen with no extras, because all of its content comes from the database query.
     */
    public static void start(Context c) {
        Intent intent = new Intent(c, ActivityDeletedMusic.class);
        c.startActivity(intent);
    }

    /**
     * Status 1 is set on the in-memory objects on the UI thread before the background write, and
     * hideMusics then persists the list. The caller passes a fresh list copied from the selection.
     */
    private void restoreMusics(final List<Music> musics) {
        showWaiting();
        for (Music music : musics) {
            music.setStatus(1);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().hideMusics(musics);
                // Dialogs, toasts and views may only be touched on the main thread, so the
                // finishing steps are posted back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaiting();
                        ToastUtils.show(ActivityDeletedMusic.this, R.string.succeed);
                        AudioController.getInstance().notifyPlaylistChanged();
                        // Clears only the selection; the rows themselves are reloaded by the
                        // playlist notice sent just above.
                        resetSelection();
                    }
                });
            }
        });
    }

    /**
     * Deletion starts only from the positive button; cancelling just closes the dialog and leaves
     * the selection as it is.
     */
    private void showDeleteConfirm(final ArrayList<Music> musics) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.delete_musics);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the confirmation before deleteMusics opens the waiting dialog.
                DialogHelper.dismissAll();
                deleteMusics(musics);
            }
        };
        DialogUtils.show(this, builder);
    }

    private void showWaiting() {
        ProgressHelper.show(this, getString(R.string.common_waiting));
    }

    @Override
    protected boolean initData(Bundle bundle) {
        // The set is built here because initView passes it to the adapter and loadData(Object)
        // queries with it, so initData must run before either.
        musicSet = new MusicSet(-15);
        return super.initData(bundle);
    }

    /**
     * Needs initView to have created both the select-all view and the adapter.
     */
    public void resetSelection() {
        selectAllView.setSelected(false);
        adapter.clearSelected();
    }

    @Override
    public void loadData() {
        loadDataAsync();
    }

    /**
     * Restored or deleted songs reach this screen as a playlist change, which reloads the bin.
     */
    @Override
    public void onMusicListChanged() {
        loadData();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, TaggedViewThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onCountChanged(int count) {
        // Select-all is checked only when the list has rows and all of them are selected: 3 of 3
        // checks it, 2 of 3 unchecks it, and 0 of 0 stays unchecked.
        selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
        // The singular string is used only for exactly one; 0 and 2 or more both use the plural
        // form.
        toolbar.setTitle(count == 1 ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Inflated with no parent and then added to the toolbar at the right edge, centred
        // vertically.
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams selectParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        selectParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        toolbar.addView(selectAllLayout, selectParams);

        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, false);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Switches between the recycler and the empty view that is inflated from the stub.
        emptyHelper = new EmptyController(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyHelper.setText2(getString(R.string.music_empty));


        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // Called last because onDataLoaded uses both the adapter and the empty helper created
        // above.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restore_deleted_music:
                // Both action buttons copy the selection into a new list, so later selection
                // changes do not alter the list being processed.
                List<Music> musics = new ArrayList<>(adapter.getSelected());
                if (musics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                restoreMusics(musics);
                break;
            case R.id.delete_source_file:
                ArrayList<Music> files = new ArrayList<>(adapter.getSelected());
                if (files.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                showDeleteConfirm(files);
                break;
            case R.id.main_info_selectall:
                // With no rows, select-all does nothing, so it cannot become checked when there is
                // nothing to select.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                // The view's state is flipped first and then handed to the adapter, so the view
                // and the adapter selection agree.
                v.setSelected(!v.isSelected());
                adapter.selectAll(v.isSelected());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Any open waiting or confirmation dialog is dismissed before the activity is destroyed,
        // so no dialog window is left attached to it.
        hideWaiting();
        super.onDestroy();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Handles the "selectAll" and "bottomButton" tags here; any other tag falls through to the
        // base theming.
        if ("selectAll".equals(tag)) {
            int[] colors;
            if (theme.getThemeColor() == theme.getThemeColor()) {
                colors = new int[]{theme.getAccentDarkColor(), theme.getThemeColor()};
            } else {
                colors = new int[]{theme.getAccentDarkColor(), theme.getThemeColor()};
            }
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(colors[0], colors[1]));
            return true;
        }
        if ("bottomButton".equals(tag)) {
            if (view instanceof TextView) {
                // A bottom button gets an outlined background with a 4 dp corner radius and a 1.5
                // dp stroke. A non-TextView with this tag still returns true, so base theming is
                // skipped for it.
                int r = DensityUtils.dp2px(view.getContext(), 4.0F);
                int strokeWidth = DensityUtils.dp2px(view.getContext(), 1.5f);
                ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(r, strokeWidth, theme.getThemeColor(), theme.getPressedColor()));
                ((TextView) view).setTextColor(theme.getTextColor());
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected Object loadData(Object arg) {
        // The result is returned untyped and cast back to List<Music> in onDataLoaded.
        return DatabaseManager.getInstance().getMusics(musicSet);
    }

    @Override
    protected void onDataLoaded(Object arg, Object data) {
        adapter.setMusics((List<Music>) data);
        // Checks the adapter's count after setMusics, so an empty result shows the empty view
        // instead of the list.
        if (adapter.getItemCount() == 0) {
            emptyHelper.show();
        } else {
            emptyHelper.showList();
        }
    }

}
