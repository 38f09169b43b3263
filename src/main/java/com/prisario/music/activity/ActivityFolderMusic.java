/*
 * Opens one music set, such as a folder, on its own screen. The set travels in the intent under
 * KEY_MUSIC_SET: start puts it there and initData reads it back. initView then titles the toolbar
 * from the set, wires the search and more actions, and puts the set's list fragment and the
 * playback control fragment into their containers. When a set change event names this set,
 * onEffectChanged copies the new name and rebuilds the title.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.ControlFragment;
import com.prisario.music.activity.fragment.MusicSetFragment;
import com.prisario.music.entity.MusicSet;
import com.lb.library.StatusBarUtils;

import app.menu.MusicSetMenu2;
import app.core.music.model.event.MusicSetChangedEvent;
import app.music.util.MusicSetUtil;
import app.music.util.ToolbarUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ActivityFolderMusic extends BaseActivity implements View.OnClickListener {
    private MusicSet musicSet;
    private Toolbar toolbar;

    /**
     * The set is passed as a parcelable extra, which initData reads back under the same key.
     */
    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityFolderMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Removes the gap between the back icon and the title so long set names have more room.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);

        ToolbarUtils.autoSizeTitle(toolbar);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment_container,
            MusicSetFragment.newInstance(musicSet),
            MusicSetFragment.class.getSimpleName());
        transaction.replace(R.id.main_control_container, new ControlFragment(), ControlFragment.class.getSimpleName());
        // Allows the commit even after the activity's state has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_folder_music;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // With no set in the intent this returns true without calling the base class. Otherwise
        // the base result is returned.
        return musicSet == null || super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_search) {
            ActivitySearch.start(this);
        } else if (v.getId() == R.id.menu_more) {
            // Opens the set's menu anchored to the tapped action view.
            new MusicSetMenu2(this, musicSet).show(v);
        }
    }

    /**
     * A change whose old or new set equals this one updates the shown set. Only the name (a
     * folder's path) is copied from the new set, and the title is rebuilt from it.
     */
    @Override
    public void onEffectChanged(Object event) {
        super.onEffectChanged(event);
        if (event instanceof MusicSetChangedEvent) {
            MusicSetChangedEvent changedEvent = (MusicSetChangedEvent) event;
            MusicSet oldSet = changedEvent.getOldSet();
            MusicSet newSet = changedEvent.getNewSet();
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
            }
        }
    }
}
