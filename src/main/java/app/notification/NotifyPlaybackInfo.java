/*
 * Supplies everything the notification builders read: the current item and its text, art and
 * fallback drawables selected by an int type, play and favorite state, and the PendingIntents
 * wired to each button and to the notification body.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.prisario.mediaplayer.entity.MediaItem;

public interface NotifyPlaybackInfo {

    MediaItem getMediaItem();

    String getTitle();

    String getAlbum();

    String getArtist();

    Bitmap getImageBitmap(int type);

    int getImageDefaultResource(int type);

    boolean isPlaying();

    void setPlaying(boolean play);

    boolean isFavorite();

    void setMediaItem(MediaItem mediaItem);

    PendingIntent getStopIntent(Context context);

    PendingIntent getMusicPlayIntent(Context context);

    PendingIntent getVideoPlayIntent(Context context);

    PendingIntent getFavoriteIntent(Context context);

    PendingIntent getPreviousIntent(Context context);

    PendingIntent getNextIntent(Context context);

    PendingIntent getPlayPauseIntent(Context context);

    int getSmallIconRes();

}
