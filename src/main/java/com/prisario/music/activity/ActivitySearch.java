/*
 * Hosts the search fragment and the playback control fragment in two containers.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.fragment.ControlFragment;
import com.prisario.music.activity.fragment.SearchFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ActivitySearch extends BaseActivity {

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and adding again would create duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName())
                    .replace(R.id.main_control_container, ControlFragment.newInstance(), ControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    public static void start(Context context) {
        AndroidUtil.start(context, ActivitySearch.class);
    }
}
