/*
 * Describes everything a notification builder needs for the current track: text, album art,
 * playback and favorite state, icon resources, and one PendingIntent for each control and for
 * tapping the notification. The builders only read through it and never change it. In
 * RemoteViewNotification notifyType 0 serves the collapsed view and 1 the expanded view.
 */
package app.notification2;

import android.app.PendingIntent;
import android.content.Context;

import com.prisario.music.model.image.palette.PaletteBitmap;

public interface NotificationInfo {

    /**
     * Used as both the content title and the ticker text.
     */
    String getTitle();

    /**
     * 返回艺术家
     */
    String getArtist();

    /**
     * 返回专辑
     */
    String getAlbum();

    /**
     * 返回ImageBitmap
     */
    PaletteBitmap getImageBitmap(int notifyType);

    /**
     * 是否处于播放状态
     */
    boolean isPlaying();

    /**
     * 是否收藏
     */
    boolean isFavorite();

    /**
     * 返回默认专辑icon
     */
    int getDefaultAlbumImage(int notifyType, boolean androidL);

    /**
     * 通知栏小图标
     */
    int getSmallIcon();

    /**
     * 播放和暂停事件
     */
    PendingIntent getPlayPauseIntent(Context context);

    /**
     * 上一首事件
     */
    PendingIntent getPreviousIntent(Context context);

    /**
     * 下一首事件
     */
    PendingIntent getNextIntent(Context context);

    /**
     * 退出事件
     */
    PendingIntent getStopIntent(Context context);

    /**
     * 收藏事件
     * */
    PendingIntent getFavoriteIntent(Context context);

    /**
     * 桌面歌词事件
     * */
    PendingIntent getDeskLrcIntent(Context context);

    /**
     * 返回content的PendingIntent
     */
    PendingIntent getContentIntent(Context context);

    /**
     * 桌面歌词是否打开
     */
    boolean isDeskLrcEnabled();
}
