/*
 * Declares the callbacks a player uses to report playing status, item loading, errors, state and
 * progress events to its owner, plus a release request.
 */
package app.player.bass;

import app.media.player.model.event.PlayStateEvent;
import app.core.video.event.player.VideoProgressEvent;
import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Listener for player events
 */
public interface PlayerCallback {

    void setPlaying(boolean playing);

    void playItem(MediaItem item, boolean newPlayItem);

    void prepareItem(MediaItem item, boolean shouldPlay);

    void onPlayerError(ErrorState errorState);

    void onStateChanged(PlayStateEvent state);

    void setMediaInfo(VideoProgressEvent videoProgressEvent);

    void release();
}
