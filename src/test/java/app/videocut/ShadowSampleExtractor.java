package app.videocut;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A MediaExtractor over tracks given here per file: each sample has its time, whether it is a
 * sync frame, and one byte that names it, so a muxed file tells which samples it got. Seeking
 * with SEEK_TO_CLOSEST_SYNC lands on the last sync sample at or before the time, as on a device.
 */
@Implements(MediaExtractor.class)
public class ShadowSampleExtractor {

    private static final Map<String, List<Track>> FILES = new HashMap<>();

    private List<Track> tracks;
    private Track selected;
    private int position;

    private static final class Track {
        final MediaFormat format;
        final long[] times;
        final boolean[] sync;
        final byte[] names;

        Track(MediaFormat format, long[] times, boolean[] sync, byte[] names) {
            this.format = format;
            this.times = times;
            this.sync = sync;
            this.names = names;
        }
    }

    /**
     * A track of count samples, stepUs apart from 0, every syncEvery-th one a sync frame; the
     * sample i is the byte firstName + i.
     */
    public static void addTrack(String path, String mime, int count, long stepUs, int syncEvery, int firstName) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16);
        long[] times = new long[count];
        boolean[] sync = new boolean[count];
        byte[] names = new byte[count];
        for (int i = 0; i < count; i++) {
            times[i] = i * stepUs;
            sync[i] = i % syncEvery == 0;
            names[i] = (byte) (firstName + i);
        }
        FILES.computeIfAbsent(path, key -> new ArrayList<>()).add(new Track(format, times, sync, names));
    }

    public static void clear() {
        FILES.clear();
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        tracks = FILES.get(path);
        if (tracks == null) {
            throw new IOException("no media in " + path);
        }
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return tracks.get(index).format;
    }

    @Implementation
    protected void selectTrack(int index) {
        selected = tracks.get(index);
        position = 0;
    }

    @Implementation
    protected void unselectTrack(int index) {
        selected = null;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        position = 0;
        for (int i = 0; i < selected.times.length && selected.times[i] <= timeUs; i++) {
            if (selected.sync[i]) {
                position = i;
            }
        }
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (selected == null || position >= selected.times.length) {
            return -1;
        }
        buffer.put(offset, selected.names[position]);
        return 1;
    }

    @Implementation
    protected long getSampleTime() {
        return position < selected.times.length ? selected.times[position] : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        return position < selected.times.length && selected.sync[position] ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected boolean advance() {
        position++;
        return position < selected.times.length;
    }

    @Implementation
    protected void release() {
    }
}
