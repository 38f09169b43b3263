package app.videocut;

/**
 * The tracks a video cut copies: for the video and the audio track, its index in the extractor
 * and in the muxer (-1 while there is none), and the largest sample size of the tracks, which
 * sizes the copy buffer.
 */
public class TrackSelector {

    private int videoExtractorIndex = -1;
    private int videoMuxerIndex = -1;
    private int audioExtractorIndex = -1;
    private int audioMuxerIndex = -1;
    private int maxInputSize;

    public boolean hasVideo() {
        return videoExtractorIndex != -1 && videoMuxerIndex != -1;
    }

    public boolean hasAudio() {
        return audioExtractorIndex != -1 && audioMuxerIndex != -1;
    }

    public int getVideoExtractorIndex() {
        return videoExtractorIndex;
    }

    public void setVideoExtractorIndex(int videoExtractorIndex) {
        this.videoExtractorIndex = videoExtractorIndex;
    }

    public int getVideoMuxerIndex() {
        return videoMuxerIndex;
    }

    public void setVideoMuxerIndex(int videoMuxerIndex) {
        this.videoMuxerIndex = videoMuxerIndex;
    }

    public int getAudioExtractorIndex() {
        return audioExtractorIndex;
    }

    public void setAudioExtractorIndex(int audioExtractorIndex) {
        this.audioExtractorIndex = audioExtractorIndex;
    }

    public int getAudioMuxerIndex() {
        return audioMuxerIndex;
    }

    public void setAudioMuxerIndex(int audioMuxerIndex) {
        this.audioMuxerIndex = audioMuxerIndex;
    }

    public int getMaxInputSize() {
        return maxInputSize;
    }

    /**
     * Keeps the largest size given, so the buffer fits the samples of every selected track.
     */
    public void setMaxInputSize(int maxInputSize) {
        this.maxInputSize = Math.max(this.maxInputSize, maxInputSize);
    }

    @Override
    public String toString() {
        return "TrackSelector{video=" + videoExtractorIndex + "/" + videoMuxerIndex
                + ", audio=" + audioExtractorIndex + "/" + audioMuxerIndex
                + ", maxInputSize=" + maxInputSize + '}';
    }
}
