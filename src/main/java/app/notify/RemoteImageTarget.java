package app.notify;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.s.j.h;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.lb.library.Logger;
import app.remote.RemoteSenderImpl;

import java.lang.ref.WeakReference;

public class RemoteImageTarget extends h<Bitmap> {
    private MediaItem mediaItem;
    private WeakReference<VideoPlayService> serviceRef;

    public RemoteImageTarget(VideoPlayService songPlayService, MediaItem mediaItem) {
        super(RemoteSenderImpl.maxWidth, RemoteSenderImpl.maxHeight);
        // A weak reference, so a pending image does not keep the service alive. If the service is
        // gone, the result is dropped.
        this.serviceRef = new WeakReference<>(songPlayService);
        this.mediaItem = mediaItem;
    }

    @Override
    public void d(Drawable errorDrawable) {
        super.d(errorDrawable);
        if (Logger.debug) {
            Log.i("RemoteImageTarget", "onLoadFailed:" + mediaItem.getTitle());
        }
        // Forwards a null bitmap so the remote artwork is still updated after a failure.
        b(null, null);
    }

    @Override
    public void b(Bitmap resource, com.bumptech.glide.s.k.b_2<? super Bitmap> transition) {
        if (Logger.debug) {
            Log.i("RemoteImageTarget", "onResourceReady:" + mediaItem.getTitle());
        }
        VideoPlayService songPlayService = serviceRef.get();
        // Updates only while the service exists and is running and this item is still the current
        // one.
        if (songPlayService != null && VideoPlayService.isRunning() && mediaItem.equals(AudioController.getInstance().getCurrentMediaItem())) {
            songPlayService.updateRemoteArtwork(mediaItem, resource);
        }
    }
}
