/*
 * Shows the first page of the video player's help overlay; a tap on the guide view asks the host
 * VideoPlayActivity to show VideoHelpFragment2 in its place. The rewind and speed hints are hidden
 * in portrait and shown otherwise, and the progress and volume hint blocks get margins that depend
 * on orientation. updateLayoutForOrientation runs once when the views are bound and again after
 * each configuration change, and it reads the four view fields that initViews fills in.
 */
package com.prisario.video.activity.folder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.base.VideoBaseFragment;
import com.lb.library.DensityUtils;

import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VideoHelpFragment1 extends VideoBaseFragment {

    public static VideoHelpFragment1 newInstance() {
        return new VideoHelpFragment1();
    }

    private LinearLayout progressLayout;
    private FrameLayout volumeLayoutParent;
    private ImageView rewindView;
    private ImageView speedView;

    private void initViews(View contentView) {
        // The cast assumes the host activity is a VideoPlayActivity; any other host throws
        // ClassCastException on tap.
        contentView.findViewById(R.id.fragment_video_player_guide1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoPlayActivity) activity).showFragment(VideoHelpFragment2.newInstance(), false);
            }
        });
        progressLayout = contentView.findViewById(R.id.help_progress_layout);
        volumeLayoutParent = contentView.findViewById(R.id.help_volume_layout_parent);
        rewindView = contentView.findViewById(R.id.player_help_rewind);
        speedView = contentView.findViewById(R.id.player_help_speed);
        // Applies the layout for the orientation the fragment starts in, because
        // onConfigurationChanged only covers later rotations; this must come after the four
        // findViewById calls above.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    private void updateLayoutForOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rewindView.setVisibility(View.GONE);
            speedView.setVisibility(View.GONE);
        } else {
            rewindView.setVisibility(View.VISIBLE);
            speedView.setVisibility(View.VISIBLE);
        }
        // Both casts require these views' parents to be FrameLayouts in the help layout; another
        // parent type fails here with ClassCastException.
        FrameLayout.LayoutParams lpProgress = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
        FrameLayout.LayoutParams lpVolumeLayout = (FrameLayout.LayoutParams) volumeLayoutParent.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait pushes the progress hint 100dp down from the top, and the volume hint gets
            // 60dp side insets and sits 100dp above the bottom.
            lpProgress.setMargins(0, DensityUtils.dp2px(activity, 100), 0, 0);
            lpVolumeLayout.setMargins(DensityUtils.dp2px(activity, 60), 0, DensityUtils.dp2px(activity, 60), DensityUtils.dp2px(activity, 100));
        } else {
            // Landscape clears the progress hint's margins and widens the volume hint's side
            // insets to 120dp with no bottom margin.
            lpProgress.setMargins(0, 0, 0, 0);
            lpVolumeLayout.setMargins(DensityUtils.dp2px(activity, 120), 0, DensityUtils.dp2px(activity, 120), DensityUtils.dp2px(activity, 0));
        }
        // Setting the params back makes the views lay out again with the changed margins.
        progressLayout.setLayoutParams(lpProgress);
        volumeLayoutParent.setLayoutParams(lpVolumeLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help1;
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        initViews(contentView);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reads the orientation from the resources each time, so the visibility and margins follow
        // every rotation.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Does no theming of its own for any tag.
        return false;
    }
}
