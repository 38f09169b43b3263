/*
 * Supplies a media notification with its content: callers set the media item, artwork bitmap and
 * playing flag, and the getters answer from them. The text getters read the item, so setMediaItem
 * must run before them or they throw a NullPointerException. Control actions become service
 * PendingIntents aimed at VideoPlayService, each carrying an action string and limited to this
 * package. The play screens become activity PendingIntents.
 */
package com.prisario.mediaplayer.reflect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.video.activity.VideoPlayActivity;

import app.notification.NotifyPlaybackInfo;

import app.music.util.MusicUtils;
import app.video.util.FormatUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

@Keep
public class VideoNotifyMusicBinder implements NotifyPlaybackInfo {
    /**
     * Artwork set by setBitmap; null until then, and returned as is by getImageBitmap.
     */
    private Bitmap mBitmap;
    private MediaItem mMediaItem;
    private boolean mPlaying;

    @Override
    public String getAlbum() {
        return mMediaItem.getAlbum();
    }

    @Override
    public String getArtist() {
        // For non-audio items, the artist slot shows the formatted duration.
        if (mMediaItem.isAudio())
            return mMediaItem.getArtist();
        else
            return FormatUtils.formatDuration(mMediaItem.getDuration());
    }

    public PendingIntent getContentIntent(Context context) {
        Intent intent = MusicUtils.createLauncherIntent(context);
        // The request code is the current time in ms cast to int, so intents built at different
        // moments usually get different codes rather than sharing one PendingIntent.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getFavoriteIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayService.class);
        // Same pattern as the other service intents below: explicit VideoPlayService target, an
        // action string, and this package only.
        intent.setAction("opraton_action_change_favourite");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public Bitmap getImageBitmap(int defaultDrawable) {
        // The argument is ignored; no fallback is applied here when mBitmap is null.
        return mBitmap;
    }

    @Override
    public int getImageDefaultResource(int defaultDrawable) {
        mMediaItem.isAudio();
        // The same default drawable is returned for every item, whatever the argument.
        return R.drawable.video_ic_notify_default;
    }

    @Override
    public MediaItem getMediaItem() {
        return mMediaItem;
    }

    @Override
    public PendingIntent getMusicPlayIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayActivity.class);
        // NEW_TASK lets the PendingIntent start the activity when it fires from outside an
        // activity, as from a notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_action_next");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_action_play_pause");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_action_previous");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent, 0);
    }

    /**
     * Not an interface override. Each call gets a fresh time-based request code, so seeks to
     * different positions do not reuse an earlier PendingIntent and its old extras.
     */
    public PendingIntent getSeekToIntent(Context context, long position) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_seek_to");
        intent.setPackage(context.getPackageName());
        intent.putExtra("position", position);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public int getSmallIconRes() {
        // Returns a fixed resource id directly rather than through R.
        return 2131231064;
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction("music_action_stop");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public String getTitle() {
        return mMediaItem.getTitle();
    }

    @Override
    public PendingIntent getVideoPlayIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
    }

    @Override
    public boolean isFavorite() {
        return mMediaItem.isFavorite();
    }

    @Override
    public boolean isPlaying() {
        // Set by setPlaying; reads false until then, the boolean default.
        return this.mPlaying;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        this.mMediaItem = mediaItem;
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        this.mPlaying = isPlaying;
    }
}
