/*
 * Shows the videos of one MediaSet in selection mode and applies toolbar actions to the chosen
 * items. start() passes the set and an index to preselect; initData reads them and falls back to
 * an all-videos set. initView builds the toolbar and a VideoFragment, whose adapter holds the
 * selection that every menu action reads. The toolbar title tracks the selection count through
 * updateTitle, and returning from the storage access screen can reopen the hide dialog.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.activity.folder.VideoFragment;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;

import app.core.skin.theme.Theme;
import app.core.video.util.MediaSetUtils;
import video.dialog.DeleteConfirmDialog;
import video.dialog.VideoDialogs;
import app.video.menu.MediaItemMenu;
import app.video.util.GiftPlaylistHelper;
import app.music.util.ToolbarUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;

public class VideoEditActivity extends VideoBaseActivity implements Toolbar.OnMenuItemClickListener {
    private MediaSet mediaSet;
    /**
     * Uses -1, the same default initData uses when the extra is absent.
     */
    private int selectIndex = -1;
    private Toolbar toolbar;
    private VideoFragment videoListFragment;

    public static void start(Context context, MediaSet mediaSet, int selectIndex) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("KEY_EDIT_SET", mediaSet);
        intent.putExtra("KEY_EDIT_SELECT_INDEX", selectIndex);
        context.startActivity(intent);
    }

    public void updateTitle(int selectSize) {
        // Counts of 0 and 1 use the singular string and anything larger uses the plural, e.g. 3
        // selects video_select_medias.
        toolbar.setTitle(selectSize == 1 || selectSize == 0 ? getString(R.string.video_select_media, selectSize) : getString(R.string.video_select_medias, selectSize));
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ToolbarUtils.applyTheme(toolbar, theme);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.video_select_media, 0));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_activity_video_editor);
        toolbar.setOnMenuItemClickListener(this);
        // The safe item appears only when private videos are enabled; its icon follows the same
        // key check of -14 that chooses unhide over hide in onMenuItemClick.
        MenuItem safeItem = toolbar.getMenu().findItem(R.id.menu_safe);
        safeItem.setVisible(MediaSetUtils.isPrivateVideoEnabled());
        if (safeItem.isVisible()) {
            safeItem.setIcon(mediaSet.getKey() == -14 ? R.drawable.video_vector_menu_safe2 : R.drawable.video_vector_menu_safe1);
        }

        // A new fragment is always built, but after recreation the one restored under the
        // class-name tag replaces it, so the menu code reads the adapter of the attached fragment.
        videoListFragment = VideoFragment.newInstance(mediaSet, true, selectIndex);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, videoListFragment, VideoFragment.class.getName()).commitAllowingStateLoss();
        } else {
            VideoFragment restored = (VideoFragment) getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getName());
            if (restored != null) {
                videoListFragment = restored;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_edit;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Both extras use the keys written by start().
            this.mediaSet = (MediaSet) getIntent().getParcelableExtra("KEY_EDIT_SET");
            this.selectIndex = getIntent().getIntExtra("KEY_EDIT_SELECT_INDEX", -1);
        }
        if (this.mediaSet == null) {
            this.mediaSet = GiftPlaylistHelper.createAllVideosSet(this, 1);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires API level R and all-files access granted, after which the hide dialog opens for
        // the current selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && requestCode == 111 && Environment.isExternalStorageManager()) {
            VideoDialogs.showHideMediaDialog(this, (ArrayList) videoListFragment.adapter.getSelectedList(), 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no adapter or an empty selection, a toast is shown instead; the click counts as
        // handled either way.
        if (videoListFragment.adapter != null) {
            if (videoListFragment.adapter.getSelectedList().size() != 0) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        // The selected items are copied into a new list for the delete dialog.
                        DeleteConfirmDialog.newInstance(new ArrayList(videoListFragment.adapter.getSelectedList()), 1).show(getSupportFragmentManager(), null);
                        break;
                    case R.id.menu_more:
                        // The popup is anchored to the menu item's own view; if that view is not
                        // found, nothing is shown.
                        View target = toolbar.findViewById(item.getItemId());
                        if (target != null) {
                            new MediaItemMenu(this, videoListFragment.adapter.getSelectedList()).show(target);
                            break;
                        }
                        break;
                    case R.id.menu_safe:
                        if (mediaSet.getKey() == -14) {
                            VideoDialogs.showUnhideMediaDialog(this, (ArrayList) videoListFragment.adapter.getSelectedList(), 1);
                            break;
                        } else {
                            VideoDialogs.showHideMediaDialog(this, (ArrayList) videoListFragment.adapter.getSelectedList(), 1);
                            break;
                        }
                }
                return true;
            }
        }
        ToastUtils.show(this, R.string.video_select_videos_is_blank);
        return true;
    }
}
