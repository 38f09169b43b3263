/*
 * Shows the playing queue in a screen of its own by hosting PlayingQueueFragment. The fragment is
 * added only on a fresh start; after recreation savedInstanceState is non-null, and the fragment
 * manager restores the existing fragment instead of a second copy being added.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.PlayingQueueFragment;
import com.lb.library.StatusBarUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ActivityMusicQueue extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicQueue.class));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        if (savedInstanceState == null) {
            // commitAllowingStateLoss does not throw if state was already saved; the transaction
            // may then be lost.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container,
                    PlayingQueueFragment.newInstance(), PlayingQueueFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_queue;
    }
}
