/*
 * Publishes the player to the system through a MediaSessionCompat. The constructor creates and
 * activates the session, and callers push track metadata and play/pause state into it. Transport
 * commands arriving from media buttons and system controls are routed to the AudioController
 * singleton. Call release once when the session is no longer needed.
 */
package app.media.session;

import android.content.Context;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerEngine;
import com.lb.library.FileUtils;

public class MediaSessionManager {
    private final Context context;
    private MediaSessionCompat session;

    public MediaSessionManager(Context context) {
        this.context = context;
        // Instance field initializers run before the constructor body, so callback is already
        // assigned when setup registers it.
        setup();
    }

    private void setup() {
        // Before Lollipop the session is given the player's media button receiver component so
        // hardware button events can reach it; later versions are constructed without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            session = new MediaSessionCompat(context, "MediaSessionManager", PlayerEngine.getInstance().getMediaButtonReceiver(), null);
        } else {
            session = new MediaSessionCompat(context, "MediaSessionManager");
        }
        // Both flags are set so that media buttons and transport controls reach the callback.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(callback);
        session.setActive(true);
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    protected boolean isPlaying() {
        return AudioController.getInstance().isPlaying();
    }

    public void release() {
        // The callback is detached before deactivating, so no command arrives while the session is
        // being torn down.
        session.setCallback(null);
        session.setActive(false);
        session.release();
    }

    public void updateMetadata(MediaItem item) {
        // If the file no longer exists, metadata is cleared rather than left showing a stale
        // track; the artist is reused as album artist.
        if (FileUtils.exists(item.getPath())) {
            MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
            metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle());
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtist());
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getAlbum());
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, item.getArtist());
            metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getDuration());
            session.setMetadata(metadata.build());

        } else {
            session.setMetadata(null);
        }
    }

    public void updatePlaybackState(long position) {
        // Playing or paused is read from the controller at call time, while the position comes
        // from the caller and the speed from the controller.
        int state = isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(state, position, AudioController.getInstance().getPlaybackSpeed());
        session.setPlaybackState(stateBuilder.build());
    }


    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        // Both onPause() and onPlay() toggle playback, so each flips the current state rather than forcing
        // play or pause.
        @Override
        public void onPause() {
            AudioController.getInstance().togglePlayback();
            super.onPause();
        }

        @Override
        public void onPlay() {
            AudioController.getInstance().togglePlayback();
            super.onPlay();
        }

        @Override
        public void onSkipToNext() {
            AudioController.getInstance().playNext();
            super.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            AudioController.getInstance().playPrevious();
            super.onSkipToPrevious();
        }

        @Override
        public void onSeekTo(long position) {
            // After handling the seek, the new position is reported straight back to the session.
            AudioController.getInstance().setRepeatMode((int) position, false);
            updatePlaybackState(position);
        }
    };
}
