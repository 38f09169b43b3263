package app.notify;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.s.j.h;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.lb.library.ScreenUtils;
import com.lb.library.Logger;

/**
 * Requests a square image of 2/5 of the screen height; a 1920 px high screen gives 768 x 768.
 */
public class NotificationImageTarget extends h<Bitmap> {
    private VideoPlayService service;
    private MediaItem mediaItem;

    public NotificationImageTarget(VideoPlayService songPlayService, MediaItem mediaItem) {
        super(ScreenUtils.getScreenHeight(songPlayService) * 2 / 5, ScreenUtils.getScreenHeight(songPlayService) * 2 / 5);
        this.service = songPlayService;
        this.mediaItem = mediaItem;
    }

    @Override
    public void d(Drawable errorDrawable) {
        super.d(errorDrawable);
        // Passes a null bitmap to b, so the notification is still refreshed, just without artwork.
        b(null, null);
    }

    @Override
    public void b(Bitmap resource, com.bumptech.glide.s.k.b_2<? super Bitmap> transition) {
        if (Logger.debug) {
            Log.i("NotificationImageTarget", "onResourceReady");
        }
        // Skipped when the playback state mode is 2, or when the current item has changed since
        // this target was made, so artwork for an old item never replaces the newer one.
        if (AudioController.getInstance().getPlaybackState().getMode() != 2 && mediaItem.equals(AudioController.getInstance().getCurrentMediaItem())) {
            VideoNotifyMusicBinder music = new VideoNotifyMusicBinder();
            music.setMediaItem(mediaItem);
            music.setBitmap(resource);
            music.setPlaying(AudioController.getInstance().isPlaying());
            service.updateNotification(music);
        }
    }
}
