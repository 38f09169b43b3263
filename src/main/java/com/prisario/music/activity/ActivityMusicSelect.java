/*
 * Lets the user pick songs to add to the MusicSet passed in the starting intent. loadData reads,
 * on a background executor, every song of the source chosen in the spinner plus the songs already
 * in the target set, then hands both to the UI thread. MusicAdapter filters that list by the
 * search keyword, and rows, the select-all button and the toolbar title all read and change one
 * shared selection set. Songs already in the set are shown checked and can't be toggled. Saving
 * writes the selection on a worker thread and closes the screen. The selection survives recreation
 * through DataHolder.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ui.EmptyController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.MusicUtil;
import com.prisario.music.model.player.module.QualityLogoSetting;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.LetterIndexHelper;
import com.prisario.video.view.index.VideoRecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.CollectionUtils;
import com.lb.library.ColorUtils;
import com.lb.library.DataHolder;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.EditTextUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.StringUtils;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.progress.ProgressHelper;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.theme.TaggedViewThemeApplier;
import app.menu.SongSortDialog;
import app.music.util.MusicSetUtil;
import app.music.util.MusicUtils;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private MusicAdapter adapter;
    private EmptyController emptyViewController;
    private LetterIndexHelper indexController;
    /**
     * Target set read from the intent in initData; both the existing-song query and the save use
     * it.
     */
    private MusicSet musicSet;
    private MusicRecyclerView recyclerView;
    private EditText searchEdit;
    private ImageView searchClearView;
    private ImageView selectAllView;
    private CustomSpinner spinner;
    private Toolbar toolbar;
    /**
     * LinkedHashSet drops a song tapped twice and keeps tap order, so the list handed to the
     * database on save follows the order songs were picked.
     */
    private final LinkedHashSet<Music> selectedMusics = new LinkedHashSet<>();
    // Songs that are already in the target set
    private final ArrayList<Music> existingMusics = new ArrayList<>();

    /**
     * Called when a save finishes and from onDestroy, so no dialog outlives the activity.
     */
    private void dismissLoading() {
        DialogHelper.dismissAll();
    }

    /**
     * True only if something is selected and every visible song is selected or already in the set.
     * Example: visible A, B, C with C existing and selection {A, B} gives true; an empty selection
     * gives false even when every visible song already exists.
     */
    private boolean isAllSelected() {
        List<Music> list = this.adapter.visibleMusics;
        if (this.selectedMusics.isEmpty() || list.isEmpty()) {
            return false;
        }
        for (Music music : list) {
            if (!this.selectedMusics.contains(music) && !this.existingMusics.contains(music)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The set goes in under KEY_MUSIC_SET, the key initData reads back with getParcelableExtra.
     */
    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    private void showLoading() {
        ProgressHelper.show(this, getString(R.string.common_loading));
    }

    /**
     * Handles three view tags and returns true for them so the base class does not style those
     * views again; any other tag is passed to super.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int normalColor;
            int selectedColor;
            if (theme.getThemeColor() == theme.getThemeColor()) {
                normalColor = theme.getSecondaryTextColor();
                selectedColor = theme.getTextColor();
            } else {
                normalColor = theme.getSecondaryTextColor();
                selectedColor = theme.getThemeColor();
            }
            // The tint list holds a normal and a selected colour, so the select-all icon recolours
            // on its own when updateTitle or onClick changes its selected state.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(normalColor, selectedColor));
            return true;
        } else if ("editTextBackground".equals(tag)) {
            // Rounded background with an 8dp radius converted to pixels; the fill colour depends
            // on whether the theme is light.
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(DensityUtils.dp2px(view.getContext(), 8.0f), theme.isLightTheme() ? 335544320 : 352321535));
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                textView.setHintTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else {
            return super.applyTheme(theme, tag, view);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    public void loadData() {
        // Spinner position 0 loads with id -1 and any other position with -2; filter builds its
        // index set from the same rule.
        final int type = this.spinner.getSelection() == 0 ? -1 : -2;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final LoadResult loadResult = new LoadResult();
                // Both queries run on the background thread; only the results reach the UI thread.
                loadResult.allMusics = DatabaseManager.getInstance().getMusicsInSet(type);
                loadResult.existingMusics = DatabaseManager.getInstance().getMusics(ActivityMusicSelect.this.musicSet);
                ActivityMusicSelect.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed while the queries ran, and its views must
                        // not be touched then.
                        if (ActivityMusicSelect.this.isDestroyed()) {
                            return;
                        }
                        // existingMusics is replaced before setData, because setData runs filter,
                        // which calls updateTitle, and both isAllSelected and row binding read
                        // this list.
                        ActivityMusicSelect.this.existingMusics.clear();
                        ActivityMusicSelect.this.existingMusics.addAll(loadResult.existingMusics);
                        ActivityMusicSelect.this.adapter.setData(loadResult.allMusics);
                    }
                });
            }
        });
    }

    private void saveMusics() {
        // The selection is copied before the thread starts, so taps made while saving don't change
        // what is written.
        final List<Music> musics = new ArrayList<>(this.selectedMusics);
        showLoading();
        new Thread() {
            @Override
            public void run() {
                // With nothing selected, no database write or notification happens, but the
                // loading dialog is still closed and the screen is left.
                if (!musics.isEmpty()) {
                    DatabaseManager.getInstance().addMusicsToSet(musics, ActivityMusicSelect.this.musicSet);
                    // Only for the set whose id is 1 (favourites), each saved song is marked
                    // favourite and the controller is told which songs changed.
                    if (ActivityMusicSelect.this.musicSet.getId() == 1) {
                        for (Music music : musics) {
                            music.setFavorite(true);
                        }
                        AudioController.getInstance().updateMusicList(musics);
                    }
                    // Runs for every non-empty save, whether or not the set is the favourites one.
                    AudioController.getInstance().notifyPlaylistChanged();
                }
                // Closing the dialog and leaving the screen must happen on the UI thread.
                ActivityMusicSelect.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityMusicSelect.this.dismissLoading();
                        ActivityMusicSelect.this.onBackPressed();
                    }
                });
            }
        }.start();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        this.emptyViewController.setTheme(theme);
        // A full rebind is needed because bind applies the current theme to each row.
        this.adapter.notifyDataSetChanged();
        ThemeManager.getInstance().applyTheme(this.recyclerView, TaggedViewThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The keyword is lowercased to match filter, which lowercases titles and artists; an empty
        // keyword becomes "", and every title or artist that is not null contains "".
        String keyword = StringUtils.isEmpty(editable) ? "" : editable.toString().toLowerCase();
        this.adapter.filter(keyword);
        // The clear button is shown only while there is text to clear.
        ViewUtils.setGone(this.searchClearView, TextUtils.isEmpty(editable));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setTitle(R.string.add_songs);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                ActivityMusicSelect.this.onBackPressed();
            }
        });
        this.toolbar.inflateMenu(R.menu.menu_activity_music_select);
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.menu_save) {
                    ActivityMusicSelect.this.saveMusics();
                    return true;
                } else if (itemId == R.id.menu_sort) {
                    // The sort dialog is built on a new tracks set; onItemClick keeps this item
                    // visible only while the spinner is on position 0.
                    new SongSortDialog(ActivityMusicSelect.this, MusicSetUtil.newTracksSet(ActivityMusicSelect.this), false).show(ActivityMusicSelect.this.toolbar);
                    return true;
                } else {
                    // Any other menu item is also reported as handled.
                    return true;
                }
            }
        });
        this.recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        // Vertical list, not reversed (1 is the vertical orientation constant).
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.adapter = new MusicAdapter(getLayoutInflater());
        this.recyclerView.setAdapter(this.adapter);
        // Must exist before loadData, because filter shows or hides it after every load.
        this.emptyViewController = new EmptyController(this.recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        this.selectAllView = (ImageView) view.findViewById(R.id.main_info_selectall);
        this.selectAllView.setOnClickListener(this);
        // A saved state means the activity was recreated; the selection stored by
        // onSaveInstanceState is restored before loadData so the first bind shows it.
        if (bundle != null) {
            this.selectedMusics.clear();
            // Reads back the selection that onSaveInstanceState stored under the same key.
            Collection saved = (Collection) DataHolder.get("KEY_SELECT_MUSIC", true);
            if (saved != null) {
                this.selectedMusics.addAll(saved);
            }
        }
        this.searchClearView = (ImageView) findViewById(R.id.search_edit_clear);
        this.searchClearView.setOnClickListener(this);
        this.searchEdit = (EditText) view.findViewById(R.id.search_edit_text);
        // The search text is limited to 120 characters.
        EditTextUtils.setMaxLength(this.searchEdit, 120);
        this.searchEdit.addTextChangedListener(this);
        this.spinner = (CustomSpinner) view.findViewById(R.id.main_info_spinner);
        this.spinner.setEntriesResourceId(R.array.search_set_array);
        this.spinner.setOnItemClickListener(this);
        this.indexController = new LetterIndexHelper(this.recyclerView, (VideoRecyclerIndexBar) view.findViewById(R.id.recyclerview_index));
        // Runs last: loadData reads the spinner at once, and the filter it triggers uses the
        // adapter, emptyViewController, spinner and indexController, so all of them must be set up
        // first.
        loadData();
    }

    @Override
    protected boolean initData(Bundle bundle) {
        if (getIntent() != null) {
            // The set comes from the extra written by start.
            this.musicSet = (MusicSet) getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        return this.musicSet == null || super.initData(bundle);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_edit_clear) {
            // Clearing the text goes through afterTextChanged, which resets the filter and hides
            // this button.
            this.searchEdit.setText("");
        } else if (id == R.id.main_info_selectall) {
            // The button's own selected state decides whether this click selects or clears.
            view.setSelected(!view.isSelected());
            if (view.isSelected()) {
                this.selectedMusics.addAll(this.adapter.visibleMusics);
                // Selecting all adds every visible song, then removes songs already in the set, so
                // existing songs never enter the selection.
                this.selectedMusics.removeAll(this.existingMusics);
            } else {
                // Only visible songs are cleared. Example: filter shows A and B, selection is {C};
                // select all gives {C, A, B}, and tapping again gives {C}.
                this.selectedMusics.removeAll(this.adapter.visibleMusics);
            }
            this.adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        LetterIndexHelper letterIndexHelper = this.indexController;
        // The helper is null-checked because onDestroy can run before it has been created.
        if (letterIndexHelper != null) {
            letterIndexHelper.hideToast();
        }
        super.onDestroy();
    }

    /**
     * Called when the spinner choice changes; the keyword and selection are kept, and the list
     * reloads from the new source.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MenuItem findItem = this.toolbar.getMenu().findItem(R.id.menu_sort);
        if (findItem != null) {
            findItem.setVisible(position == 0);
        }
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The selection goes into DataHolder under KEY_SELECT_MUSIC rather than into the bundle,
        // and initView restores it when a saved bundle exists.
        DataHolder.put("KEY_SELECT_MUSIC", this.selectedMusics);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void updateTitle() {
        // Also syncs the select-all icon, so every path that changes the selection or the visible
        // list calls this.
        this.selectAllView.setSelected(isAllSelected());
        int size = this.selectedMusics.size();
        // The singular string is used only for a count of exactly 1; 0 and 3 both use
        // select_musics.
        this.toolbar.setTitle(size == 1 ? getString(R.string.select_music, new Object[]{Integer.valueOf(size)}) : getString(R.string.select_musics, new Object[]{Integer.valueOf(size)}));
        ToolbarUtils.autoSizeTitle(this.toolbar);
    }

    /**
     * Carries both query results from the background thread to the UI thread in one object.
     */
    private class LoadResult {
        List<Music> allMusics;
        List<Music> existingMusics;
    }

    /**
     * sourceMusics holds the last loaded list and visibleMusics the filtered view of it, which the
     * activity reads directly for select-all. keyword is kept so setData reapplies the current
     * search after a reload.
     */
    private class MusicAdapter extends RecyclerView.Adapter<MusicViewHolder> {
        private LayoutInflater inflater;
        private String keyword = "";
        private List<Music> sourceMusics;
        private final List<Music> visibleMusics;

        public MusicAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
            this.visibleMusics = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(MusicViewHolder musicViewHolder, int position) {
            Music music = this.visibleMusics.get(position);
            musicViewHolder.bind(music, position);
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MusicViewHolder(this.inflater.inflate(R.layout.activity_music_select_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(this.visibleMusics);
        }

        public void setData(List<Music> list) {
            this.sourceMusics = list;
            filter(this.keyword);
        }

        /**
         * A song is kept if its lowercased title or artist contains the keyword; a null title or
         * artist just fails that test. Example: keyword "ab" matches title "Abc". Before the first
         * load sourceMusics is null, so the list stays empty and the empty view shows.
         */
        public void filter(String str) {
            this.keyword = str;
            this.visibleMusics.clear();
            if (this.sourceMusics != null) {
                for (Music music : this.sourceMusics) {
                    if ((music.getTitle() != null && music.getTitle().toLowerCase().contains(str)) || (music.getArtist() != null && music.getArtist().toLowerCase().contains(str))) {
                        this.visibleMusics.add(music);
                    }
                }
            }
            notifyDataSetChanged();
            // Called after every filter because the visible list decides whether select-all counts
            // as fully selected.
            ActivityMusicSelect.this.updateTitle();
            if (getItemCount() == 0) {
                ActivityMusicSelect.this.emptyViewController.show();
            } else {
                ActivityMusicSelect.this.emptyViewController.showList();
            }
            MusicSet musicSet = ActivityMusicSelect.this.spinner.getSelection() == 0 ? new MusicSet(-1) : new MusicSet(-2);
            // The index bar is rebuilt from the filtered list so its letters match what is shown.
            ActivityMusicSelect.this.indexController.setMusicList(musicSet, this.visibleMusics);
        }
    }

    /**
     * The row's menu button acts as its check mark; clicking either the row or the button toggles
     * the song.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView coverImage;
        ImageView menuButton;
        Music music;
        ImageView qualityFlag;
        TextView titleView;
        TextView artistView;

        MusicViewHolder(View view) {
            super(view);
            this.coverImage = (ImageView) view.findViewById(R.id.music_item_image);
            this.menuButton = (ImageView) view.findViewById(R.id.music_item_menu);
            this.titleView = (TextView) view.findViewById(R.id.music_item_title);
            this.artistView = (TextView) view.findViewById(R.id.music_item_artist);
            this.qualityFlag = (ImageView) view.findViewById(R.id.music_item_quality_flag);
            this.itemView.setOnClickListener(this);
            this.menuButton.setOnClickListener(this);
        }

        public void bind(Music music, int position) {
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            ImageLoader.loadMusicItemImage(this.coverImage, music, MusicIcons.getTypeIcon(-1));
            // The current keyword is passed in so matching text in the title and artist is drawn
            // in the theme colour.
            this.titleView.setText(MusicUtils.highlightText(music.getTitle(), ActivityMusicSelect.this.adapter.keyword, theme.getThemeColor()));
            this.artistView.setText(MusicUtils.highlightText(music.getArtist(), ActivityMusicSelect.this.adapter.keyword, theme.getThemeColor()));
            // The value is used as a drawable resource id, and 0 means there is no quality icon.
            int qualityIcon = MusicUtil.getDefaultPosition(music);
            boolean showQuality = true;
            if (!QualityLogoSetting.isShowQualityLogo() || qualityIcon == 0) {
                showQuality = false;
            }
            ViewUtils.setGone(this.qualityFlag, !showQuality);
            if (showQuality) {
                this.qualityFlag.setImageResource(qualityIcon);
            }
            // Kept so onClick knows which song this recycled holder currently shows.
            this.music = music;
            // Songs already in the set are shown checked but cannot be toggled
            if (ActivityMusicSelect.this.existingMusics.contains(music)) {
                this.itemView.setEnabled(false);
                this.menuButton.setSelected(true);
                this.menuButton.setAlpha(0.2f);
            } else {
                this.itemView.setEnabled(true);
                this.menuButton.setSelected(ActivityMusicSelect.this.selectedMusics.contains(music));
                this.menuButton.setAlpha(1.0f);
            }
            // Applies the theme to the row's tagged views on every bind, so recycled rows follow
            // theme changes.
            ThemeManager.getInstance().applyTheme(this.itemView, theme, null);
        }

        @Override
        public void onClick(View view) {
            // Disabling itemView does not stop the menu button's own listener, so this check is
            // what keeps existing songs from being toggled.
            if (!this.itemView.isEnabled()) {
                return;
            }
            // The button's new selected state decides whether the song is added to or removed from
            // the selection, so the two stay in step.
            this.menuButton.setSelected(!this.menuButton.isSelected());
            if (this.menuButton.isSelected()) {
                ActivityMusicSelect.this.selectedMusics.add(this.music);
            } else {
                ActivityMusicSelect.this.selectedMusics.remove(this.music);
            }
            // Refreshes the count in the title and the select-all icon after each toggle.
            ActivityMusicSelect.this.updateTitle();
        }
    }
}
