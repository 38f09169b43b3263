/*
 * Builds the playback notification with the platform media style instead of custom RemoteViews.
 * build makes sure the low-importance channel exists on API 26 and later, fills the title, text
 * and large icon from the NotificationInfo, then adds five actions in a fixed order that the
 * compact view indexes into. It tints the notification with the palette color and attaches the
 * current media session when one exists. The fallback album image is kept behind a soft reference
 * so repeated builds reuse it until memory pressure clears it.
 */
package app.notification2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.palette.graphics.Palette;

import app.music.util.ColorUtil;
import app.player.widget.MediaSessionManager;

import com.prisario.music.model.image.palette.PaletteBitmap;
import com.lb.library.RomUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class MediaStyleNotification extends RemoteViewNotification {

    /**
     * Holds the last bitmap loaded by loadBitmap; the collector may clear it, in which case the
     * next call loads it again.
     */
    private SoftReference<Bitmap> cachedBitmap;

    public MediaStyleNotification(Context context, boolean lightBackground) {
        super(context, lightBackground);
    }

    @Override
    public Notification build(NotificationInfo info) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is created only when it does not exist yet, so repeated builds do not
            // recreate it; low importance means it makes no sound.
            if (notificationManager.getNotificationChannel("audio_play_channel") == null) {
                NotificationChannel mChannel =
                        new NotificationChannel(
                                "audio_play_channel", "AudioPlayerNotification", NotificationManager.IMPORTANCE_LOW);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(mChannel);
            }
        } else {
            // Before API 26 there are no channels, so defaults are cleared to avoid sound,
            // vibration and lights.
            builder.setDefaults(0);
        }
        // MusicNotificationInfo returns the same image for every notifyType.
        PaletteBitmap paletteBitmap = info.getImageBitmap(1);
        builder.setContentTitle(info.getTitle());
        // Example: artist A and album B give "A-B"; a null part is concatenated as the text
        // "null".
        builder.setContentText(info.getArtist() + "-" + info.getAlbum());
        Bitmap bitmap;
        if (paletteBitmap.hasBitmap()) {
            bitmap = paletteBitmap.getBitmap();
        } else {
            // With androidL false, MusicNotificationInfo returns the day default album drawable.
            bitmap = loadBitmap(info.getDefaultAlbumImage(1, false));
        }
        builder.setLargeIcon(bitmap);
        int favoriteIcon, playPauseIcon;
        PendingIntent favoritePendingIntent, playPausePendingIntent;
        String action_name;
        // Both branches send the same favorite intent; only the icon and the label differ with the
        // current state.
        if (info.isFavorite()) {
            favoriteIcon = R.drawable.notify_favorite_new;
            action_name = "FAVORITE";
            favoritePendingIntent = info.getFavoriteIntent(context);
        } else {
            action_name = "UNFAVORITE";
            favoriteIcon = R.drawable.notify_unfavorite_new;
            favoritePendingIntent = info.getFavoriteIntent(context);
        }
        // This is action 0; the order of the addAction calls fixes the indexes used by
        // setShowActionsInCompactView.
        builder.addAction(favoriteIcon, action_name, favoritePendingIntent);
        //上一首
        builder.addAction(R.drawable.notify_previous_new, "PREVIOUS", info.getPreviousIntent(context));
        //播放暂停
        if (info.isPlaying()) {
            playPauseIcon = R.drawable.notify_pause_new;
            action_name = "PAUSE";
            playPausePendingIntent = info.getPlayPauseIntent(context);
        } else {
            action_name = "PLAY";
            playPauseIcon = R.drawable.notify_play_new;
            playPausePendingIntent = info.getPlayPauseIntent(context);
        }
        builder.addAction(playPauseIcon, action_name, playPausePendingIntent);
        //下一首
        builder.addAction(R.drawable.notify_next_new, "NEXT", info.getNextIntent(context));
        //退出
        builder.addAction(R.drawable.notify_close_new, "STOP", info.getStopIntent(context));

        builder.setContentIntent(info.getContentIntent(context));
        builder.setSmallIcon(info.getSmallIcon());
        // Ongoing keeps the notification from being swiped away while playback runs.
        builder.setOngoing(true);
        builder.setTicker(info.getTitle());
        // Priority applies only before API 26; from then on the channel importance governs.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setChannelId("audio_play_channel");
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        builder.setNumber(0);

        // On ROMs flagged as showing only the small icon at API 28, no color or colorizing is
        // applied.
        boolean numberOnlyShowSmallIcon = (RomUtils.isSmallIconOnlyRom() && Build.VERSION.SDK_INT == 28);
        if (!numberOnlyShowSmallIcon) {
            builder.setColor(getBackgroundColor(paletteBitmap));
            builder.setColorized(true);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory("service");
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        // Fully qualified because the imported NotificationCompat is the androidx.core one.
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setShowCancelButton(true);
        // The cancel button sends the same stop intent as the STOP action.
        style.setCancelButtonIntent(info.getStopIntent(context));
        // Indexes 1, 2 and 3 are previous, play/pause and next, so favorite and stop appear only
        // when expanded; adding or reordering actions above shifts these.
        style.setShowActionsInCompactView(1, 2, 3);
        // The session token links the notification controls to the active session; with no session
        // the style is built without one.
        MediaSessionCompat token = MediaSessionManager.getInstance().getSession();
        if (token != null) {
            style.setMediaSession(token.getSessionToken());
        }
        style.setBuilder(builder);
        return style.build();
    }

    @Override
    protected int getBackgroundColor(PaletteBitmap paletteBitmap) {
        // The inherited default is computed first and returned when no swatch qualifies.
        return chooseDominantColor(paletteBitmap, super.getBackgroundColor(paletteBitmap));
    }

    /**
     * Selects the most populous swatch that ColorUtil does not judge light and caps its HSV value;
     * a null palette, an empty list or only light swatches give defaultColor.
     */
    private int chooseDominantColor(PaletteBitmap paletteBitmap, int defaultColor) {
        Palette palette = paletteBitmap.getPalette();
        if (palette != null) {
            List<Palette.Swatch> list = palette.getSwatches();
            if (!list.isEmpty()) {
                Palette.Swatch selectedSwatch = null;
                for (Palette.Swatch swatch : list) {
                    if (ColorUtil.isLightColor(swatch.getRgb())) {
                        continue;
                    }
                    // Strict greater-than keeps the earliest swatch among equal populations.
                    if (selectedSwatch == null || swatch.getPopulation() > selectedSwatch.getPopulation()) {
                        selectedSwatch = swatch;
                    }
                }
                if (selectedSwatch != null) {
                    int color = selectedSwatch.getRgb();
                    float[] hsv = new float[3];
                    Color.colorToHSV(color, hsv);
                    // Example: value 0.9 becomes 0.5 while hue and saturation stay, so bright art
                    // yields a darker tint; 0.4 is kept.
                    if (hsv[2] > 0.5F) {
                        hsv[2] = 0.5F;
                    }
                    return Color.HSVToColor(hsv);
                }
            }
        }
        return defaultColor;
    }

    /**
     * The cache holds one bitmap and is not keyed by the drawable id; a live, unrecycled entry is
     * returned before the id is looked at.
     */
    public Bitmap loadBitmap(int drawable) {
        if (cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        Bitmap result;
        Drawable d = context.getResources().getDrawable(drawable);
        // A BitmapDrawable hands over its own bitmap; any other drawable type is decoded from the
        // resource instead.
        if (d instanceof BitmapDrawable)
            result = ((BitmapDrawable) d).getBitmap();
        else {
            result = BitmapFactory.decodeResource(context.getResources(), drawable);
        }
        // The result is wrapped afresh each time, replacing any cleared or recycled entry.
        cachedBitmap = new SoftReference<>(result);
        return result;
    }
}
