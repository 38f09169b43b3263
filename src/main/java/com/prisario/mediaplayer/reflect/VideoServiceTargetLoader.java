/*
 * Loads artwork for a media item into one of two targets built around the VideoPlayService: a
 * notification target and a remote target. Both paths build a SongArtwork request with visibility
 * and center crop turned off and hand it to ArtworkLoader.loadBitmap.
 */
package com.prisario.mediaplayer.reflect;

import android.app.Application;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;

import app.media.artwork.ArtworkLoader;
import app.media.artwork.ArtworkRequest;
import app.media.artwork.SongArtwork;
import app.notify.NotificationImageTarget;
import app.notify.RemoteImageTarget;

@Keep
public class VideoServiceTargetLoader implements VideoPlayService.ImageLoader {
    @Override

    public void loadNotificationImage(VideoPlayService context, MediaItem mediaItem) {
        NotificationImageTarget target = new NotificationImageTarget(context, mediaItem);
        ArtworkRequest request = new SongArtwork(mediaItem);
        request.setVisible(false);
        request.setCenterCrop(false);
        ArtworkLoader.loadBitmap(context, target, request);
    }

    @Override

    public void loadRemoteImage(VideoPlayService context, MediaItem mediaItem) {
        // The remote load starts with the application context, while the notification load uses
        // the service itself; the target still receives the service.
        Application application = context.getApplication();
        RemoteImageTarget target = new RemoteImageTarget(context, mediaItem);
        ArtworkRequest request = new SongArtwork(mediaItem);
        request.setVisible(false);
        request.setCenterCrop(false);
        ArtworkLoader.loadBitmap(application, target, request);
    }
}
