package app.core.video.event.player;

/**
 * Posted when the player's volume level changes.
 */
public class VolumeLevel {

    private final int level;

    private VolumeLevel(int level) {
        this.level = level;
    }

    public static VolumeLevel create(int level) {
        return new VolumeLevel(level);
    }

    public int getLevel() {
        return level;
    }
}
