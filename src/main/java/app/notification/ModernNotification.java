/*
 * Builds playback notifications for API 21 and later, where PlayerNotification.create returns this
 * subclass. Audio uses a collapsed and an expanded RemoteViews layout, wired to the PendingIntents
 * and filled with art, state icons and text from NotifyPlaybackInfo. Video uses the standard
 * title, subtext and large icon together with a MediaStyle tied to a media session. On Oreo and
 * later each path creates its own channel on first use and targets it with setChannelId, so the
 * channel exists before the notification that names it is returned. The media session is owned by
 * this instance and freed by release.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.media.session.MediaSessionManager;

import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.DeviceUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class ModernNotification extends PlayerNotification {

	/**
	 * Owns the media session whose token the video notification's MediaStyle points to. It is
	 * created once per instance and freed by release.
	 */
	private MediaSessionManager mediaSessionHelper;

	public ModernNotification(Context context) {
		super(context);
		this.mediaSessionHelper = new MediaSessionManager(context);
	}

	/**
	 * 构建音频通知
	 */
    @Override
    @SuppressLint("NewApi")
	protected Notification buildAudioNotification(NotifyPlaybackInfo notifyPlaybackInfo) {
		// Audio builds two views: this collapsed one uses type 0 art, and the expanded one below
		// uses type 1 art and adds an album line.
		RemoteViews smallViews = new RemoteViews(context.getPackageName(), R.layout.notify_layout_v18_samll);
		smallViews.setOnClickPendingIntent(R.id.notify_play_pause, notifyPlaybackInfo.getPlayPauseIntent(context));
		smallViews.setOnClickPendingIntent(R.id.notify_next, notifyPlaybackInfo.getNextIntent(context));
		smallViews.setOnClickPendingIntent(R.id.notify_exit, notifyPlaybackInfo.getStopIntent(context));
		smallViews.setOnClickPendingIntent(R.id.notify_previous, notifyPlaybackInfo.getPreviousIntent(context));
		smallViews.setOnClickPendingIntent(R.id.notify_favorite, notifyPlaybackInfo.getFavoriteIntent(context));

        // A null or recycled bitmap is not used, and the default drawable for type 0 is shown
        // instead.
        Bitmap bitmap = notifyPlaybackInfo.getImageBitmap(0);
        if(bitmap != null && !bitmap.isRecycled()) {
            smallViews.setImageViewBitmap(R.id.notify_image, bitmap);
        } else {
            smallViews.setImageViewResource(R.id.notify_image, notifyPlaybackInfo.getImageDefaultResource(0));
        }
		smallViews.setImageViewResource(R.id.notify_play_pause, notifyPlaybackInfo.isPlaying() ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);
		smallViews.setImageViewResource(R.id.notify_favorite, notifyPlaybackInfo.isFavorite() ? R.drawable.notify_favorite_selected_selector : R.drawable.notify_favorite_selector);
		smallViews.setTextViewText(R.id.notify_text, notifyPlaybackInfo.getTitle());
		// A null artist shows as (null) inside the parentheses.
		smallViews.setTextViewText(R.id.notify_msg, "(" + notifyPlaybackInfo.getArtist() + ")");

		RemoteViews largeViews = new RemoteViews(context.getPackageName(), R.layout.notify_layout_v18_large);
		largeViews.setOnClickPendingIntent(R.id.notify_previous, notifyPlaybackInfo.getPreviousIntent(context));
		largeViews.setOnClickPendingIntent(R.id.notify_play_pause, notifyPlaybackInfo.getPlayPauseIntent(context));
		largeViews.setOnClickPendingIntent(R.id.notify_next, notifyPlaybackInfo.getNextIntent(context));
		largeViews.setOnClickPendingIntent(R.id.notify_exit, notifyPlaybackInfo.getStopIntent(context));
		largeViews.setOnClickPendingIntent(R.id.notify_favorite, notifyPlaybackInfo.getFavoriteIntent(context));

		// The same local is reused for type 1 art, with the same null or recycled fallback.
		bitmap = notifyPlaybackInfo.getImageBitmap(1);
		if(bitmap != null && !bitmap.isRecycled()) {
			largeViews.setImageViewBitmap(R.id.notify_image, bitmap);
		} else {
			largeViews.setImageViewResource(R.id.notify_image, notifyPlaybackInfo.getImageDefaultResource(1));
		}
		largeViews.setImageViewResource(R.id.notify_play_pause, notifyPlaybackInfo.isPlaying() ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);
		largeViews.setImageViewResource(R.id.notify_favorite, notifyPlaybackInfo.isFavorite() ? R.drawable.notify_favorite_selected_selector : R.drawable.notify_favorite_selector);
		largeViews.setTextViewText(R.id.notify_text, notifyPlaybackInfo.getTitle());
		largeViews.setTextViewText(R.id.notify_msg, notifyPlaybackInfo.getArtist());
		largeViews.setTextViewText(R.id.notify_extra, notifyPlaybackInfo.getAlbum());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());

		// On Oreo and later the channel is created only when getNotificationChannel finds none, so
		// repeated builds reuse it. Below Oreo, setDefaults(0) turns off default sound, vibration
		// and lights instead.
		if (DeviceUtils.isOreoOrLater()) {
			if (notificationManager.getNotificationChannel("music_play_channel_1") == null) {
				// IMPORTANCE_LOW keeps the notification silent on Oreo and later, where channel
				// importance takes the place of the builder's PRIORITY_MAX.
				NotificationChannel channel1 = new NotificationChannel("music_play_channel_1", "Music channel_1", NotificationManager.IMPORTANCE_LOW);
				channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				channel1.setShowBadge(false);
				notificationManager.createNotificationChannel(channel1);
			}
		} else {
			builder.setDefaults(0);
		}

		// Both views are attached, and the system shows one or the other depending on whether the
		// notification is expanded.
		builder.setCustomContentView(smallViews);
        builder.setCustomBigContentView(largeViews);
		builder.setContentIntent(notifyPlaybackInfo.getMusicPlayIntent(context));
		builder.setSmallIcon(notifyPlaybackInfo.getSmallIconRes());
		builder.setOngoing(true);
        builder.setTicker(notifyPlaybackInfo.getTitle());
        builder.setPriority(Notification.PRIORITY_MAX);
		// This id overrides the package-name id given to the builder, and it must match the
		// channel created above.
		builder.setChannelId("music_play_channel_1");
		builder.setWhen(System.currentTimeMillis());
		builder.setShowWhen(false);
		builder.setOnlyAlertOnce(false);
		builder.setCategory("service");
		
		// Public visibility shows the full content on the lock screen, matching the channel's
		// lockscreen setting.
		if (Build.VERSION.SDK_INT >= 21) {
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}

		return builder.build();
	}

	/**
	 * 构建视频通知
	 */
    @Override
    @SuppressLint("NewApi")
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
		// Video has its own channel, created once in the same way as the audio one.
		if (DeviceUtils.isOreoOrLater()) {
			if (notificationManager.getNotificationChannel("video_play_channel_1") == null) {
				NotificationChannel channel1 = new NotificationChannel("video_play_channel_1", "Video channel_1", NotificationManager.IMPORTANCE_LOW);
				channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				channel1.setShowBadge(false);
				notificationManager.createNotificationChannel(channel1);
			}
		} else {
			builder.setDefaults(0);
		}

		builder.setContentTitle(notifyPlaybackInfo.getTitle());
		builder.setSubText(notifyPlaybackInfo.getAlbum());
		builder.setContentIntent(notifyPlaybackInfo.getVideoPlayIntent(context));

		builder.setSmallIcon(notifyPlaybackInfo.getSmallIconRes());
		builder.setLargeIcon(notifyPlaybackInfo.getImageBitmap(1));
		builder.setOngoing(true);
		builder.setTicker(notifyPlaybackInfo.getTitle());
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setChannelId("video_play_channel_1");
		builder.setWhen(System.currentTimeMillis());
		builder.setShowWhen(false);

		/*增加MediaStyle*/
		mediaSessionHelper.updateMetadata(notifyPlaybackInfo.getMediaItem());
		// The session is given the current item and the shared AudioController's player position
		// before its token is attached, so system media controls show current data.
		mediaSessionHelper.updatePlaybackState(AudioController.getInstance().getPlayerPosition());
		// mediaStyle is the single instance from PlayerNotification, so the token and compact
		// actions set here stay on it across builds.
		mediaStyle.setMediaSession(mediaSessionHelper.getSession().getSessionToken());
		// Actions carry icons only, with no title. The play/pause icon is picked from isPlaying()
		// at build time.
		NotificationCompat.Action previousAction = new NotificationCompat.Action(R.drawable.video_previous_black, null, notifyPlaybackInfo.getPreviousIntent(context));
		NotificationCompat.Action playPauseAction = new NotificationCompat.Action(notifyPlaybackInfo.isPlaying() ? R.drawable.video_pause_black : R.drawable.video_play_black, null, notifyPlaybackInfo.getPlayPauseIntent(context));
		NotificationCompat.Action nextAction = new NotificationCompat.Action(R.drawable.video_next_black, null, notifyPlaybackInfo.getNextIntent(context));
		builder.addAction(previousAction);
		builder.addAction(playPauseAction);
		builder.addAction(nextAction);
		builder.addAction(R.drawable.video_close_black, null, notifyPlaybackInfo.getStopIntent(context));
		
		// The addAction order gives indices previous 0, play/pause 1, next 2 and close 3. So the
		// compact view shows the first three, and close appears only when expanded.
		mediaStyle.setShowActionsInCompactView(0, 1, 2);

		builder.setStyle(mediaStyle);
		/*添加MediaStyle*/
		builder.setOnlyAlertOnce(false);
		builder.setCategory("service");
		
		if (Build.VERSION.SDK_INT >= 21) {
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}

		return builder.build();
	}

	@Override
	public void release() {
		if (this.mediaSessionHelper != null) {
			// Frees the media session. The null check guards the field, although the constructor
			// always assigns it.
			this.mediaSessionHelper.release();
		}
	}

}
