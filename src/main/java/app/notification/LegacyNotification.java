/*
 * Builds playback notifications for devices below API 21, the range in which
 * PlayerNotification.create returns this subclass. Both build methods inflate a RemoteViews
 * layout, wire its buttons to PendingIntents from NotifyPlaybackInfo, and fill the art, state
 * icons and text from that same object. They then pass the view to a NotificationCompat.Builder
 * and return the result. No channel is created here, and release has nothing to free.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class LegacyNotification extends PlayerNotification {

    public LegacyNotification(Context context) {
        super(context);
    }

    /**
     * 构建音频通知
     */
    @Override
    protected Notification buildAudioNotification(NotifyPlaybackInfo notifyPlaybackInfo) {
        // The channel id passed here is the package name, and nothing replaces it; the platform
        // only reads channel ids from API 26 on.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_layout_v18_samll);
        contentView.setOnClickPendingIntent(R.id.notify_play_pause, notifyPlaybackInfo.getPlayPauseIntent(context));
        contentView.setOnClickPendingIntent(R.id.notify_next, notifyPlaybackInfo.getNextIntent(context));
        contentView.setOnClickPendingIntent(R.id.notify_exit, notifyPlaybackInfo.getStopIntent(context));
        contentView.setOnClickPendingIntent(R.id.notify_favorite, notifyPlaybackInfo.getFavoriteIntent(context));

        // Type 0 art fills the layout's image. A null or recycled bitmap is not used; the default
        // drawable for type 0 is shown instead.
        Bitmap bitmap = notifyPlaybackInfo.getImageBitmap(0);
        if(bitmap != null && !bitmap.isRecycled()) {
            contentView.setImageViewBitmap(R.id.notify_image, bitmap);
        } else {
            contentView.setImageViewResource(R.id.notify_image, notifyPlaybackInfo.getImageDefaultResource(0));
        }

        // Icons capture state at build time, so the notification has to be rebuilt after a play or
        // favorite change. For example, isPlaying() true gives the pause selector.
        contentView.setImageViewResource(R.id.notify_play_pause, notifyPlaybackInfo.isPlaying() ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);
        contentView.setImageViewResource(R.id.notify_favorite, notifyPlaybackInfo.isFavorite() ? R.drawable.notify_favorite_selected_selector : R.drawable.notify_favorite_selector);
        contentView.setTextViewText(R.id.notify_text, notifyPlaybackInfo.getTitle());
        // The artist is wrapped in parentheses, and a null artist shows as (null).
        contentView.setTextViewText(R.id.notify_msg, "(" + notifyPlaybackInfo.getArtist() + ")");
        builder.setContent(contentView);
        builder.setContentIntent(notifyPlaybackInfo.getMusicPlayIntent(context));
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(notifyPlaybackInfo.getTitle());
        // Ongoing stops the user from swiping the notification away.
        builder.setOngoing(true);
        builder.setSmallIcon(notifyPlaybackInfo.getSmallIconRes());

        // Priority is only set from API 16, where the platform added it.
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        return builder.build();
    }

    /**
     * 构建视频通知
     */
    @Override
    protected Notification buildVideoNotification(NotifyPlaybackInfo notifyPlaybackInfo) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.video_notify_layout_video);
        contentView.setOnClickPendingIntent(R.id.notify_play_pre, notifyPlaybackInfo.getPreviousIntent(context));
        contentView.setOnClickPendingIntent(R.id.notify_play_pause, notifyPlaybackInfo.getPlayPauseIntent(context));
        contentView.setOnClickPendingIntent(R.id.notify_next, notifyPlaybackInfo.getNextIntent(context));
        contentView.setOnClickPendingIntent(R.id.notify_exit, notifyPlaybackInfo.getStopIntent(context));

        Bitmap bitmap = notifyPlaybackInfo.getImageBitmap(0);
        if(bitmap != null && !bitmap.isRecycled()) {
            contentView.setImageViewBitmap(R.id.notify_image, bitmap);
        } else {
            contentView.setImageViewResource(R.id.notify_image, notifyPlaybackInfo.getImageDefaultResource(0));
        }
        contentView.setImageViewResource(R.id.notify_play_pause, notifyPlaybackInfo.isPlaying() ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);
        contentView.setTextViewText(R.id.notify_text, notifyPlaybackInfo.getTitle());
        contentView.setTextViewText(R.id.notify_msg, notifyPlaybackInfo.getArtist());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        builder.setContentTitle(notifyPlaybackInfo.getTitle());
        builder.setSubText(notifyPlaybackInfo.getAlbum());
        builder.setCustomContentView(contentView);
        builder.setContentIntent(notifyPlaybackInfo.getVideoPlayIntent(context));

        builder.setSmallIcon(notifyPlaybackInfo.getSmallIconRes());
        builder.setLargeIcon(notifyPlaybackInfo.getImageBitmap(1));
        builder.setOngoing(true);
        builder.setTicker(notifyPlaybackInfo.getTitle());
        // PRIORITY_MAX ranks this above other notifications on these pre-channel API levels.
        builder.setPriority(Notification.PRIORITY_MAX);
        // On the API levels that reach this class, the channel id has no effect.
        builder.setChannelId("music_play_channel_1");
        builder.setWhen(System.currentTimeMillis());
        // The time is recorded by setWhen, but setShowWhen(false) keeps it from being displayed.
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        builder.setCategory("service");

        return builder.build();
    }

    /**
     * Nothing is held that needs freeing, unlike ModernNotification, which releases its media
     * session.
     */
    @Override
    public void release() {
    }
}
