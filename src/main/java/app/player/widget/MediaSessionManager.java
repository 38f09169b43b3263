/*
 * Owns one media session for the app, created lazily. It publishes the playing track's metadata
 * and play/pause state, and passes media buttons and seeks back to the player. initState tracks
 * the session: 0 means not created, 1 means ready and 2 means creation threw. updateMetadata,
 * setPlaying, start and getSession create the session when needed, while setPosition and stop act
 * only on a ready session. stop releases the session and returns to state 0, so the next creating
 * call builds a new one.
 */
package app.player.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.service.MediaButtonReceiver;
import com.lb.library.AppHolder;
import com.lb.library.Logger;

import java.lang.ref.SoftReference;

public class MediaSessionManager extends MediaSessionCompat.Callback {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built object.
     */
    private static volatile MediaSessionManager instance;

    /**
     * The last play state pushed, kept so setPosition can resend it with a new position.
     */
    private int playbackState;
    private long position;
    private MediaSessionCompat session;

    private int initState;
    /**
     * The default artwork is held softly so memory pressure can drop it; getArtwork then decodes
     * it again.
     */
    private SoftReference<Bitmap> artworkRef;

    private MediaSessionManager() {
    }

    private void ensureSession() {
        // Checked again inside the lock so two threads can't both create a session. Once the state
        // is 2, no call retries. A null Application returns with the state still 0, so a later
        // call tries again.
        if (initState == 0) {
            synchronized (MediaSessionManager.class) {
                if (initState == 0) {
                    try {
                        Application application = AppHolder.getInstance().getApplication();
                        if (application == null)
                            return;
                        ComponentName componentName = new ComponentName(application, MediaButtonReceiver.class);
                        Intent mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
                        mediaButtonIntent.setComponent(componentName);
                        // Media button broadcasts are routed to MediaButtonReceiver.
                        PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(application, 0, mediaButtonIntent, 0);
                        session = new MediaSessionCompat(application, application.getPackageName() + ".MUSIC", componentName, mediaButtonPendingIntent);
                        session.setCallback(this);
                        session.setFlags(3);
                        initState = 1;
                    } catch (Exception exception) {
                        initState = 2;
                    }
                }
            }
        }
    }

    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null)
                    instance = new MediaSessionManager();
            }
        }
        return instance;
    }

    private Bitmap getArtwork() {
        // A cached bitmap that was cleared or recycled is decoded again from the default album
        // icon resource.
        Bitmap bitmap = (artworkRef == null) ? null : artworkRef.get();
        if (bitmap == null || bitmap.isRecycled()) {
            int defaultAlbumIcon = MusicIcons.getDefaultAlbumIcon();
            bitmap = BitmapFactory.decodeResource(AppHolder.getInstance().getApplication().getResources(), defaultAlbumIcon);
            artworkRef = new SoftReference<>(bitmap);
        }
        return bitmap;
    }

    public MediaSessionCompat getSession() {
        ensureSession();
        return session;
    }

    public void updateMetadata(Music music, Bitmap bitmap) {
        ensureSession();
        if (initState == 1)
            try {
                if (bitmap == null)
                    bitmap = getArtwork();
                // Artwork wider or taller than the size RemoteImageTarget computes is replaced by
                // null, so the metadata carries no art rather than an oversized bitmap. Reading
                // those fields runs RemoteImageTarget's static sizing first.
                if (bitmap != null && !bitmap.isRecycled() && (bitmap.getWidth() > RemoteImageTarget.artworkWidth || bitmap.getHeight() > RemoteImageTarget.artworkHeight))
                    bitmap = null;
                MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
                metadataBuilder.putString("android.media.metadata.TITLE", music.getTitle());
                metadataBuilder.putString("android.media.metadata.ARTIST", music.getArtist());
                metadataBuilder.putString("android.media.metadata.ALBUM", music.getAlbum());
                metadataBuilder.putLong("android.media.metadata.DURATION", music.getDuration());
                metadataBuilder.putString("android.media.metadata.GENRE", music.getGenre());
                metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
                MediaMetadataCompat mediaMetadata = metadataBuilder.build();
                // Exceptions from building or setting the metadata are logged, not thrown.
                session.setMetadata(mediaMetadata);
                if (Logger.DEBUG)
                    Log.e("MediaSessionManager", "setRemote");
            } catch (Exception e) {
                Logger.error(MediaSessionManager.class.getName(), e);
            }
    }

    public void setPosition(long position) {
        // The position is stored even when the session isn't ready, so a later setPlaying picks it
        // up.
        this.position = position;
        if (initState == 1)
            try {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                stateBuilder.setActions(823L);
                // This reads the field; the local of the same name declared below shadows it only
                // from there on. Unlike setPlaying, no update time is given.
                stateBuilder.setState(playbackState, this.position, 0.0F);
                PlaybackStateCompat playbackState = stateBuilder.build();
                session.setPlaybackState(playbackState);
            } catch (Exception e) {
                Logger.error(MediaSessionManager.class.getName(), e);
            }
    }

    public void setPlaying(boolean playing) {
        // Playing maps to 3 and anything else to 2. The value is stored before the session check
        // so setPosition can resend it.
        playbackState = playing ? 3 : 2;
        ensureSession();
        if (initState == 1)
            try {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                stateBuilder.setActions(823L);
                // The state is stamped with the current wall-clock time.
                stateBuilder.setState(playbackState, position, 0.0F, System.currentTimeMillis());
                PlaybackStateCompat playbackState = stateBuilder.build();
                session.setPlaybackState(playbackState);
            } catch (Exception e) {
                Logger.error(MediaSessionManager.class.getName(), e);
            }
    }

    public boolean isReady() {
        return (initState == 1);
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        Application application = AppHolder.getInstance().getApplication();
        if (application != null)
            MediaButtonReceiver.handleMediaButton(application, mediaButtonEvent);
        // Returns true even without an Application, so the event counts as handled either way.
        return true;
    }

    public void start() {
        ensureSession();
        if (initState == 1)
            try {
                session.setActive(true);
            } catch (Exception e) {
                Logger.error(MediaSessionManager.class.getName(), e);
            }
    }

    public void stop() {
        if (initState == 1)
            try {
                session.setActive(false);
                session.release();
            } catch (Exception e) {
                Logger.error(getClass().getName(), e);
            } finally {
                // Runs even when deactivating or releasing throws, so the old session is dropped
                // and a new one is built on next use.
                initState = 0;
            }
    }

    @Override
    public void onSeekTo(long position) {
        // The position is narrowed to int for the controller.
        AudioController.getInstance().seekTo((int) position, false);
    }
}
