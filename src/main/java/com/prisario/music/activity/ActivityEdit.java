/*
 * Batch-selection screen for the tracks of one music set. The set's tracks are loaded off the UI
 * thread through loadData and onDataLoaded and shown in a selectable list. The bottom-bar actions
 * (play, enqueue, add to playlist, favourite or remove, more or share) each work on a copy of the
 * current selection. The adapter owns the selection and reports counts back through
 * onCountChanged, which keeps the toolbar title and select-all icon in step. Set id 1 turns the
 * favourite button into remove and the more button into share.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ui.EmptyController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.QueueUtils;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.ColorUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.progress.ProgressHelper;

import app.adapter.CountListener;
import app.adapter.MusicEditAdapter;
import app.dialog.DialogFactory;
import app.music.dialog.action.ActionArgs;
import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.theme.TaggedViewThemeApplier;
import app.menu.MultiMusicMenu;
import app.music.util.MusicUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityEdit extends BaseActivity implements View.OnClickListener, CountListener {
    /**
     * Never null after initView: a missing extra is replaced by a set with id -1.
     */
    private MusicSet musicSet;
    /**
     * Optional track from the intent; it is preselected in initView and scrolled to on the first
     * load only.
     */
    private Music music;
    private MusicRecyclerView recyclerView;
    private EmptyController emptyView;
    private MusicEditAdapter adapter;
    private Toolbar toolbar;
    private ImageView selectAllImage;
    /**
     * True for set id 1, the same playlist id addToFavourite writes into, so the screen treats
     * that set as favourites.
     */
    private boolean isFavourite;
    /**
     * Cleared by the first onDataLoaded, so later reloads keep the user's scroll position instead
     * of jumping back to the passed track.
     */
    private boolean firstLoad = true;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        if (musicSet == null) {
            // Placeholder id -1 is not above zero, so the adapter's last constructor argument
            // below is false for it.
            musicSet = new MusicSet(-1);
        }
        isFavourite = musicSet.getId() == 1;
        music = getIntent().getParcelableExtra("music");
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Inflated with no parent, so the params built next decide its layout: full toolbar
        // height, pinned right and centred vertically.
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAll, params);
        selectAllImage = selectAll.findViewById(R.id.main_info_selectall);
        selectAllImage.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The last argument is true only for a set with a positive id, e.g. false for the -1
        // placeholder.
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, musicSet.getId() > 0);
        adapter.setListener(this);
        if (music != null) {
            // Selected before setAdapter so the first bind already shows the passed track as
            // checked.
            adapter.addSelected(music);
        }
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.no_music_enqueue));

        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_favourite).setOnClickListener(this);

        // The two buttons are relabelled here, and onClick branches on the same flag, so labels
        // and actions match.
        if (isFavourite) {
            ((ImageView) findViewById(R.id.main_info_favourite_image)).setImageResource(R.drawable.vector_editor_remove);
            ((TextView) findViewById(R.id.main_info_favourite_text)).setText(R.string.remove);
            ((ImageView) findViewById(R.id.main_info_more_image)).setImageResource(R.drawable.vector_editor_share);
            ((TextView) findViewById(R.id.main_info_more_text)).setText(R.string.share);
        }
        // Triggers the first load through loadDataAsync. onDataLoaded then fills the adapter and
        // picks the empty or list view.
        onMusicListChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one given to ActivityPlaylistSelect in onClick; on success the
        // selection is cleared.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        // A snapshot taken before any branch runs, so what is handed to dialogs, menus, the player
        // and the background task is a separate list from the adapter's own selection.
        List<Music> musics = new ArrayList<>(adapter.getSelected());
        // Branches that open a dialog, menu or another screen return and keep the selection; play
        // and enqueue break out and reach refresh, which clears it.
        switch (v.getId()) {
            case R.id.main_info_selectall: {
                // With no rows the toggle would turn on while nothing can be selected, so the tap
                // is ignored.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                // The icon's selected state doubles as the select-all flag passed to the adapter.
                v.setSelected(!v.isSelected());
                adapter.selectAll(v.isSelected());
                return;
            }
            case R.id.main_info_favourite: {
                if (musics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                // In favourites mode removal goes through an action dialog given the set and the
                // selection; otherwise the tracks are added in the background.
                if (isFavourite) {
                    ActionArgs args = new ActionArgs();
                    args.setMusicSet(musicSet);
                    args.setMusics(musics);
                    DialogFactory.createActionDialog(2, args).show(getSupportFragmentManager(), null);
                } else {
                    addToFavourite(musics);
                }
                return;
            }
            case R.id.main_info_more: {
                if (musics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                if (isFavourite) {
                    MusicUtils.shareMusicList(this, musics);
                } else {
                    new MultiMusicMenu(this, musicSet, musics).show(v);
                }
                return;
            }
            case R.id.main_info_add: {
                if (musics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                // Request code 1 is matched in onActivityResult, which clears the selection after
                // a successful add.
                ActivityPlaylistSelect.startForResult(this, musics, 1);
                return;
            }
            case R.id.main_info_play: {
                if (musics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                ToastUtils.show(this, this.getString(R.string.edit_play_tips, musics.size()));
                // Replaces the player queue with the selection, starting from index 0.
                AudioController.getInstance().setMusicQueueWithMode(musics, 0, 5);
                break;
            }
            case R.id.main_info_enqueue: {
                if (musics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                ToastUtils.show(this, QueueUtils.formatCount(this, R.string.enqueue_msg_count, musics.size()));
                // Appends the selection after the tracks already queued.
                AudioController.getInstance().appendMusics(musics);
                break;
            }
            default:
                return;
        }
        refresh();
    }

    /**
     * Writes to the database and updates the player on BackgroundExecutor while a progress dialog
     * shows, then hops back to the UI thread to report, hide the dialog and clear the selection.
     */
    private void addToFavourite(final List<Music> musics) {
        showProgress();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A true result gives the success toast; false gives the message that the list
                // already contains the music.
                final boolean added = DatabaseManager.getInstance().addMusicsToPlaylist(musics, 1);
                for (Music music : musics) {
                    // The in-memory flag is set whatever the database result, so tracks already in
                    // the playlist are marked too.
                    music.setFavorite(true);
                }
                // The player is told about the changed tracks and the playlist before the UI
                // callback is posted.
                AudioController.getInstance().updateMusicList(musics);
                AudioController.getInstance().notifyPlaylistChanged();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ActivityEdit.this, added ? R.string.succeed :
                                R.string.list_contains_music);
                        hideProgress();
                        refresh();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog if the activity ends while addToFavourite is still running.
        hideProgress();
        super.onDestroy();
    }

    public void refresh() {
        selectAllImage.setSelected(false);
        adapter.clearSelected();
    }

    @Override
    public void onMusicListChanged() {
        // Every change reloads the whole set from the database rather than patching the adapter.
        loadDataAsync();
    }

    @Override
    public boolean applyTheme(Theme themeItem, Object tag, View view) {
        // Tints the select-all icon with a two-state colour list, so the selected state set in
        // onClick and onCountChanged shows in its own colour.
        if ("selectAll".equals(tag)) {
            int color1;
            int color2;
            if (themeItem.getThemeColor() == themeItem.getThemeColor()) {
                color1 = themeItem.getAccentDarkColor();
                color2 = themeItem.getThemeColor();
            } else {
                color1 = themeItem.getThemeColor();
                color2 = themeItem.getThemeColor();
            }
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color1, color2));
            return true;
        }
        if ("bottomDivider".equals(tag)) {
            if (themeItem.isDark() && themeItem.isLightTheme()) {
                view.setBackgroundColor(0x1a000000);
            }
            return true;
        }
        if ("bottomMenuItem".equals(tag)) {
            // Transparent at rest, with the theme's pressed colour on touch.
            ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(Color.TRANSPARENT,
                    themeItem.getPressedColor()));
            return true;
        }
        if ("bottomMenuText".equals(tag)) {
            // Labels and icons carrying this tag get the same three-colour list, whichever view
            // type it is.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils
                        .createColorStateList(themeItem.getThemeColor(), themeItem.getThemeColor(),
                                themeItem.getAccentDarkColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtils.createColorStateList(themeItem.getThemeColor(), themeItem.getThemeColor(),
                                themeItem.getAccentDarkColor()));
            }
            return true;
        }
        return super.applyTheme(themeItem, tag, view);
    }

    @Override
    public void onCountChanged(int selectedCount) {
        // On only when every row is selected and there is at least one: 3 of 3 turns it on, 2 of 3
        // or 0 of 0 leaves it off.
        selectAllImage.setSelected(selectedCount > 0 && selectedCount == adapter.getItemCount());
        toolbar.setTitle(
                selectedCount == 1 ? getString(R.string.select_music, selectedCount) : getString(R.string.select_musics, selectedCount));
    }

    @Override
    public void onThemeChanged(Theme themeItem) {
        super.onThemeChanged(themeItem);
        // Re-applies the divider styling to the list after the base theme pass.
        ThemeManager.getInstance().applyTheme(
                recyclerView,
                TaggedViewThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    private void showProgress() {
        ProgressHelper.show(this, getString(R.string.common_waiting));
    }

    private void hideProgress() {
        DialogHelper.dismissAll();
    }

    @Override
    protected Object loadData(Object tag) {
        // Runs off the UI thread via loadDataAsync; the list it returns arrives in onDataLoaded.
        return DatabaseManager.getInstance().getMusics(musicSet);
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        List<Music> musics = (List<Music>) result;
        adapter.setMusics(musics);
        // Scroll to the music passed in only on the first load
        if (firstLoad) {
            firstLoad = false;
            if (music != null) {
                // indexOf gives -1 when the track is absent; index 0 is skipped because the list
                // already starts at the top.
                int index = musics.indexOf(music);
                if (index > 0) {
                    recyclerView.scrollToPosition(index);
                }
            }
        }
        // Checked after setMusics so the empty view matches the new data.
        if (adapter.getItemCount() == 0) {
            emptyView.show();
        } else {
            emptyView.showList();
        }
    }

    /**
     * Both extras may be null. initView handles a missing set and a missing track.
     */
    public static void start(Context context, MusicSet musicSet, Music music) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }
}
