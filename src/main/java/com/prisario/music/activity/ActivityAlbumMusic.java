/*
 * Shows an album's track list together with the playback controls. start() packs the MusicSet into
 * the intent, and initView reads it back to build the fragments.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.AlbumMusicFragment;
import com.prisario.music.activity.fragment.ControlFragment;
import com.prisario.music.entity.MusicSet;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ActivityAlbumMusic extends BaseActivity {

    /**
     * With clearPrevious, FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance
     * of this screen in the task.
     */
    public static void start(Context context, MusicSet albumData, boolean clearPrevious) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", albumData);
        if (clearPrevious) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView(View content, Bundle savedInstanceState) {
        // Fragments are added only on first creation, because after recreation the fragment
        // manager restores them and adding them again would create duplicates.
        if (savedInstanceState == null) {
            MusicSet albumData = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, AlbumMusicFragment.newInstance(albumData), AlbumMusicFragment.class.getSimpleName())
                    .replace(R.id.main_control_container, ControlFragment.newInstance(), ControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }
}
