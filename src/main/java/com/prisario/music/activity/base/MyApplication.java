package com.prisario.music.activity.base;

import android.app.Application;

import com.lb.library.AppHolder;
import com.prisario.music.model.player.module.PlaybackEventListener;

import app.common.ScreenDimListener;
import app.music.util.PlatformInitializer;

/**
 * The application: sets up AppHolder and hands its app, lifecycle and screen events on to the
 * listeners that follow them. Glide finds AlbumGlideModule through the manifest.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder holder = AppHolder.getInstance();
        holder.init(this);
        PlaybackEventListener playbackListener = new PlaybackEventListener();
        holder.register((AppHolder.LifecycleListener) playbackListener);
        holder.register((AppHolder.EventListener) playbackListener);
        holder.register(new ScreenDimListener());
        PlatformInitializer.initPlatform(this);
    }
}
