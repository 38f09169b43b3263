/*
 * Receives a Glide bitmap load for a media item and hands it to the play service as remote-control
 * artwork. The request is sized to RemoteSenderImpl's maximum width and height, and a failure is
 * passed on as a null bitmap.
 */
package app.notify;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.lb.library.Logger;
import app.remote.RemoteSenderImpl;

import java.lang.ref.WeakReference;

public class RemoteImageTarget extends SimpleTarget<Bitmap> {
    private MediaItem mediaItem;
    private WeakReference<VideoPlayService> serviceRef;

    public RemoteImageTarget(VideoPlayService songPlayService, MediaItem mediaItem) {
        super(RemoteSenderImpl.maxWidth, RemoteSenderImpl.maxHeight);
        // The service is held weakly, so a pending load does not keep it reachable. If the service
        // has been collected, the result is dropped.
        this.serviceRef = new WeakReference<>(songPlayService);
        this.mediaItem = mediaItem;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (Logger.DEBUG) {
            Log.i("RemoteImageTarget", "onLoadFailed:" + mediaItem.getTitle());
        }
        onResourceReady(null, null);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (Logger.DEBUG) {
            Log.i("RemoteImageTarget", "onResourceReady:" + mediaItem.getTitle());
        }
        VideoPlayService songPlayService = serviceRef.get();
        // Artwork is applied only while the service runs and the item is still current, so a late
        // load for an earlier track is ignored.
        if (songPlayService != null && VideoPlayService.isRunning() && mediaItem.equals(AudioController.getInstance().getCurrentMediaItem())) {
            songPlayService.updateRemoteArtwork(mediaItem, resource);
        }
    }
}
