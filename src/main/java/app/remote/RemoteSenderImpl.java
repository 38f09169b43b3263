/*
 * Wraps a MediaSessionCompat that publishes play state, metadata and album art, and routes
 * media-button events back through MediaButtonReceiver. The constructor creates the session. If
 * that throws, active stays false and every other method does nothing. start activates the
 * session, setPlaying and updateMetadata push state while it runs, and stop deactivates and
 * releases it. Nothing recreates the session afterwards. The static block works out the size limit
 * for art once per class load, and all instances share that limit.
 */
package app.remote;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MediaButtonReceiver;
import com.prisario.music.model.image.MusicIcons;
import com.lb.library.AppHolder;
import com.lb.library.DensityUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import java.lang.ref.SoftReference;

public class RemoteSenderImpl extends MediaSessionCompat.Callback implements RemoteSender {
    /**
     * Public and static, so every instance uses one limit. updateMetadata drops art that is larger
     * than these in either dimension.
     */
    public static int maxHeight;
    public static int maxWidth;
    private boolean active;
    /**
     * A soft reference lets the default album bitmap be reclaimed under memory pressure. It is
     * decoded again when next needed.
     */
    private SoftReference<Bitmap> cachedArt;
    private Context context;
    private MediaSessionCompat session;

    // Largest album art the system accepts in media metadata
    static {
        // On newer SDKs the limit comes from the platform dimension
        // config_mediaMetadataBitmapMaxSize. If that is missing, reads as 0 or throws, the limit
        // falls back to 320 dp in pixels. Other devices use the screen width for both sides.
        Context context = AppHolder.getInstance().getContext();
        if (DeviceUtils.isNewerSdk()) {
            Resources resources = context.getResources();
            int i = 0;
            try {
                int identifier = resources.getIdentifier("config_mediaMetadataBitmapMaxSize", "dimen", "android");
                if (identifier != 0) {
                    i = resources.getDimensionPixelSize(identifier);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Logger.DEBUG) {
                Log.i("RemoteImageTarget", "size:" + i);
            }
            if (i == 0) {
                i = DensityUtils.dp2px(context, 320.0f);
            }
            maxWidth = i;
            maxHeight = i;
        } else {
            int k = ScreenUtils.getScreenWidth(context);
            maxWidth = k;
            maxHeight = k;
        }
    }

    public RemoteSenderImpl(Context context) {
        this.context = context;
        try {
            // The media-button intent names MediaButtonReceiver explicitly, so the PendingIntent
            // can reach only that receiver.
            ComponentName componentName = new ComponentName(context, MediaButtonReceiver.class);
            Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
            intent.setComponent(componentName);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, 0);
            this.session = new MediaSessionCompat(context, "MusicPlayService", componentName, broadcast);
            this.session.setCallback(this);
            this.session.setFlags(3);
            // Set only after the session, its callback and its flags are all in place. A failure
            // at any step leaves the instance inactive.
            this.active = true;
        } catch (Exception e) {
            this.active = false;
        }
    }

    @Override
    public void setPlaying(boolean z) {
        if (this.active) {
            try {
                // Every call builds a new PlaybackStateCompat with position 0 and speed 0, so only
                // the play or pause state changes between calls.
                int i = 2;
                if (z) {
                    i = 3;
                }
                PlaybackStateCompat.Builder bVar = new PlaybackStateCompat.Builder();
                bVar.setActions(567L);
                bVar.setState(i, 0L, 0f);
                this.session.setPlaybackState(bVar.build());
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("RemoteSenderImpl", e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void updateMetadata(MediaItem mediaItem, Bitmap bitmap) {
        Bitmap bitmap2;
        if (this.active) {
            try {
                // Art passed in takes priority. Otherwise the cached default icon is used, and it
                // is decoded again when it was reclaimed or recycled.
                Bitmap bitmap3 = null;
                if (bitmap != null) {
                    bitmap2 = bitmap;
                } else {
                    Bitmap bitmap4 = this.cachedArt == null ? null : this.cachedArt.get();
                    if (bitmap4 == null || bitmap4.isRecycled()) {
                        bitmap4 = BitmapFactory.decodeResource(this.context.getResources(), MusicIcons.getDefaultAlbumIcon());
                        this.cachedArt = new SoftReference<>(bitmap4);
                    }
                    bitmap2 = bitmap4;
                }
                // Art that is too large is dropped, not scaled. Example: with both limits at 960,
                // a 1000×500 image is sent with no art, while a 960×960 image is kept.
                if (bitmap2 == null || bitmap2.isRecycled() || (bitmap2.getWidth() <= maxWidth && bitmap2.getHeight() <= maxHeight)) {
                    bitmap3 = bitmap2;
                }
                // Title, artist, album, duration and genre come straight from the item. Any
                // exception from here on is caught, so a failed update leaves the earlier metadata
                // in place.
                MediaMetadataCompat.Builder bVar = new MediaMetadataCompat.Builder();
                bVar.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaItem.getTitle());
                bVar.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mediaItem.getArtist());
                bVar.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mediaItem.getAlbum());
                bVar.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaItem.getDuration());
                bVar.putString(MediaMetadataCompat.METADATA_KEY_GENRE, mediaItem.getGenre());
                bVar.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap3);
                this.session.setMetadata(bVar.build());
                if (Logger.DEBUG) {
                    Log.e("RemoteSenderImpl", "setRemote");
                }
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("RemoteSenderImpl", e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean onMediaButtonEvent(Intent intent) {
        Context context = this.context;
        // Returns true so the session counts the event as handled, and the default
        // MediaSessionCompat.Callback handling is skipped.
        MediaButtonReceiver.handleMediaButton(context, intent);
        return true;
    }

    @Override
    public void start() {
        if (this.active) {
            try {
                this.session.setActive(true);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("RemoteSenderImpl", e.getMessage());
                }
            }
        }
    }

    @Override
    public void stop() {
        if (this.active) {
            try {
                // The session is deactivated before it is released. active stays true, so later
                // calls still reach the released session, and any exception they raise is caught.
                this.session.setActive(false);
                this.session.release();
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("RemoteSenderImpl", e.getMessage());
                }
            }
        }
    }
}
