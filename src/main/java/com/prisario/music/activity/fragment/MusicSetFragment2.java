/*
 * Shows the music sets for the set id passed in the arguments, as a list or a grid. Ids -5, -4 and
 * -8 get a header row with a shuffle action and a sort menu, and id -6 uses folder rows and can
 * end with a hidden-folders entry (-14). loadData(Object) builds a LoadResult that onDataLoaded
 * hands to the adapter, the empty state and the letter index. Data events and sort changes reload
 * it. Tapping a set stores the scroll position in DataHolder under keys that include setId, and
 * the position is restored after each load and on resume.
 */
package com.prisario.music.activity.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.AlbumSortMenu;
import app.menu.ArtistSortMenu;
import app.menu.GenreSortMenu;
import app.menu.MusicSetMenu;
import app.database2.DatabaseManager;
import app.lib.music.model.event.MusicDataChangedEvent;
import app.common.music.model.event.HiddenFoldersChangedEvent;
import app.music.util.AdHelper;
import app.music.util.ClickThrottle;
import app.music.util.MusicPreferences;
import app.music.util.MusicSetUtil;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityFolderMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.ui.EmptyController;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.FloatingActionView;
import com.prisario.music.view.recycle.BaseRecycleHolder;
import com.prisario.music.view.index.LetterIndexHelper;
import com.prisario.video.view.index.VideoRecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DataHolder;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewUtils;

import app.base.popup.ListPopupMenu;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.List;

public class MusicSetFragment2 extends BaseFragment2 {
    /**
     * Read from the arguments in onViewCreated, with -5 as the default; it picks the header,
     * icons, layouts and preference keys.
     */
    public int setId;
    private MusicSetAdapter adapter;
    private MusicRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EmptyController emptyState;
    private LetterIndexHelper indexHelper;
    /**
     * Created once and removed before any re-adding, so switching between list and grid never
     * stacks the spacing.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * The header row at position 0, shown only when hasShuffleHeader is true.
     */
    private class ShuffleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        View sortView;
        TextView countView;

        ShuffleViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.music_item_shuffle_name);
            countView = (TextView) view.findViewById(R.id.music_item_shuffle_count);
            sortView = view.findViewById(R.id.music_item_sort);
            sortView.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        /**
         * i is the number of sets, so 12 albums show "(12)". Ids without a header leave the name
         * and sort button untouched.
         */
        public void bind(int i) {
            int id = MusicSetFragment2.this.setId;
            if (id == -5) {
                nameView.setText(R.string.albums);
                sortView.setVisibility(View.VISIBLE);
            } else if (id == -4) {
                nameView.setText(R.string.artists);
                sortView.setVisibility(View.VISIBLE);
            } else if (id == -8) {
                nameView.setText(R.string.genres);
                sortView.setVisibility(View.VISIBLE);
            }
            countView.setText("(" + i + ")");
        }

        @Override
        public void onClick(View view) {
            // Each header id has its own sort menu; any other id returns without a menu.
            if (view.getId() == R.id.music_item_sort) {
                int id = MusicSetFragment2.this.setId;
                ListPopupMenu<BaseActivity> menu;
                if (id == -5) menu = new AlbumSortMenu((BaseActivity) MusicSetFragment2.this.activity);
                else if (id == -4) menu = new ArtistSortMenu((BaseActivity) MusicSetFragment2.this.activity);
                else if (id == -8) menu = new GenreSortMenu((BaseActivity) MusicSetFragment2.this.activity);
                else return;
                menu.show(view);
            } else {
                // A tap anywhere else on the header shuffles the track set built by
                // MusicSetUtil.newTracksSet.
                AudioController.getInstance().shufflePlay(MusicSetUtil.newTracksSet(MusicSetFragment2.this.activity), null);
            }
        }
    }

    // 创建实例
    public static MusicSetFragment2 newInstance(int setId) {
        // The id is stored in the arguments, which the fragment framework keeps across recreation,
        // rather than only in the field.
        MusicSetFragment2 fragment = new MusicSetFragment2();
        Bundle args = new Bundle();
        args.putInt("setId", setId);
        fragment.setArguments(args);
        return fragment;
    }

    // 恢复滚动位置
    private void restoreScrollPosition() {
        // Both stored values must be present; the position and pixel offset are then applied to
        // whichever list or grid manager is current.
        Object positionValue = DataHolder.get("FragmentAlbum_lastPosition" + setId, true);
        Object offsetValue = DataHolder.get("FragmentAlbum_lastOffset" + setId, true);
        if (positionValue != null && offsetValue != null) {
            int position = (Integer) positionValue;
            int offsetInt = (Integer) offsetValue;
            RecyclerView.LayoutManager lm = layoutManager;
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, offsetInt);
            } else {
                ((GridLayoutManager) lm).scrollToPositionWithOffset(position, offsetInt);
            }
        }
    }

    // 存储滚动位置
    private void saveScrollPosition() {
        // The first attached child gives the position and offset; with no attached child, nothing
        // is stored.
        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null) {
            int top = firstChild.getTop();
            int position = layoutManager.getPosition(firstChild);
            // A list at the very top stores nothing, which leaves any earlier stored position in
            // place. The keys include setId, so each set id keeps its own stored position.
            // Example: item 5 scrolled 40px up is stored as position 5, offset
            // -40.
            if (top != 0 || position != 0) {
                DataHolder.put("FragmentAlbum_lastOffset" + setId, top);
                DataHolder.put("FragmentAlbum_lastPosition" + setId, position);
            }
        }
    }

    // 获取布局资源ID
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album;
    }

    // 刷新数据
    @Override
    public void loadData() {
        reloadData();
    }

    // 输入参数：theme - 主题对象；描述：应用主题
    @Override
    public void applyTheme(Theme theme) {
        // Rebinding every row reapplies the theme through onBindViewHolder.
        super.applyTheme(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 输入参数：view - 视图；inflater - 布局填充器；savedInstanceState - 保存的实例状态；描述：初始化视图
    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // setId is read first because the adapter's layouts and updateLayoutManager depend on it.
        // The adapter must exist before updateLayoutManager, which calls setGridMode.
        Bundle args = getArguments();
        if (args != null) {
            setId = args.getInt("setId", -5);
        } else {
            setId = -5;
        }
        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        adapter = new MusicSetAdapter(inflater);
        // Stable ids here are the adapter positions returned by getItemId.
        adapter.setHasStableIds(true);
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        // When the list is empty, the button opens the library scan screen.
        emptyState = new EmptyController(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyState.setExtraTextVisible(true);
        emptyState.setButtonVisible(true);
        emptyState.setButtonText(activity.getString(R.string.rescan_library));
        emptyState.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.start(activity, ScanMusicActivity.class);
            }
        });
        indexHelper = new LetterIndexHelper(recyclerView, (VideoRecyclerIndexBar) view.findViewById(R.id.recyclerview_index));
        loadData();
        // Posted so the activity is told after the current UI pass, not from inside onViewCreated.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) activity).onFragmentReady();
            }
        });
    }

    // 输入参数：param - 加载参数；result - 加载结果；描述：数据加载完成
    @Override
    protected void onDataLoaded(Object param, Object result) {
        // The adapter check skips list updates when the view is not built. The scroll restore runs
        // after the data is set, so the stored position points into the new rows.
        LoadResult loadResult = (LoadResult) result;
        if (adapter != null) {
            adapter.setData(loadResult.sets);
            if (adapter.getItemCount() == 0) {
                emptyState.show();
            } else {
                emptyState.showList();
            }
            indexHelper.setMusicSets(setId, loadResult.sets);
        }
        restoreScrollPosition();
    }

    // 输入参数：controller - 定位视图控制器；locationView - 定位视图；描述：附加定位视图
    @Override
    public void attachLocationView(FloatingActionView controller, RecyclerLocationView locationView) {
        super.attachLocationView(controller, locationView);
        if (controller != null) {
            controller.bind(null, null);
        }
    }

    // 输入参数：newConfig - 新配置；描述：配置改变时处理
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a grid reacts, using 3 columns in landscape and 2 otherwise, the same rule as
        // updateLayoutManager.
        super.onConfigurationChanged(newConfig);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
            ((GridLayoutManager) lm).setSpanCount(spanCount);
        }
    }

    @Override
    public void onDestroyView() {
        // The index toast is hidden before the view goes away.
        indexHelper.hideToast();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a set's screen, opened after saveScrollPosition, restores that position.
        restoreScrollPosition();
    }

    // 输入参数：无；输出：boolean - 是否显示随机头部；描述：判断是否显示随机头部
    public boolean hasShuffleHeader() {
        // These are the ids whose header reads albums, artists or genres; only they get the
        // shuffle header row.
        return setId == -5 || setId == -4 || setId == -8;
    }

    // 输入参数：object - 输入对象；输出：LoadResult - 加载结果；描述：查询音乐集
    @Override
    protected LoadResult loadData(Object object) {
        // For -6, a hidden-folders entry with id -14 is appended when "show_hidden_folders" is on,
        // which is the default.
        LoadResult result = new LoadResult();
        result.sets = DatabaseManager.getInstance().getMusicSets(setId);
        if (setId == -6) {
            boolean showHiddenFolders = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
            if (showHiddenFolders) {
                MusicSet hiddenFolder = new MusicSet(-14);
                hiddenFolder.setName(activity.getString(R.string.hidden_folders));
                result.sets.add(hiddenFolder);
            }
        }
        DatabaseManager.getInstance().getMusicCount(-1);
        return result;
    }

    // 更新布局管理器
    public void updateLayoutManager() {
        if (recyclerView != null) {
            // Id -6 is always shown as a list. Other ids read their own stored mode, and 1 means
            // grid.
            int viewMode = (setId == -6) ? 0 : MusicPreferences.getInstance().getViewAs(setId);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            if (viewMode == 1) {
                int spacing = DensityUtils.dp2px(activity, 4.0f);
                if (itemDecoration == null) {
                    // Every grid item gets 4dp on all sides, except position 0, which keeps only
                    // its bottom spacing so it sits flush with the edges.
                    itemDecoration = new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            int position = parent.getChildAdapterPosition(view);
                            outRect.top = spacing;
                            outRect.left = spacing;
                            outRect.right = spacing;
                            outRect.bottom = spacing;
                            if (position == 0) {
                                outRect.top = 0;
                                outRect.left = 0;
                                outRect.right = 0;
                            }
                        }
                    };
                }
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.setPadding(0, 0, 0, 0);
                int spanCount = ScreenUtils.isLandscape(activity) ? 3 : 2;
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spanCount);
                if (hasShuffleHeader()) {
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // The header takes the full row; with 3 columns it spans 3 and each
                            // set spans 1.
                            return position == 0 ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
                }
                layoutManager = gridLayoutManager;
                adapter.setGridMode(true);
            } else {
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    // 输入参数：newViewAs - 新的视图模式；描述：设置视图模式
    public void setViewMode(int newViewAs) {
        // The mode is stored per set id first, so the rebuilt layout manager reads the new value.
        MusicPreferences.getInstance().setViewAs(setId, newViewAs);
        updateLayoutManager();
    }

    /**
     * A sort choice or a library edit: the sets are read again in their new order.
     */
    @Override
    public void onMusicListChanged() {
        reloadData();
    }

    // 输入参数：object - 消息对象；描述：处理消息
    @Override
    public void onEffectChanged(Object object) {
        super.onEffectChanged(object);
        if (object instanceof MusicDataChangedEvent || object instanceof HiddenFoldersChangedEvent) {
            // Any music data change reloads the sets, as does the hidden-folders entry's setting.
            reloadData();
        }
    }

    // 内部类LoadResult，用于封装加载结果
    private class LoadResult {
        /**
         * Filled by loadData(Object) and cast back in onDataLoaded.
         */
        List<MusicSet> sets;
    }

    /**
     * One set row or grid cell. The item listener is set here and the menu listener on each bind,
     * so onClick tells them apart by comparing the view.
     */
    private class MusicSetViewHolder extends BaseRecycleHolder implements View.OnClickListener {
        ImageView menuView;
        TextView countView;
        TextView titleView;
        TextView artistView;
        ImageView imageView;
        MusicSet musicSet;

        MusicSetViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.music_item_image);
            menuView = (ImageView) view.findViewById(R.id.music_item_menu);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            artistView = (TextView) view.findViewById(R.id.music_item_artist);
            countView = (TextView) view.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == menuView) {
                // ClickThrottle.allowClick gates rapid repeated taps on the menu.
                if (ClickThrottle.allowClick()) {
                    new MusicSetMenu((BaseActivity) MusicSetFragment2.this.activity, musicSet).show(view);
                }
            } else {
                // The position is saved before leaving so onResume can restore it. Folders (-6)
                // and the hidden-folders entry (-14) open their own screens, and every other set
                // opens the album screen.
                saveScrollPosition();
                if (musicSet.getId() == -6) {
                    ActivityFolderMusic.start(MusicSetFragment2.this.activity, musicSet);
                } else if (musicSet.getId() == -14) {
                    ActivityHiddenFolders.start(MusicSetFragment2.this.activity);
                } else {
                    ActivityAlbumMusic.start(MusicSetFragment2.this.activity, musicSet, false);
                }
                AdHelper.onPageOpened(MusicSetFragment2.this.activity, true);
            }
        }
    }

    private class MusicSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private boolean gridMode;
        private LayoutInflater inflater;
        private List<MusicSet> sets;

        MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        // 输入参数：sets - 音乐集；描述：设置数据
        public void setData(List<MusicSet> sets) {
            this.sets = sets;
            notifyDataSetChanged();
        }

        // 输入参数：gridMode - 是否为网格模式；描述：设置网格模式
        void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public int getItemCount() {
            // The header is added only to a non-empty list, so 10 albums give 11 rows and no
            // albums give 0, which lets the empty state show.
            int itemCount = CollectionUtils.size(sets);
            if (itemCount > 0 && hasShuffleHeader()) {
                return itemCount + 1;
            }
            return itemCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // View types: 0 is the header, 2 is a grid cell and 1 is a list row.
            if (position == 0 && hasShuffleHeader()) {
                return 0;
            }
            return gridMode ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            if (holder.getItemViewType() == 0) {
                ((ShuffleViewHolder) holder).bind(CollectionUtils.size(sets));
            } else {
                boolean hasHeader = hasShuffleHeader();
                // With a header, adapter positions are shifted by one, so position 3 shows sets
                // index 2.
                int i = 0;
                if (hasHeader)
                    i = 1;
                final MusicSetViewHolder viewHolder = (MusicSetViewHolder) holder;
                final MusicSet set = sets.get(position - i);
                viewHolder.menuView.setOnClickListener(viewHolder);
                viewHolder.musicSet = set;
                // Ordinary sets use the fragment's type icon, with an image loader chosen by grid
                // mode; folder and hidden entries use the icon for their own id.
                if (set.getId() != -6 && set.getId() != -14) {
                    if (gridMode) {
                        ImageLoader.loadMusicSetImage(viewHolder.imageView, set, MusicIcons.getTypeIcon(setId));
                    } else {
                        ImageLoader.loadMusicSetCover(viewHolder.imageView, set, MusicIcons.getTypeIcon(setId), false);
                    }
                } else {
                    ImageLoader.loadMusicSetCover(viewHolder.imageView, set, MusicIcons.getTypeIcon(set.getId()), false);
                }
                final boolean isHiddenEntry;
                // The hidden-folders entry gets 12dp of right title padding and hides its artist,
                // menu and count views. Other rows reset the padding to 0, because rows are
                // recycled.
                if (set.getId() == -14) {
                    isHiddenEntry = true;
                } else {
                    isHiddenEntry = false;
                }
                i = 0;
                if (isHiddenEntry) {
                    i = i + DensityUtils.dp2px(activity, 12.0f);
                }
                viewHolder.titleView.setPadding(0, 0, i, 0);
                ViewUtils.setGone(viewHolder.artistView, isHiddenEntry);
                ViewUtils.setGone(viewHolder.menuView, isHiddenEntry);
                if (viewHolder.countView != null) {
                    ViewUtils.setGone(viewHolder.countView, isHiddenEntry);
                }
                if (set.getId() == -6) {
                    // A folder row's title is the last path segment, so "/sdcard/Music/Rock" shows
                    // "Rock", with the full path and the count line beneath it.
                    viewHolder.titleView.setText(new File(set.getName()).getName());
                    viewHolder.artistView.setText(set.getName());
                    viewHolder.countView.setText(MusicSetUtil.getSetDescription(set));
                    viewHolder.countView.setVisibility(View.VISIBLE);
                } else {
                    // Other sets put their description in the artist line and hide the count view.
                    viewHolder.titleView.setText(set.getName());
                    viewHolder.artistView.setText(MusicSetUtil.getSetDescription(set));
                    if (viewHolder.countView != null) {
                        viewHolder.countView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 0) {
                return new ShuffleViewHolder(inflater.inflate(R.layout.fragment_album_item_random, viewGroup, false));
            } else if (viewType == 2) {
                return new MusicSetViewHolder(
                        inflater.inflate(R.layout.fragment_album_grid_item_2, viewGroup, false));
            }

            // List rows use the folder layout for id -6 and the plain list layout otherwise; grid
            // cells share one layout.
            int layoutId = (setId == -6) ? R.layout.fragment_album_folder_item : R.layout.fragment_album_list_item;
            return new MusicSetViewHolder(inflater.inflate(layoutId, viewGroup, false));
        }
    }
}
