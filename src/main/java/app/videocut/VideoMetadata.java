package app.videocut;

/**
 * Size, rotation (degrees) and length (ms) of a video file, as read before cutting it.
 */
public class VideoMetadata {

    private int width;
    private int height;
    private int rotation;
    private int duration;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
