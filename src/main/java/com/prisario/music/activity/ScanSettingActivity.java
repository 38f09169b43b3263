/*
 * Lets the user browse storage folders one level at a time, tick the folders to scan, and return
 * the ticked paths to the caller. Paths arrive in the "selectPaths" extra, are held in
 * selectedPaths, are toggled by each row's SelectBox, and are sent back when the start button is
 * tapped. A LyricBrowserManager tracks the current folder. Tapping a directory row enters it and
 * saves the list's scroll position for that level, and Back climbs a level and restores that
 * position before it closes the screen. Row song counts come from music sets loaded off the main
 * thread, and a storage change rebuilds the browser.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.base.music.model.browser.LyricBrowserManager;
import app.lib.music.model.file.DirectoryFilter;
import app.theme.TaggedViewThemeApplier;
import app.music.util.MusicSetUtil;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.view.SelectBox;
import com.lb.library.CollectionUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtils;
import com.lb.library.ViewUtils;
import com.lb.library.storage.StorageHelper;
import com.lb.library.storage.StorageListener;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens to StorageHelper from initView until onDestroy, so storage mounts and removals rebuild
 * the folder list while the screen is open.
 */
public class ScanSettingActivity extends BaseActivity implements StorageListener {
    private Toolbar toolbar;
    private FileAdapter adapter;
    private LyricBrowserManager folderBrowser;
    private RecyclerView recyclerView;
    /**
     * Filled only by loadData and read by countTracks; until the load finishes, every row shows a
     * count of zero.
     */
    private final List<MusicSet> musicSets = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Saved under the tapped folder's type minus one and read under the type of the folder reached
     * by going back, so the two keys meet when each level's type is one more than its parent's.
     * For example, tapping a type-2 folder stores the position under key 1.
     */
    private SparseArray<ScrollPosition> scrollStates = new SparseArray<>();
    /**
     * Insertion order is kept and duplicates are dropped, so the returned list follows the order
     * in which folders were ticked.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();

    /**
     * Where a level's list was scrolled to: its first visible row and that row's top.
     */
    private static final class ScrollPosition {
        int position;
        int offset;
    }

    /**
     * The preselected paths go in the same "selectPaths" extra that initData reads and the start
     * button writes back; i is the request code the caller gets in its result.
     */
    public static void start(Activity activity, ArrayList<String> arrayList, int i) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", arrayList);
        activity.startActivityForResult(intent, i);
    }

    /**
     * Shows the browser's current folder list; setFiles swaps the whole list and redraws every
     * row.
     */
    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<LyricFile> files;

        FileAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        public void setFiles(List<LyricFile> list) {
            this.files = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(this.files);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The theme is applied on each bind, so a recycled row takes the current theme colors.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((FileViewHolder) holder).bind(this.files.get(i));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FileViewHolder(this.inflater.inflate(R.layout.activity_scan_setting_list_item, viewGroup, false));
        }
    }

    /**
     * One folder row: the icon, name and track count come from bind, and the checkbox mirrors and
     * edits selectedPaths.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private LyricFile file;
        private SelectBox checkBox;
        private ImageView imageView;
        private TextView titleView;
        private TextView extraView;

        FileViewHolder(View view) {
            super(view);
            checkBox = (SelectBox) view.findViewById(R.id.scan_setting_item_checkbox);
            imageView = (ImageView) view.findViewById(R.id.scan_setting_item_image);
            titleView = (TextView) view.findViewById(R.id.scan_setting_item_title);
            extraView = (TextView) view.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Sums the counts of every music set whose name is path or lies under it. For example, path
         * "/sdcard/Music" with sets "/sdcard/Music/A" (3) and "/sdcard/Music/B" (2) gives 5. Null
         * names are skipped, and the total is 0 until loadData fills musicSets.
         */
        private int countTracks(String path) {
            Iterator it = ScanSettingActivity.this.musicSets.iterator();
            int total = 0;
            // The trailing slash stops a sibling with a longer name from matching, so
            // "/sdcard/Music2" is not counted under "/sdcard/Music".
            String prefix = path.endsWith("/") ? path : path + "/";
            while (it.hasNext()) {
                MusicSet set = (MusicSet) it.next();
                if (set.getName() != null && (set.getName().equals(path) || set.getName().startsWith(prefix))) {
                    total += set.getMusicCount();
                }
            }
            return total;
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
            // Only changes flagged as coming from the user edit selectedPaths; other changes leave
            // it as it is.
            if (fromUser) {
                Set set = ScanSettingActivity.this.selectedPaths;
                String path = file.getPath();
                if (selected) {
                    set.add(path);
                } else {
                    set.remove(path);
                }
            }
        }

        public void bind(LyricFile lyricFile) {
            file = lyricFile;
            ImageView target;
            int drawable;
            // Type 1 rows get a storage icon, SD card or internal, and every other type gets the
            // folder icon.
            if (lyricFile.getType() == 1) {
                if (lyricFile.isSdCard()) {
                    target = imageView;
                    drawable = R.drawable.vector_sd_card;
                } else {
                    target = imageView;
                    drawable = R.drawable.vector_internal_storage;
                }
            } else {
                target = imageView;
                drawable = MusicIcons.getFolderIcon();
            }
            ImageLoader.loadResource(target, drawable);
            // The tick state is read from selectedPaths on each bind, so a recycled row shows its
            // own path's state.
            checkBox.setSelected(ScanSettingActivity.this.selectedPaths.contains(lyricFile.getPath()));
            titleView.setText(lyricFile.getName());
            // The count is recomputed on every bind by scanning all of musicSets.
            extraView.setText(MusicSetUtil.formatSongCount(countTracks(lyricFile.getPath())));
        }

        @Override
        public void onClick(View view) {
            // Acts only when the row is a directory and the browser agrees to enter it; a plain
            // file or a refused entry does nothing.
            if (file.isDirectory() && folderBrowser.enterFolder(file, true)) {
                if (Logger.DEBUG) {
                    Log.i("ActivityBrowser", "forward depth : " + file.getType());
                }
                // The position and the top of the first visible row are captured before
                // refreshTitle swaps the list; taken after the swap, they would describe the new
                // level.
                ScrollPosition offset = new ScrollPosition();
                offset.position = ScanSettingActivity.this.layoutManager.findFirstVisibleItemPosition();
                View childAt = ScanSettingActivity.this.layoutManager.getChildAt(0);
                offset.offset = childAt != null ? childAt.getTop() : 0;
                ScanSettingActivity.this.scrollStates.put(file.getType() - 1, offset);
                ScanSettingActivity.this.refreshTitle();
            }
        }
    }

    /**
     * Level type 0 gets the generic title and no subtitle, and deeper levels show the folder name
     * with its path. The adapter then takes the browser's current list, so every navigation step
     * must end here.
     */
    private void refreshTitle() {
        LyricFile current = folderBrowser.getCurrentFile();
        if (current.getType() == 0) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(current.getName());
            toolbar.setSubtitle(current.getPath());
        }
        adapter.setFiles(folderBrowser.getLyricFiles());
    }

    /**
     * Reads the sets for id -6 on BackgroundExecutor and swaps them in on the UI thread. A null
     * result keeps the previous list, and the full notify redraws rows so their counts update.
     */
    @Override
    public void loadData() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList sets = DatabaseManager.getInstance().getMusicSets(-6);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sets != null) {
                            musicSets.clear();
                            musicSets.addAll(sets);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStorageChanged() {
        // The browser is built again (its storage volumes are read when it is made) before
        // refreshTitle, so the adapter receives the new file list.
        folderBrowser = new LyricBrowserManager(getApplicationContext(), new DirectoryFilter());
        refreshTitle();
    }

    @Override
    public void applyTheme(Theme theme) {
        // The toolbar check covers a theme applied before initView has set the field.
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, TaggedViewThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The browser and adapter must both exist before refreshTitle, which reads both. The
        // listener is registered last and removed in onDestroy.
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanSettingActivity.this.onBackPressed();
            }
        });
        folderBrowser = new LyricBrowserManager(getApplicationContext(), new DirectoryFilter());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // 1 is LinearLayoutManager.VERTICAL, giving a top-to-bottom list.
        layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // -1 is Activity.RESULT_OK; the result carries the selected paths as a new list in
                // tick order.
                intent.putExtra("selectPaths", new ArrayList(selectedPaths));
                setResult(-1, intent);
                finish();
            }
        });
        refreshTitle();
        loadData();
        StorageHelper.addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected boolean initData(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("selectPaths");
            if (stringArrayListExtra != null) {
                selectedPaths.addAll(stringArrayListExtra);
            }
        }
        return super.initData(bundle);
    }

    @Override
    public void onBackPressed() {
        // When goBack moves up a level, the list is refreshed first and the saved position is
        // applied to the new list. The entry is deleted so a later visit to that level starts at
        // the top. At the top level, the activity closes normally.
        if (folderBrowser.goBack(folderBrowser.getCurrentFile())) {
            refreshTitle();
            int depth = folderBrowser.getCurrentFile().getType();
            if (Logger.DEBUG) {
                Log.i("ActivityBrowser", "back depth : " + depth);
            }
            ScrollPosition scrollPosition = this.scrollStates.get(depth, null);
            this.scrollStates.delete(depth);
            if (scrollPosition != null) {
                layoutManager.scrollToPositionWithOffset(scrollPosition.position, scrollPosition.offset);
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        StorageHelper.removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        if (!"scanButton".equals(obj)) {
            return super.applyTheme(theme, obj, view);
        }
        ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(DensityUtils.dp2px(view.getContext(), 4.0f), DensityUtils.dp2px(view.getContext(), 1.5f), theme.getThemeColor(), theme.getThemeColor()));
        ((TextView) view).setTextColor(theme.getTextColor());
        return true;
    }
}
