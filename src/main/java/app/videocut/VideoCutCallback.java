package app.videocut;

/**
 * Hears how a video cut goes, on the main thread.
 */
public interface VideoCutCallback {

    /**
     * Share of the cut done, from 0 to 1.
     */
    void onProgress(float progress);

    /**
     * The cut file's path, or null when the cut failed.
     */
    void onComplete(String outputPath);
}
