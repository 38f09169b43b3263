/*
 * Receives a Glide bitmap load for a media item and pushes it into the player service's
 * notification, together with the item and the current playing flag. A failed load takes the same
 * path with a null bitmap, so the notification is still updated, just without artwork.
 */
package app.notify;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.lb.library.ScreenUtils;
import com.lb.library.Logger;

public class NotificationImageTarget extends SimpleTarget<Bitmap> {
    private VideoPlayService service;
    private MediaItem mediaItem;

    public NotificationImageTarget(VideoPlayService songPlayService, MediaItem mediaItem) {
        // Requests a square two fifths of the screen height on each side; a 2000 px screen gives
        // 4000 / 5 = 800 px.
        super(ScreenUtils.getScreenHeight(songPlayService) * 2 / 5, ScreenUtils.getScreenHeight(songPlayService) * 2 / 5);
        this.service = songPlayService;
        this.mediaItem = mediaItem;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        onResourceReady(null, null);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (Logger.DEBUG) {
            Log.i("NotificationImageTarget", "onResourceReady");
        }
        // Skipped when the display type is 2 (the floating window), or when the current item has
        // changed since this target was made, so artwork for an old item never replaces the newer
        // one.
        if (AudioController.getInstance().getCurrentPlayInfo().getType() != 2 && mediaItem.equals(AudioController.getInstance().getCurrentMediaItem())) {
            // A new binder is built for each update, carrying the item, the bitmap (possibly null)
            // and whether the controller is playing.
            VideoNotifyMusicBinder music = new VideoNotifyMusicBinder();
            music.setMediaItem(mediaItem);
            music.setBitmap(resource);
            music.setPlaying(AudioController.getInstance().isPlaying());
            service.updateNotification(music);
        }
    }
}
