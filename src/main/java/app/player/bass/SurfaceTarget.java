/*
 * DisplayTarget bound to one Surface fixed at construction; the factory methods differ only in
 * that Surface, null for three of them, and the type code getType returns. attach gives the
 * Surface to the player, where null disconnects video output, while detach clears the display with
 * setDisplay(null) whatever the Surface was. PlaybackState starts with createEmpty.
 */
package app.player.bass;

import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Video output to surface
 */
public class SurfaceTarget implements DisplayTarget {

    private final Surface surface;
    private final int type;

    public SurfaceTarget(Surface surface, int type) {
        this.surface = surface;
        this.type = type;
    }

    public static SurfaceTarget createBlank() {
        return new SurfaceTarget(null, 4);
    }

    public static SurfaceTarget createEmpty() {
        return new SurfaceTarget(null, 0);
    }

    public static SurfaceTarget createSurface(Surface surface) {
        return new SurfaceTarget(surface, 1);
    }

    public static SurfaceTarget createNullSurface() {
        return new SurfaceTarget(null, 3);
    }

    public static SurfaceTarget createSurfaceAlt(Surface surface) {
        return new SurfaceTarget(surface, 2);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void attach(MediaPlayer player) {
        player.setSurface(surface);
    }

    @Override
    public void detach(MediaPlayer player) {
        player.setDisplay(null);
    }
}
