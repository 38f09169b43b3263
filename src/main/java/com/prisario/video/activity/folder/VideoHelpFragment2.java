/*
 * Shows the second and last page of the video player's help overlay; a tap on its guide view calls
 * closeHelp on the host VideoPlayActivity, which ends the sequence that VideoHelpFragment1 moves
 * into. It applies no theming of its own.
 */
package com.prisario.video.activity.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.base.VideoBaseFragment;

import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VideoHelpFragment2 extends VideoBaseFragment {

    public static VideoHelpFragment2 newInstance() {
        return new VideoHelpFragment2();
    }

    private void initViews(View contentView) {
        // The cast assumes the fragment is hosted by a VideoPlayActivity; any other host throws
        // ClassCastException when the guide is tapped.
        contentView.findViewById(R.id.fragment_video_player_guide2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoPlayActivity) activity).closeHelp();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help2;
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        initViews(contentView);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }
}
