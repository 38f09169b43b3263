package app.audio.effects;

/**
 * Process-wide owner of the music player's audio session: the session id that the player's
 * MediaPlayers share, and the left/right channel gains (the balance) the player applies to it.
 * Only the members the playback chain uses are here; the equaliser screens add theirs.
 */
public class AudioSessionManager {

    private static final AudioSessionManager instance = new AudioSessionManager();

    /**
     * -1 until the first player is created.
     */
    private int audioSessionId = -1;
    private boolean gainEnabled;
    private float bassGain = 1.0f;
    private float midGain = 1.0f;
    /**
     * How many gain changes are running (begin without end yet).
     */
    private int pendingChanges;

    private AudioSessionManager() {
    }

    public static AudioSessionManager getInstance() {
        return instance;
    }

    /**
     * The session every MediaPlayer of the music player joins, so effects bound to it survive
     * track changes.
     */
    public synchronized void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    public synchronized int getAudioSessionId() {
        return audioSessionId;
    }

    /**
     * Whether the balance is on; when off, both channels play at full gain.
     */
    public synchronized boolean isGainEnabled() {
        return gainEnabled;
    }

    /**
     * Gain of the left channel, 0 to 1.
     */
    public synchronized float getBassGain() {
        return bassGain;
    }

    /**
     * Gain of the right channel, 0 to 1.
     */
    public synchronized float getMidGain() {
        return midGain;
    }

    /**
     * Marks the start of a change of the channel gains made through the player.
     */
    public synchronized void beginEqualizerChange() {
        pendingChanges++;
    }

    /**
     * Marks the end of a change started with beginEqualizerChange.
     */
    public synchronized void endEqualizerChange() {
        if (pendingChanges > 0) {
            pendingChanges--;
        }
    }

    public synchronized boolean isChanging() {
        return pendingChanges > 0;
    }

    /**
     * Called when nothing uses the player any more (no screen and no service): drops what was
     * bound to the session. The id stays, since the player's MediaPlayers keep using it.
     */
    public synchronized void release() {
        pendingChanges = 0;
    }
}
