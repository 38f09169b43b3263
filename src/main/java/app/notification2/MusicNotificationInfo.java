/*
 * Adapts one Music entity and a playback snapshot to NotificationInfo. Title, artist, album and
 * favorite state are read from the music object on each call, while the playing flag, image and
 * desk-lyric flag are fixed at construction, so a change of those needs a new instance. Each
 * control getter builds a fresh explicit Intent for MusicPlayService carrying one action string,
 * limits it to this package and wraps it through MusicUtils.createServicePendingIntent. The
 * content intent instead opens the launcher activity.
 */
package app.notification2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteBitmap;
import com.prisario.music.service.MusicPlayService;

import app.music.util.MusicPreferences;
import app.music.util.MusicUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class MusicNotificationInfo implements NotificationInfo {

    private Music music;

    private PaletteBitmap imageBitmap;

    private boolean playing;

    private boolean deskLrcEnabled;

    public MusicNotificationInfo(Music music, boolean playing, PaletteBitmap imageBitmap) {
        // The desk-lyric button is enabled only when desktop lyrics are shown and the lock option
        // is on, both read once from preferences here.
        this(music, playing, MusicPreferences.getInstance().isShowDesktopLyrics() && MusicPreferences.getInstance().isDeskLrcLock(), imageBitmap);
    }

    public MusicNotificationInfo(Music music, boolean playing, boolean deskLrcEnabled, PaletteBitmap imageBitmap) {
        this.music = music;
        this.playing = playing;
        this.deskLrcEnabled = deskLrcEnabled;
        this.imageBitmap = imageBitmap;
    }

    @Override
    public String getTitle() {
        return music.getTitle();
    }

    @Override
    public String getArtist() {
        return music.getArtist();
    }

    @Override
    public String getAlbum() {
        return music.getAlbum();
    }

    @Override
    public PaletteBitmap getImageBitmap(int notifyType) {
        // notifyType is ignored, so small and large views share one image.
        return imageBitmap;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isFavorite() {
        return music.isFavorite();
    }

    @Override
    public int getDefaultAlbumImage(int notifyType, boolean androidL) {
        // androidL picks the night variant of the default album art, otherwise the day one.
        return androidL ? R.drawable.notify_default_album_night : R.drawable.notify_default_album;
    }

    @Override
    public int getSmallIcon() {
        // small notification icon resource
        return 2131231064;
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        // The explicit component and package keep the intent inside the app; the stopped-packages
        // flag lets it reach the app even if it is in the stopped state.
        Intent it = new Intent(context, MusicPlayService.class);
        it.setAction("music_action_play_pause");
        it.setPackage(context.getPackageName());
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code is the current time cut to an int, so intents built in different
        // milliseconds get distinct PendingIntents instead of replacing each other; two built in
        // the same millisecond with equal intents would share one.
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), it, 0);
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent it = new Intent(context, MusicPlayService.class);
        it.setAction("music_action_previous");
        it.setPackage(context.getPackageName());
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), it, 0);
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        Intent it = new Intent(context, MusicPlayService.class);
        it.setAction("music_action_next");
        it.setPackage(context.getPackageName());
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), it, 0);
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent it = new Intent(context, MusicPlayService.class);
        // The media-style notification uses this intent both for its STOP action and for its
        // cancel button.
        it.setAction("music_action_stop");
        it.setPackage(context.getPackageName());
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), it, 0);
    }

    @Override
    public PendingIntent getContentIntent(Context context) {
        Intent it = MusicUtils.createLauncherIntent(context);
        // Uses the same time-based request code scheme as the service intents, but targets an
        // activity.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), it, 0);
    }

    @Override
    public boolean isDeskLrcEnabled() {
        return deskLrcEnabled;
    }

    @Override
    public PendingIntent getFavoriteIntent(Context context) {
        Intent it = new Intent(context, MusicPlayService.class);
        it.setAction("opraton_action_change_favourite");
        it.setPackage(context.getPackageName());
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), it, 0);
    }

    @Override
    public PendingIntent getDeskLrcIntent(Context context) {
        Intent it = new Intent(context, MusicPlayService.class);
        // Sent by the desk-lyric button, which the views show only when isDeskLrcEnabled is true.
        it.setAction("ACTION_DESK_LRC_LOCK");
        it.setPackage(context.getPackageName());
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), it, 0);
    }
}
