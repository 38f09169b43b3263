/*
 * Base for the playback notifications. create picks LegacyNotification below API 21 and
 * ModernNotification otherwise, and buildNotification routes each request to the floating-window,
 * audio or video builder. The constructor keeps the context, fetches the NotificationManager that
 * subclasses use for channels, and makes one MediaStyle shared by every build on the instance. The
 * floating-window notification is built here and carries only a fixed message, with no buttons or
 * content intent.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.DeviceUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public abstract class PlayerNotification {

    protected NotificationManager notificationManager;
    protected Context context;
    /**
     * Package-private and reused across builds, so settings a subclass applies to it carry over to
     * the next notification.
     */
    MediaStyle mediaStyle;

    protected PlayerNotification(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.mediaStyle = new MediaStyle();
    }

    /**
     * 构建悬浮窗通知
     */
    @SuppressLint("NewApi")
    private Notification buildFloatNotification(NotifyPlaybackInfo notifyPlaybackInfo) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
		if (DeviceUtils.isOreoOrLater()) {
			// Created only if absent, so repeated builds reuse the channel; lights and badge are
			// turned off.
			if (notificationManager.getNotificationChannel("video_float_channel") == null) {
				NotificationChannel channel1 = new NotificationChannel("video_float_channel", "Video float channel", NotificationManager.IMPORTANCE_LOW);
				channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				channel1.enableLights(false);
				channel1.setLightColor(Color.TRANSPARENT);
				channel1.setShowBadge(false);
				notificationManager.createNotificationChannel(channel1);
			}
		} else {
			builder.setDefaults(0);
		}

		builder.setSmallIcon(notifyPlaybackInfo.getSmallIconRes());
		builder.setOngoing(true);
		builder.setContentText(context.getString(R.string.video_notify_popup_message));
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setChannelId("video_float_channel");
		builder.setWhen(System.currentTimeMillis());
		builder.setShowWhen(true);
		builder.setOnlyAlertOnce(false);
		builder.setCategory("service");
		
		// setNumber(0) attaches no count to the notification.
		builder.setNumber(0);
		
		if (Build.VERSION.SDK_INT >= 21) {
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}
		
		return builder.build();
    }

    public static PlayerNotification create(Context context) {
    	// For example, API 19 gets LegacyNotification, and API 21 or higher gets
    	// ModernNotification.
    	if (Build.VERSION.SDK_INT < 21) {
    		return new LegacyNotification(context);
		}else {
			return new ModernNotification(context);
		}
	}
    
    /**
     *	构建音频通知 
     */
    protected abstract Notification buildAudioNotification(NotifyPlaybackInfo notifyPlaybackInfo);
    
    /**
     * 构建视频通知
     */
    protected abstract Notification buildVideoNotification(NotifyPlaybackInfo notifyPlaybackInfo);

    /**
     * The floating check reads the shared AudioController's current play info, not the passed
     * object, so it depends on the player state at call time.
     */
    public Notification buildNotification(NotifyPlaybackInfo notifyPlaybackInfo) {
        // Display type 2 (the floating window) is checked first, so it wins over the audio/video
        // split. Otherwise getMediaItem() must not be null.
        if (AudioController.getInstance().getCurrentPlayInfo().getType() == 2) {
            return buildFloatNotification(notifyPlaybackInfo);
        } else if (notifyPlaybackInfo.getMediaItem().isAudio()) {
            return buildAudioNotification(notifyPlaybackInfo);
        }
        return buildVideoNotification(notifyPlaybackInfo);
    }
    
    /**
     * Each subclass frees what it holds, so callers should call this when they are done with the
     * instance.
     */
    public abstract void release();
    
}
