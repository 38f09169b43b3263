/*
 * Builds the playback notification from two custom RemoteViews layouts, one collapsed and one
 * expanded. build makes sure the channel exists on Oreo and later, attaches both views and sets
 * the common flags. Each view picks a day or night layout from the lightness of getBackgroundColor
 * and the API level, wires the control intents, sets the art, state icons and text, then tints
 * text, dividers and icons dark or white to contrast with the background. Subclasses change the
 * look by overriding getBackgroundColor alone, since both views read it.
 */
package app.notification2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.music.util.ColorUtil;

import com.prisario.music.model.image.palette.PaletteBitmap;
import com.lb.library.DeviceUtils;
import com.lb.library.RomUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class RemoteViewNotification extends BaseNotification {

    public RemoteViewNotification(Context context, boolean lightBackground) {
        super(context, lightBackground);
    }

    /**
     * The channel APIs below run only behind the DeviceUtils.isOreoOrLater check, which lint
     * cannot follow, hence the suppression.
     */
    @SuppressLint("NewApi")
    @Override
    public Notification build(NotificationInfo info) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        if (DeviceUtils.isOreoOrLater()) {
            if (notificationManager.getNotificationChannel("audio_play_channel") == null) {
                NotificationChannel mChannel =
                        new NotificationChannel(
                                "audio_play_channel", "AudioPlayerNotification", NotificationManager.IMPORTANCE_LOW);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(mChannel);
            }
            // Here the channel id is set only on Oreo and later.
            builder.setChannelId("audio_play_channel");
        } else {
            builder.setDefaults(0);
        }
        // The collapsed view asks for image type 0 and the expanded view for type 1; each computes
        // its own background color.
        builder.setCustomContentView(createSmallView(info));
        builder.setCustomBigContentView(createLargeView(info));
        builder.setContentIntent(info.getContentIntent(context));
        builder.setSmallIcon(info.getSmallIcon());
        builder.setOngoing(true);
        builder.setTicker(info.getTitle());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        // "service" is the value of Notification.CATEGORY_SERVICE.
        builder.setCategory("service");
        builder.setNumber(0);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        // No style is set, so the custom views are shown as given.
        return builder.build();
    }

    protected RemoteViews createLargeView(NotificationInfo info) {
        PaletteBitmap paletteBitmap = info.getImageBitmap(1);
        // 父布局背景颜色，判断是深色还是浅色
        int background_color = getBackgroundColor(paletteBitmap);
        // 是否是浅色
        boolean paletteLight = ColorUtil.isLightColor(background_color);
        boolean greatAndroid7 = DeviceUtils.isAtLeastN();
        // The light layout is used only when the background is light and the API is at least 24;
        // below that the night layout is used even on a light background, while text and icon
        // tints still follow paletteLight.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), (paletteLight && greatAndroid7) ? R.layout.notify_layout_v18_large : R.layout.notify_layout_v18_large_night);
        // 上一首事件
        contentView.setOnClickPendingIntent(R.id.notify_previous, info.getPreviousIntent(context));
        // 播放，暂停事件
        contentView.setOnClickPendingIntent(R.id.notify_play_pause, info.getPlayPauseIntent(context));
        // 下一首事件
        contentView.setOnClickPendingIntent(R.id.notify_next, info.getNextIntent(context));
        // 退出事件
        contentView.setOnClickPendingIntent(R.id.notify_exit, info.getStopIntent(context));
        // 收藏／取消收藏事件
        contentView.setOnClickPendingIntent(R.id.notify_favorite, info.getFavoriteIntent(context));
        // 桌面歌词
        contentView.setOnClickPendingIntent(R.id.notify_desk_lrc, info.getDeskLrcIntent(context));
        // Without a bitmap the view shows the default album drawable for type 1.
        if (paletteBitmap.hasBitmap()) {
            contentView.setImageViewBitmap(R.id.notify_image, paletteBitmap.getBitmap());
        } else {
            // 显示默认的音乐icon
            contentView.setImageViewResource(R.id.notify_image, info.getDefaultAlbumImage(1, false));
        }
        // 设置播放和暂停按钮背景
        contentView.setImageViewResource(R.id.notify_play_pause, info.isPlaying() ? R.drawable.notify_pause_new : R.drawable.notify_play_new);
        // 设置收藏和取消收藏按钮背景
        contentView.setImageViewResource(R.id.notify_favorite, info.isFavorite() ? R.drawable.notify_favorite_new : R.drawable.notify_unfavorite_new);
        // 显示桌面歌词
        contentView.setViewVisibility(R.id.notify_desk_lrc, info.isDeskLrcEnabled() ? View.VISIBLE : View.GONE);
        // 设置音乐信息
        contentView.setTextViewText(R.id.notify_text, info.getTitle());
        contentView.setTextViewText(R.id.notify_msg, info.getArtist());
        contentView.setTextViewText(R.id.notify_extra, info.getAlbum());
        // Calls View.setBackgroundColor on the root, so the palette-derived color from a subclass
        // shows here.
        contentView.setInt(R.id.notify_background, "setBackgroundColor", background_color);
        int contentColor, secondContentColor;
        // A light background gets translucent black text and icons, the artist and album lines
        // more translucent than the title; a dark one gets white and translucent white.
        if (paletteLight) {
            contentColor = 0xDE000000;
            secondContentColor = 0x8A000000;
            // 深色板
            contentView.setTextColor(R.id.notify_text, contentColor);
            contentView.setTextColor(R.id.notify_msg, secondContentColor);
            contentView.setTextColor(R.id.notify_extra, secondContentColor);
            // The four divider lines exist only in the expanded layouts and get a faint tint of
            // the content color.
            contentView.setInt(R.id.notify_line_0, "setBackgroundColor", 0x1A000000);
            contentView.setInt(R.id.notify_line_1, "setBackgroundColor", 0x1A000000);
            contentView.setInt(R.id.notify_line_2, "setBackgroundColor", 0x1A000000);
            contentView.setInt(R.id.notify_line_3, "setBackgroundColor", 0x1A000000);
            contentView.setInt(R.id.notify_previous, "setColorFilter", 0xDE000000);
            contentView.setInt(R.id.notify_play_pause, "setColorFilter", 0xDE000000);
            contentView.setInt(R.id.notify_desk_lrc, "setColorFilter", 0xDE000000);
            contentView.setInt(R.id.notify_next, "setColorFilter", 0xDE000000);
            contentView.setInt(R.id.notify_exit, "setColorFilter", 0xDE000000);
            // A favorited track tints its icon with a fixed accent color; otherwise it matches the
            // other icons.
            if (!info.isFavorite()) {
                contentView.setInt(R.id.notify_favorite, "setColorFilter", contentColor);
            } else {
                contentView.setInt(R.id.notify_favorite, "setColorFilter", 0xFFF82709);
            }
        } else {
            // White title on a dark background, with the secondary lines partly transparent.
            contentColor = Color.WHITE;
            secondContentColor = 0xB3FFFFFF;
            // 浅色板
            contentView.setTextColor(R.id.notify_text, contentColor);
            contentView.setTextColor(R.id.notify_msg, secondContentColor);
            contentView.setTextColor(R.id.notify_extra, secondContentColor);
            // Faint white dividers keep the separators visible on the dark background.
            contentView.setInt(R.id.notify_line_0, "setBackgroundColor", 0x1AFFFFFF);
            contentView.setInt(R.id.notify_line_1, "setBackgroundColor", 0x1AFFFFFF);
            contentView.setInt(R.id.notify_line_2, "setBackgroundColor", 0x1AFFFFFF);
            contentView.setInt(R.id.notify_line_3, "setBackgroundColor", 0x1AFFFFFF);
            contentView.setInt(R.id.notify_previous, "setColorFilter", contentColor);
            contentView.setInt(R.id.notify_play_pause, "setColorFilter", contentColor);
            contentView.setInt(R.id.notify_desk_lrc, "setColorFilter", contentColor);
            contentView.setInt(R.id.notify_next, "setColorFilter", contentColor);
            contentView.setInt(R.id.notify_exit, "setColorFilter", contentColor);
            // Same rule as the light branch: the accent tint marks a favorited track.
            if (!info.isFavorite()) {
                contentView.setInt(R.id.notify_favorite, "setColorFilter", contentColor);
            } else {
                contentView.setInt(R.id.notify_favorite, "setColorFilter", 0xFFF82709);
            }
        }
        return contentView;
    }

    protected RemoteViews createSmallView(NotificationInfo info) {
        // Type 0 requests the collapsed image.
        PaletteBitmap paletteBitmap = info.getImageBitmap(0);
        // 父布局背景颜色，判断是深色还是浅色
        int background_color = getBackgroundColor(paletteBitmap);
        // 是否是浅色
        boolean paletteLight = ColorUtil.isLightColor(background_color);
        boolean greatAndroid7 = DeviceUtils.isAtLeastN();
        // Same rule as the expanded view: the light layout only on a light background at API 24 or
        // later.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), (paletteLight && greatAndroid7) ? R.layout.notify_layout_v18_samll : R.layout.notify_layout_v18_samll_night);
        // 上一首事件
        contentView.setOnClickPendingIntent(R.id.notify_previous, info.getPreviousIntent(context));
        // 播放，暂停事件
        contentView.setOnClickPendingIntent(R.id.notify_play_pause, info.getPlayPauseIntent(context));
        // 下一首事件
        contentView.setOnClickPendingIntent(R.id.notify_next, info.getNextIntent(context));
        // 退出事件
        contentView.setOnClickPendingIntent(R.id.notify_exit, info.getStopIntent(context));
        // 收藏／取消收藏事件
        contentView.setOnClickPendingIntent(R.id.notify_favorite, info.getFavoriteIntent(context));
        // 桌面歌词
        contentView.setOnClickPendingIntent(R.id.notify_desk_lrc, info.getDeskLrcIntent(context));
        if (paletteBitmap.hasBitmap()) {
            contentView.setImageViewBitmap(R.id.notify_image, paletteBitmap.getBitmap());
        } else {
            // The default album drawable is requested for type 0 here.
            contentView.setImageViewResource(R.id.notify_image, info.getDefaultAlbumImage(0, false));
        }
        // 设置播放和暂停按钮背景
        contentView.setImageViewResource(R.id.notify_play_pause, info.isPlaying() ? R.drawable.notify_pause_new : R.drawable.notify_play_new);
        // 设置收藏和取消收藏按钮背景
        contentView.setImageViewResource(R.id.notify_favorite, info.isFavorite() ? R.drawable.notify_favorite_new : R.drawable.notify_unfavorite_new);
        // 显示桌面歌词
        contentView.setViewVisibility(R.id.notify_desk_lrc, info.isDeskLrcEnabled() ? View.VISIBLE : View.GONE);
        // 设置音乐信息
        contentView.setTextViewText(R.id.notify_text, info.getTitle());
        // Example: artist Foo is shown as "(Foo)"; the collapsed view shows no album.
        contentView.setTextViewText(R.id.notify_msg, "(" + info.getArtist() + ")");
        int contentColor, secondContentColor;
        // On API 21 with a special ROM the color goes to the inner content view instead of the
        // root background view.
        contentView.setInt((Build.VERSION.SDK_INT == 21 && RomUtils.isSpecialRom()) ? R.id.notify_content : R.id.notify_background, "setBackgroundColor", background_color);
        // The tint choice mirrors the expanded view, without the divider lines.
        if (paletteLight) {
            contentColor = 0xDE000000;
            secondContentColor = 0x8A000000;
            // 深色板
            contentView.setTextColor(R.id.notify_text, contentColor);
            contentView.setTextColor(R.id.notify_msg, secondContentColor);
            contentView.setTextColor(R.id.notify_extra, secondContentColor);
            contentView.setInt(R.id.notify_previous, "setColorFilter", 0xDE000000);
            contentView.setInt(R.id.notify_play_pause, "setColorFilter", 0xDE000000);
            contentView.setInt(R.id.notify_desk_lrc, "setColorFilter", 0xDE000000);
            contentView.setInt(R.id.notify_next, "setColorFilter", 0xDE000000);
            contentView.setInt(R.id.notify_exit, "setColorFilter", 0xDE000000);
            if (!info.isFavorite()) {
                contentView.setInt(R.id.notify_favorite, "setColorFilter", contentColor);
            } else {
                contentView.setInt(R.id.notify_favorite, "setColorFilter", 0xFFF82709);
            }
        } else {
            // White text and icons for a dark background, as in the expanded view.
            contentColor = Color.WHITE;
            secondContentColor = 0xB3FFFFFF;
            // 浅色板
            contentView.setTextColor(R.id.notify_text, contentColor);
            contentView.setTextColor(R.id.notify_msg, secondContentColor);
            contentView.setInt(R.id.notify_previous, "setColorFilter", contentColor);
            contentView.setInt(R.id.notify_play_pause, "setColorFilter", contentColor);
            contentView.setInt(R.id.notify_desk_lrc, "setColorFilter", contentColor);
            contentView.setInt(R.id.notify_next, "setColorFilter", contentColor);
            contentView.setInt(R.id.notify_exit, "setColorFilter", contentColor);
            // A favorited track keeps the accent tint on the dark background as well.
            if (!info.isFavorite()) {
                contentView.setInt(R.id.notify_favorite, "setColorFilter", contentColor);
            } else {
                contentView.setInt(R.id.notify_favorite, "setColorFilter", 0xFFF82709);
            }
        }
        return contentView;
    }
}
