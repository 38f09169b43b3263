/*
 * Lets the user pick a lyric file for the song passed in the launching intent. A spinner chooses
 * whether a background load finds lyrics matching that song or all lyric files, and the result
 * comes back on the UI thread into an adapter. The adapter keeps both the loaded list and a
 * name-filtered copy driven by the search box, and each filter pass also updates the empty view
 * and the letter index bar. Tapping a row closes the screen and hands that file's path to
 * LrcManager for the song; a long press opens an options dialog for the file.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ui.EmptyController;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.LetterIndexHelper;
import com.prisario.video.view.index.VideoRecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.EditTextUtils;
import com.lb.library.IntentUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.StringUtils;
import com.lb.library.ViewUtils;
import com.lb.library.progress.ProgressHelper;
import com.lb.library.dialog.DialogHelper;

import app.dialog.LyricOptionsDialog;
import app.database2.BackgroundExecutor;
import com.prisario.music.model.lrc.LrcManager;
import com.prisario.music.model.lrc.LyricSearcher;
import app.theme.TaggedViewThemeApplier;
import app.music.util.MusicUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityLyricList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private LyricAdapter lyricAdapter;
    private Music currentMusic;
    private EmptyController emptyViewController;
    private ImageView searchClearButton;
    private EditText searchEdit;
    private LetterIndexHelper indexBarController;
    private CustomSpinner spinner;
    private MusicRecyclerView recyclerView;
    /**
     * Counter that each loadData call raises; a load's result is applied only if its captured
     * value still equals this field.
     */
    private int loadGeneration;

    private void dismissProgress() {
        DialogHelper.dismissAll();
    }

    /**
     * The song travels as a parcelable extra under "KEY_MUSIC", which initData reads back, so the
     * two keys must stay equal.
     */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", music);
        IntentUtils.startActivity(context, intent);
    }

    private void showProgress() {
        ProgressHelper.show(this, getString(R.string.common_waiting));
    }

    // Replaces the music's lyric path when it matches the given one, then reloads the list
    public void updateLyric(String path, String content) {
        if (currentMusic.getLyricPath() != null && currentMusic.getLyricPath().equals(path)) {
            currentMusic.setLyricPath(content);
        }
        // The list is reloaded whether or not the path matched.
        loadData();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, TaggedViewThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Lower-casing the key matches filter, which lower-cases each name, so the search ignores
        // case; a null or empty editable gives "", and contains("") is true, so every file with a
        // name is shown.
        String key = StringUtils.isEmpty(editable) ? "" : editable.toString().toLowerCase();
        // The clear button shows only while there is search text.
        searchClearButton.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
        lyricAdapter.filter(key);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lyrics_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Any menu item opens the lyric file browser for the same song; the item is not
                // checked.
                ActivityLrcBrowser.start(ActivityLyricList.this, currentMusic);
                return true;
            }
        });
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        lyricAdapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(lyricAdapter);
        emptyViewController = new EmptyController(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyViewController.setText2(getString(R.string.no_lrc_1));
        searchEdit = view.findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        // The clear button is found by the material library's search-close id, and onClick tests
        // for that same id.
        searchClearButton = view.findViewById(com.google.android.material.R.id.search_close_btn);
        searchClearButton.setOnClickListener(this);
        spinner = view.findViewById(R.id.main_info_spinner);
        spinner.setEntriesResourceId(R.array.search_lyric_array);
        spinner.setOnItemClickListener(this);
        VideoRecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        indexBarController = new LetterIndexHelper(recyclerView, recyclerIndexBar);
        // This first load must come after the spinner, empty controller and index helper are set,
        // because loadData and filter use all three.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // With no Music in the intent, true is returned and super.initData is skipped; code below
        // such as updateLyric and the row click calls methods on currentMusic.
        if (getIntent()!= null) {
            currentMusic = (Music) getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (currentMusic == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Clearing the text fires afterTextChanged with an empty key, which shows every named file
        // and hides this button.
        if (view.getId() == com.google.android.material.R.id.search_close_btn) {
            searchEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the index bar's toast and closes any dialogs from DialogHelper before the activity
        // goes away.
        indexBarController.hideToast();
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Any spinner pick reloads; loadData reads the new selection from the spinner itself.
        loadData();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Handles two view tags here and passes every other tag to the base class.
        if ("editTextBackground".equals(tag)) {
            // Translucent black on light themes, translucent white otherwise
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(DensityUtils.dp2px(view.getContext(), 8.0f), theme.isLightTheme()
                    ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("editText".equals(tag)) {
            EditTextUtils.setColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void loadData() {
        // Selection and generation are read on the UI thread before the worker starts, so a later
        // spinner change or reload does not alter what this run loads or how its result is judged.
        // Example: loads 1 and 2 overlap and load 1 finishes last; its generation 1 no longer
        // equals loadGeneration 2, so it is ignored.
        final int selection = spinner.getSelection();
        final int generation = ++loadGeneration;
        showProgress();
        // The worker is given the application context, not the activity, for the all-lyrics
        // search.
        final Context appContext = getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // First spinner entry: lyrics matching the current music, otherwise all lyric files
                final List<LyricFile> lyrics = selection == 0 ? LyricSearcher.findLyricsForMusic(currentMusic)
                        : LyricSearcher.findAllLyrics(appContext);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after destruction are dropped. Loads are not
                        // cancelled, so when several overlap, only the most recently started one
                        // sets the list.
                        if (!ActivityLyricList.this.isDestroyed() && generation == loadGeneration) {
                            dismissProgress();
                            lyricAdapter.setLyrics(lyrics);
                        }
                    }
                });
            }
        });
    }

    private class LyricAdapter extends RecyclerView.Adapter<LyricViewHolder> {
        private List<LyricFile> lyrics;
        private String keyword = "";
        /**
         * Reused list that filter clears and refills; lyrics stays null until the first load
         * finishes, and filter treats null as empty.
         */
        private final List<LyricFile> filteredLyrics;

        private LayoutInflater inflater;
        private Theme theme;

        public LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            filteredLyrics = new ArrayList<>();
            // The theme is read once here; its theme color is what onBindViewHolder uses to
            // highlight the keyword.
            theme = ThemeManager.getInstance().getCurrentTheme();
        }

        @Override
        public void onBindViewHolder(LyricViewHolder viewHolder, int pos) {
            ThemeManager.getInstance().applyTheme(viewHolder.itemView);
            LyricFile lyricFile = filteredLyrics.get(pos);
            ImageLoader.loadDefaultDrawable(viewHolder.albumView,
                    MusicIcons.getFolderOrLrcIcon(false));
            // The matched keyword is highlighted in the file name with the theme color.
            viewHolder.titleView.setText(MusicUtils.highlightText(lyricFile.getName(),
                    keyword, theme.getThemeColor()));
            viewHolder.artistView.setText(lyricFile.getFolder());
            // The holder keeps the bound file so its click and long-click handlers act on the
            // row's current item.
            viewHolder.lyricFile = lyricFile;
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_lyric_list_item, parent, false);
            return new LyricViewHolder(view);
        }

        public void setLyrics(List<LyricFile> lyrics) {
            this.lyrics = lyrics;
            // Re-applying the stored keyword keeps an active search in force after a reload.
            filter(keyword);
        }

        // Keeps only lyric files whose lower-cased name contains the key
        public void filter(String key) {
            keyword = key;
            filteredLyrics.clear();
            if (lyrics != null) {
                for (LyricFile model : lyrics) {
                    // Files with a null name are dropped even when the key is empty. Example: key
                    // "lo" keeps "Hello.lrc", since "hello.lrc" contains "lo", and drops
                    // "Song.lrc".
                    if (model.getName() != null && model.getName().toLowerCase().contains(key)) {
                        filteredLyrics.add(model);
                    }
                }
            }
            notifyDataSetChanged();
            // The empty view shows when nothing matches, including before the first load finishes,
            // since lyrics is then null.
            if (getItemCount() == 0) {
                emptyViewController.show();
            } else {
                emptyViewController.showList();
            }
            // The index bar gets the same list instance the adapter displays.
            indexBarController.setLyricFiles(filteredLyrics);
        }


        @Override
        public int getItemCount() {
            return filteredLyrics != null ? filteredLyrics.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, so they are not stable across filtering.
            return position;
        }
    }

    /**
     * Row views plus the lyric file last bound to them.
     */
    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumView;
        TextView titleView;
        TextView artistView;
        LyricFile lyricFile;

        public LyricViewHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Closes the screen first, then assigns the chosen file's path as the song's lyric.
            AndroidUtil.end(ActivityLyricList.this);
            LrcManager.setLyric(currentMusic, lyricFile.getPath());
        }

        @Override
        public boolean onLongClick(View view) {
            // Long press opens the options dialog for this file without a fragment tag.
            LyricOptionsDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }
}
