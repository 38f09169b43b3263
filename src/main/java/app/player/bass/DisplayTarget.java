package app.player.bass;

import android.media.MediaPlayer;

/**
 * Video output target of a player
 */
public interface DisplayTarget {

	/**
	 * Type code fixed by the SurfaceTarget factory that built the target.
	 */
	int getType();

	void attach(MediaPlayer player);

	void detach(MediaPlayer player);

}
