/*
 * Shows the video folders as a list, with an optional "last played" card above the first folder.
 * `loadData` queries the folder sets and, when the show-last-played preference is on, the newest
 * item of the last-played set, returning both as a `Pair`. `onDataLoaded` stores that item in
 * `lastPlayedItem` and hands the folders to the adapter, which reads `lastPlayedItem` to decide
 * whether row 0 is the header and to shift every folder position by one. A reload starts on view
 * creation, on pull-to-refresh, via `reloadData`, and on a `MediaListChangedEvent` whose media
 * changed.
 */
package com.prisario.video.activity.folder;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoMainActivity;
import com.prisario.video.activity.base.VideoBaseFragment;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.CollectionUtils;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.ToastUtils;
import com.lb.library.MainHandler;
import com.lb.library.handler.TaskExecutor;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;

import app.database.MediaDao;
import app.event.media.MediaListChangedEvent;
import app.video.util.VideoPrefs;
import app.video.util.FormatUtils;
import app.core.video.util.MediaSetUtils;

import app.common.ViewThemeApplier;
import app.media.artwork.AlbumArtwork;
import app.media.artwork.ArtworkLoader;
import app.media.artwork.ArtworkRequest;

import app.video.menu.MediaSetMenu;
import app.video.menu.VideoFolderMenu;

import app.video.util.ClickGuard;
import app.video.util.GiftPlaylistHelper;
import app.video.util.MediaShareUtils;

import com.squareup.otto.Subscribe;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class FolderListFragment extends VideoBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
   private FolderAdapter folderAdapter;
   /**
    * Shared with the adapter: `getItemCount`, `getItemViewType` and `onBindViewHolder` all depend
    * on whether this is null, so it must be updated together with the folder list.
    */
   private MediaItem lastPlayedItem;
   private SwipeRefreshLayout refreshLayout;
   private MusicRecyclerView recyclerView;

   public static FolderListFragment newInstance() {
      return new FolderListFragment();
   }

   @Override
   public void onRefresh() {
      // The task only hops from the executor back to the UI thread, where the spinner is stopped
      // and a fresh load starts. The spinner is therefore cleared at once rather than when the
      // data arrives.
      TaskExecutor.getInstance().execute(new Runnable() {
         @Override
         public void run() {
            ((BaseActivity)FolderListFragment.this.activity).runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  FolderListFragment.this.refreshLayout.setRefreshing(false);
                  FolderListFragment.this.loadDataAsync();
               }
            });
         }
      });
   }

   @Override
   protected int getLayoutId() {
      return R.layout.video_fragment_main;
   }

   @Override
   public void applyTheme(Theme theme) {
      super.applyTheme(theme);
      ThemeManager.getInstance().applyTheme(this.recyclerView, ViewThemeApplier.INSTANCE, "TAG_RECYCLER_DIVIDER");
   }

   @Override
   protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
      // The title uses the static current video path when one is set, otherwise the generic folder
      // title.
      String title = VideoMainActivity.currentVideoPath;
      if(title != null) {
         this.activity.setTitle(title);
      } else {
         this.activity.setTitle(R.string.video_view_folder);
      }

      this.refreshLayout = view.findViewById(R.id.video_main_refresh);
      this.refreshLayout.setOnRefreshListener(this);
      this.recyclerView = view.findViewById(R.id.recyclerview);
      // The empty view is shown by the recycler view when the adapter has no rows, e.g. no folders
      // and no last-played item.
      this.recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
      this.recyclerView.setHasFixedSize(true);
      this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 1, false));
      this.folderAdapter = new FolderAdapter(inflater);
      // Stable ids are enabled, but `getItemId` returns the position itself.
      this.folderAdapter.setHasStableIds(true);
      this.recyclerView.setAdapter(this.folderAdapter);
      this.reloadData();
   }

   @Override
   protected void onDataLoaded(Object oldData, Object newData) {
      // `newData` is the `Pair` built by `loadData`: first the last-played item or null, second
      // the folder sets.
      Pair<MediaItem, List<MediaSet>> data = (Pair)newData;
      // Must be set before `setData`, because `setData` notifies the adapter and the recount reads
      // this field.
      this.lastPlayedItem = (MediaItem)data.first;
      this.folderAdapter.setData((List)data.second);
   }

   @Override
   public void onContentViewReady(View view) {
      // `ClickGuard` drops taps that come too soon after an earlier one, so the menu is not opened
      // twice.
      if(ClickGuard.isClickAllowed()) {
         (new VideoFolderMenu(this.activity, 7)).show(view);
      }

   }

   @Override
   public boolean applyTheme(Theme theme, Object tag, View view) {
      return false;
   }

   @Subscribe
   public void reLoad(MediaListChangedEvent event) {
      // Events that don't report a media change are ignored, so no reload runs for them.
      if(event.isMediaChanged()) {
         this.loadDataAsync();
      }

   }

   @Override
   protected Pair<MediaItem, List<MediaSet>> loadData(Object data) {
      // The folder query uses the same -6 set type that gives the folder rows their placeholder
      // icon.
      List<MediaSet> folderSets = MediaDao.getMediaSets(1, -6, true);
      MediaItem mediaItem = null;
      if(VideoPrefs.getInstance().isShowLastPlayed()) {
         // The last-played set is `MediaSet(-2)`, and its first item is taken as the most recent;
         // `LastPlayedViewHolder.onClick` runs the same query.
         List<MediaItem> mediaItems = MediaDao.getMediaItemsInSet(1, new MediaSet(-2), true);
         // An empty result leaves `mediaItem` null, which removes the header row entirely.
         if(CollectionUtils.size(mediaItems) > 0) {
            mediaItem = mediaItems.get(0);
         }
      }

      return new Pair(mediaItem, folderSets);
   }

   public void reloadData() {
      this.loadDataAsync();
   }

   /**
    * `listMode` is never assigned here, so it stays false and folder rows always take the compact
    * branch of `bind`.
    */
   private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private boolean listMode;
      private LayoutInflater inflater;
      private List<MediaSet> folders;

      public FolderAdapter(LayoutInflater inflater) {
         this.inflater = inflater;
      }

      public void setData(List<MediaSet> list) {
         this.folders = list;
         this.notifyDataSetChanged();
      }

      @Override
      public int getItemCount() {
         // With 5 folders and a last-played item this is 6: the header plus the folders.
         return CollectionUtils.size(this.folders) + (FolderListFragment.this.lastPlayedItem != null?1:0);
      }

      @Override
      public long getItemId(int position) {
         return (long)position;
      }

      // type 1 is the last played header shown above the folders, type 2 a folder row
      @Override
      public int getItemViewType(int position) {
         return FolderListFragment.this.lastPlayedItem != null && position == 0?1:2;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         if(holder instanceof FolderListFragment.LastPlayedViewHolder) {
            ((FolderListFragment.LastPlayedViewHolder)holder).bind(FolderListFragment.this.lastPlayedItem, false);
         } else {
            // The header occupies position 0, so folder indexes are shifted back: adapter position
            // 3 binds `folders.get(2)`.
            if(FolderListFragment.this.lastPlayedItem != null) {
               --position;
            }

            ((FolderListFragment.FolderViewHolder)holder).bind(this.folders.get(position), this.listMode);
         }

      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // View type 1 inflates the last-played card, any other value a folder row; this matches
         // the 1/2 split from `getItemViewType`.
         return viewType == 1?FolderListFragment.this.new LastPlayedViewHolder(this.inflater.inflate(R.layout.video_layout_video_list_item_last_played, parent, false)):FolderListFragment.this.new FolderViewHolder(this.inflater.inflate(R.layout.video_layout_video_folder_list_item, parent, false));
      }
   }

   private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThemeListener {
      /**
       * These views are filled in `bind`; `mediaSet` remembers the bound folder for the click
       * handlers.
       */
      ImageView folderImage;
      TextView nameText;
      TextView countText;
      TextView pathText;
      TextView recentFlagText;
      ImageView moreButton;
      private MediaSet mediaSet;

      public FolderViewHolder(View itemView) {
         super(itemView);
         this.folderImage = itemView.findViewById(R.id.video_folder_item_image);
         this.nameText = itemView.findViewById(R.id.video_folder_item_name);
         this.countText = itemView.findViewById(R.id.video_folder_item_count);
         this.pathText = itemView.findViewById(R.id.video_folder_item_path);
         this.recentFlagText = itemView.findViewById(R.id.tv_recent_add_flag);
         this.moreButton = itemView.findViewById(R.id.video_folder_item_more);
         this.moreButton.setOnClickListener(this);
         itemView.setOnClickListener(this);
      }

      public void bind(MediaSet mediaSet, boolean listMode) {
         this.mediaSet = mediaSet;
         // A folder set's name is its path; the row is titled with the folder's own name.
         this.nameText.setText(FileUtils.getFileName(mediaSet.getName()));
         // List mode shows the count in parentheses and the full path on its own line.
         if(listMode) {
            this.countText.setVisibility(0);
            this.countText.setText("(" + mediaSet.getVideoCount() + ")");
            this.pathText.setText(mediaSet.getName());
         } else {
            this.countText.setVisibility(8);
            // Counts above 1 use the plural: 3 videos in "/sdcard/Movies" gives "3 videos
            // /sdcard/Movies"; a count of 0 or 1 uses "video".
            String text = mediaSet.getVideoCount() > 1?mediaSet.getVideoCount() + " videos" + "    " + mediaSet.getName():mediaSet.getVideoCount() + " video" + "    " + mediaSet.getName();
            this.pathText.setText(text);
         }

         int flagCount = MediaSetUtils.getRecentAddCount(mediaSet);
         // The recent-add flag appears only when the folder has at least one recently added video.
         this.recentFlagText.setVisibility(flagCount > 0?0:8);
         ImageView imageView = this.folderImage;
         ArtworkRequest artwork = new AlbumArtwork(mediaSet);
         // A placeholder icon is set so the row shows an image while the artwork loads or when
         // none is found.
         artwork.setPlaceholderRes(GiftPlaylistHelper.getPlaylistIcon(-6));
         ArtworkLoader.loadIntoView(imageView, artwork);
         // Theme is applied before the name colour below, so the highlight for the current folder
         // is not overwritten.
         ThemeManager.getInstance().applyTheme(this.itemView, (ThemeListener)FolderListFragment.this.activity);
         // The folder holding the currently playing media is highlighted in the theme colour, but
         // only when marking the last media is enabled.
         if(VideoPrefs.getInstance().isMarkLastMedia() && MediaShareUtils.isCurrentSet(mediaSet)) {
            this.nameText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
         }

      }

      @Override
      public void onClick(View v) {
         // The "more" button opens the folder's action menu; a tap anywhere else on the row opens
         // the folder's video list.
         if(v == this.moreButton) {
            (new MediaSetMenu((BaseActivity)FolderListFragment.this.activity, this.mediaSet)).show(v);
         } else {
            FolderVideoActivity.start(FolderListFragment.this.activity, this.mediaSet);
         }

      }

      @Override
      public boolean applyTheme(Theme theme, Object object, View target) {
         return false;
      }
   }

   private class LastPlayedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private MediaItem mediaItem;
      FrameLayout rootLayout;
      AppCompatImageView videoImage;
      AppCompatImageView videoPlayedIcon;
      ProgressBar progressBar;
      TextView nameText;
      TextView playTimeText;
      TextView lastPlayText1;
      TextView lastPlayText2;
      TextView percentText;

      public LastPlayedViewHolder(View itemView) {
         super(itemView);
         this.rootLayout = itemView.findViewById(R.id.last_played_item_root);
         this.videoImage = itemView.findViewById(R.id.video_image);
         this.videoPlayedIcon = itemView.findViewById(R.id.video_played_icon);
         this.progressBar = itemView.findViewById(R.id.progressBar);
         this.nameText = itemView.findViewById(R.id.video_name);
         this.playTimeText = itemView.findViewById(R.id.video_play_time);
         this.lastPlayText1 = itemView.findViewById(R.id.last_play1);
         this.lastPlayText2 = itemView.findViewById(R.id.last_play2);
         this.percentText = itemView.findViewById(R.id.txt_video_last_played_percent);
         // Rows are inflated with their parent, so layout params already exist; if they carry
         // margins, the card gets 4 dp above and below.
         ViewGroup.LayoutParams lp = itemView.getLayoutParams();
         if(lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)lp;
            marginLayoutParams.topMargin = marginLayoutParams.bottomMargin = DensityUtils.dp2px(FolderListFragment.this.activity, 4.0F);
            itemView.setLayoutParams(lp);
         }

         itemView.setOnClickListener(this);
      }

      public void bind(MediaItem mediaItem, boolean listMode) {
         this.mediaItem = mediaItem;
         ViewGroup.LayoutParams layoutParams = this.videoImage.getLayoutParams();
         // The adapter always passes false, so the card uses a fixed 134 × 100 dp thumbnail and no
         // padding.
         if(listMode) {
            layoutParams.width = MediaSetUtils.getThumbnailSize(FolderListFragment.this.activity)[0];
            layoutParams.height = MediaSetUtils.getThumbnailSize(FolderListFragment.this.activity)[1];
            this.rootLayout.setPadding(0, 8, 0, 8);
         } else {
            layoutParams.width = DensityUtils.dp2px(FolderListFragment.this.activity, 134.0F);
            layoutParams.height = DensityUtils.dp2px(FolderListFragment.this.activity, 100.0F);
            this.rootLayout.setPadding(0, 0, 0, 0);
         }

         this.videoImage.setLayoutParams(layoutParams);
         if(this.mediaItem != null) {
            int defaultImage;
            // Glide does not accept a load for a destroyed activity, so the thumbnail is skipped
            // in that case.
            if(!ArtworkLoader.isActivityDestroyed(this.itemView.getContext())) {
               defaultImage = ThemeManager.getInstance().getCurrentTheme().isDark()?R.drawable.video_default_image_black:R.drawable.video_default_image_white;
               ((RequestBuilder)Glide.with(FolderListFragment.this.activity).load(this.mediaItem.getPath()).placeholder(defaultImage)).into(this.videoImage);
            }

            // A duration of zero or less would divide by zero, so progress is reset instead.
            if(this.mediaItem.getDuration() <= 0) {
               this.progressBar.setProgress(0);
            } else {
               // Progress is a whole percentage: a start time of 30000 ms in a 120000 ms video
               // gives 25.
               this.progressBar.setProgress(this.mediaItem.getStartTime() * 100 / this.mediaItem.getDuration());
            }

            // An empty title shows the "unknown" string; otherwise the display name built by
            // `MediaSetUtils` is used.
            this.nameText.setText(TextUtils.isEmpty(this.mediaItem.getTitle())?((BaseActivity)FolderListFragment.this.activity).getString(R.string.video_unknown):MediaSetUtils.getDisplayName(this.mediaItem));
            String curText = FormatUtils.formatDuration(this.mediaItem.getStartTime());
            // With no known duration the total reads as "unknown", e.g. "01:30 / unknown".
            String totalText = this.mediaItem.getDuration() <= 0?FolderListFragment.this.getString(R.string.video_unknown):FormatUtils.formatDuration(this.mediaItem.getDuration());
            // Resume details appear only when both times are positive and the resume-status
            // preference is on. A percentage that rounds down to 0 (500 ms into 120000 ms) hides
            // the bar and percent and shows the second label instead.
            if(this.mediaItem.getDuration() > 0 && this.mediaItem.getStartTime() > 0 && VideoPrefs.getInstance().isShowResumeStatus()) {
               int percent = this.mediaItem.getStartTime() * 100 / this.mediaItem.getDuration();
               this.progressBar.setProgress(percent);
               this.progressBar.setVisibility(percent == 0?8:0);
               this.percentText.setText(percent + "%");
               this.percentText.setVisibility(percent == 0?8:0);
               this.lastPlayText1.setVisibility(percent == 0?8:0);
               this.lastPlayText2.setVisibility(percent == 0?0:8);
            } else {
               this.lastPlayText1.setVisibility(8);
               this.lastPlayText2.setVisibility(0);
               this.progressBar.setVisibility(8);
               this.percentText.setVisibility(8);
            }

            this.playTimeText.setText(curText + " / " + totalText);
            ThemeManager.getInstance().applyTheme(this.itemView, (ThemeListener)FolderListFragment.this.activity);
         }
      }

      @Override
      public void onClick(View v) {
         // The last-played item is queried again on the executor rather than taken from the bound
         // row, so a click acts on the newest entry even if the list is stale.
         TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
               List<MediaItem> mediaList = MediaDao.getMediaItemsInSet(1, new MediaSet(-2), true);
               if(mediaList.isEmpty()) {
                  ToastUtils.show(FolderListFragment.this.activity, R.string.video_none_last_play_video);
               } else {
                  final MediaItem lastMedia = (MediaItem)mediaList.get(0);
                  // The playlist is built around the last media, then the player is opened on the
                  // main thread via `MainHandler`.
                  final List<MediaItem> playlist = MediaSetUtils.getPlayList(lastMedia);
                  MainHandler.getInstance().post(new Runnable() {
                     @Override
                     public void run() {
                        VideoPlayOpener.doLastPlayClicked(FolderListFragment.this.activity, playlist, lastMedia);
                     }
                  });
               }
            }
         });
      }
   }
}
