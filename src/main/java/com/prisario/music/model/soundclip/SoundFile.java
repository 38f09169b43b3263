/*
 * Reads an audio file in two passes and later cuts a clip from it. load checks the extension, then
 * readFrames walks the platform extractor once to record each compressed frame's start time and
 * size (and, for raw PCM, its peak), and readGains decodes the song so every other source also
 * gets one peak per frame. The three frame arrays grow together and stay index-aligned, with
 * numFrames saying how many entries count. writeClip reopens the file, seeks to a frame and copies
 * frames unchanged, choosing raw bytes, a muxer or a WAV header by the stored file type.
 */
package com.prisario.music.model.soundclip;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.prisario.music.model.soundclip.writer.AudioWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * A song read for the ringtone cutter: the list of its compressed frames (time and size of each,
 * as the platform extractor splits the file) with one loudness value per frame for the waveform.
 * A clip is written by copying whole frames, so it keeps the source's format and quality: raw MP3
 * frames for mp3, an MPEG-4 container for m4a, PCM with a new header for wav.
 */
public class SoundFile {

    private static final String TAG = "SoundFile";
    private static final String[] SUPPORTED = {"mp3", "m4a", "wav"};
    /**
     * How long each codec dequeue call waits, in microseconds (10 ms), before the decode loop
     * moves on and tries again.
     */
    private static final long TIMEOUT_US = 10000;

    private final String path;
    private final String fileType;
    /**
     * The audio track's format, kept from the first openExtractor call; it configures the decoder
     * and becomes the muxer's track format.
     */
    private MediaFormat format;
    private String mime;
    private int sampleRate;
    private int channels;
    private int numFrames;
    /**
     * Per-frame data, index-aligned across the three arrays; only the first numFrames entries
     * count, and ensureCapacity grows all three together.
     */
    private long[] frameTimesUs = new long[1024];
    private int[] frameSizes = new int[1024];
    private int[] frameGains = new int[1024];
    /**
     * The largest compressed frame seen, used to size the read buffers when writing so each
     * recorded frame fits.
     */
    private int maxFrameSize;
    /**
     * The song's length: the larger of the format's duration and the last frame's start plus the
     * gap before it.
     */
    private long durationUs;

    private SoundFile(String path, String fileType) {
        this.path = path;
        this.fileType = fileType;
    }

    /**
     * Whether clips can be cut from files with this extension (given without the dot; any case).
     */
    public static boolean isSupported(String extension) {
        if (extension == null) {
            return false;
        }
        String ext = extension.toLowerCase(Locale.ROOT);
        // A leading dot is stripped, so ".MP3" and "mp3" both match.
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        for (String type : SUPPORTED) {
            if (type.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the file's frames and loudness. Slow (it decodes the whole song), so it runs off the
     * main thread. Returns null when the file can't be read or has no frames.
     */
    public static SoundFile load(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // The type is the text after the last dot, lower-cased; a path without a dot is rejected
        // by the check below.
        String type = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (!isSupported(type)) {
            return null;
        }
        SoundFile file = new SoundFile(path, type);
        try {
            // Gains are read only after the frames are known, because decodeGains maps each
            // decoded buffer to a frame by its time; a file with no frames yields null.
            if (file.readFrames() && file.numFrames > 0) {
                file.readGains();
                return file;
            }
        } catch (Exception e) {
            // An exception from either pass is logged and turns into null rather than reaching the
            // caller.
            Log.w(TAG, "load failed: " + path, e);
        }
        return null;
    }

    /**
     * The source's type as its extension ("mp3", "m4a", "wav"); the clip is written in it.
     */
    public String getFileType() {
        return fileType;
    }

    public String getPath() {
        return path;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * The loudness of each frame, 0 to 32767 (the peak of its decoded samples).
     */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getDurationMillis() {
        return (int) (durationUs / 1000);
    }

    /**
     * The start time of a frame in milliseconds; the frame count gives the song's end.
     */
    public int frameToMillis(int frame) {
        // Out-of-range frames are clamped: negative gives 0 and the frame count or more gives the
        // duration, so frameToMillis(numFrames) marks the song's end.
        if (frame <= 0) {
            return 0;
        }
        if (frame >= numFrames) {
            return getDurationMillis();
        }
        // The division truncates: a frame starting at 26122 µs gives 26 ms.
        return (int) (frameTimesUs[frame] / 1000);
    }

    /**
     * The first frame that starts at or after the time (the frame count when none does).
     */
    public int millisToFrame(int millis) {
        // Binary search for the lowest index whose start time is not before the given time;
        // frameTimesUs must be ascending. Example: frames at 0, 26000 and 52000 µs with 30 ms give
        // 2, 0 ms gives 0, and 60 ms gives 3, the frame count.
        long us = millis * 1000L;
        int low = 0;
        int high = numFrames;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (frameTimesUs[mid] < us) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    /**
     * Writes frames [startFrame, startFrame + frameCount) through the writer and tells the writer
     * whether it worked. The frame range is clamped to the song.
     */
    public boolean writeClip(AudioWriter writer, int startFrame, int frameCount) {
        // The start is clamped to [0, numFrames - 1] and at least one frame is written: startFrame
        // 500 with frameCount 0 in a 400-frame song gives start 399 and end 400.
        int start = Math.max(0, Math.min(startFrame, numFrames - 1));
        int end = Math.min(numFrames, start + Math.max(1, frameCount));
        boolean success = false;
        try {
            if ("m4a".equals(fileType)) {
                success = writeMpeg4(writer, start, end);
            } else if ("wav".equals(fileType)) {
                success = writeWav(writer, start, end);
            } else {
                success = writeRawFrames(writer, start, end);
            }
        } catch (Exception e) {
            // A failure in any writer is logged and becomes false instead of propagating.
            Log.w(TAG, "writeClip failed", e);
            success = false;
        }
        // The writer hears the result on every path, including after an exception.
        writer.finish(success);
        return success;
    }

    private MediaExtractor openExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            // If setting the source fails, the extractor is released before the exception is
            // rethrown, so its native resources don't linger.
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        int track = -1;
        // The first track whose MIME type starts with "audio/" is used; a file without one fails
        // with IOException after releasing the extractor.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String trackMime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (trackMime != null && trackMime.startsWith("audio/")) {
                track = i;
                break;
            }
        }
        if (track < 0) {
            extractor.release();
            throw new IOException("no audio track in " + path);
        }
        extractor.selectTrack(track);
        // The format is taken only on the first opening, so later extractors for decoding or
        // writing reuse the same object.
        if (format == null) {
            format = extractor.getTrackFormat(track);
        }
        return extractor;
    }

    /**
     * First pass: the time and size of every compressed frame, without decoding.
     */
    private boolean readFrames() throws IOException {
        MediaExtractor extractor = openExtractor();
        try {
            mime = format.getString(MediaFormat.KEY_MIME);
            // Missing sample rate and channel count fall back to 44100 and 2; the read buffer is
            // the larger of the format's maximum input size and 64 KiB so readSampleData has room
            // for a frame.
            sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
            channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
            int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0;
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(capacity, 64 * 1024));
            // For raw PCM the extracted samples are already decoded, so their peak is taken here
            // and readGains skips the decoder.
            boolean raw = "audio/raw".equals(mime);
            while (true) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                // A negative size marks the end of the stream.
                if (size < 0) {
                    break;
                }
                // Growing before the writes keeps index numFrames in bounds.
                ensureCapacity(numFrames + 1);
                frameTimesUs[numFrames] = extractor.getSampleTime();
                frameSizes[numFrames] = size;
                if (raw) {
                    frameGains[numFrames] = peakOf16BitPcm(buffer, 0, size);
                }
                maxFrameSize = Math.max(maxFrameSize, size);
                numFrames++;
                extractor.advance();
            }
        } finally {
            extractor.release();
        }
        // The last frame has no successor, so its length is taken as the gap between the last two
        // start times. Example: last frames at 9,974,000 and 10,000,000 µs give a 26,000 µs gap
        // and a frame-based end of 10,026,000 µs, which beats a format duration of 10,000,000, so
        // the song lasts 10,026 ms.
        long lastFrameUs = numFrames > 1 ? frameTimesUs[numFrames - 1] - frameTimesUs[numFrames - 2] : 0;
        long formatDuration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        durationUs = numFrames > 0 ? Math.max(formatDuration, frameTimesUs[numFrames - 1] + lastFrameUs) : formatDuration;
        // Returns true or throws; a file without frames is rejected by load's frame-count check.
        return true;
    }

    /**
     * Second pass: decodes the song and keeps each frame's peak level. PCM sources got theirs in
     * the first pass; when decoding fails the frame sizes stand in, scaled to the same range.
     */
    private void readGains() {
        if ("audio/raw".equals(mime)) {
            return;
        }
        try {
            decodeGains();
        } catch (Exception e) {
            Log.w(TAG, "decoding failed, the waveform shows frame sizes", e);
            // Each gain becomes the frame's size scaled so the largest frame maps to 32767.
            // Example: with a largest frame of 418 bytes, a 209-byte frame gets 16383; a zero
            // maximum gives all zeros instead of dividing by zero.
            for (int i = 0; i < numFrames; i++) {
                frameGains[i] = maxFrameSize == 0 ? 0 : (int) (frameSizes[i] * 32767L / maxFrameSize);
            }
        }
    }

    private void decodeGains() throws IOException {
        // Gains are cleared first because each frame keeps the maximum over every decoded buffer
        // mapped to it.
        Arrays.fill(frameGains, 0);
        MediaExtractor extractor = openExtractor();
        MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        try {
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                // Each turn feeds at most one compressed frame and then collects at most one
                // decoded buffer; a negative index means no buffer was free within the timeout and
                // the loop just goes round again.
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        // A missing input buffer is handled like the end of the stream.
                        int size = in == null ? -1 : extractor.readSampleData(in, 0);
                        if (size < 0) {
                            // An empty buffer flagged end-of-stream tells the decoder no input
                            // remains; the loop then runs until that flag comes back on an output
                            // buffer.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    if (out != null && info.size > 0) {
                        // The buffer's presentation time picks the frame holding it, clamped to
                        // valid frames; when several buffers land on one frame, the largest peak
                        // stays.
                        int frame = Math.min(numFrames - 1, Math.max(0, millisToFrameUs(info.presentationTimeUs)));
                        int peak = peakOf16BitPcm(out, info.offset, info.size);
                        frameGains[frame] = Math.max(frameGains[frame], peak);
                    }
                    // Every dequeued output buffer goes back to the codec, empty ones included.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
        } finally {
            // Release of the codec and the extractor still runs if stop throws.
            try {
                codec.stop();
            } catch (Exception ignored) {
                // a codec that never started can't be stopped
            }
            codec.release();
            extractor.release();
        }
    }

    /**
     * The frame that holds the given time (the last one starting at or before it).
     */
    private int millisToFrameUs(long timeUs) {
        // Binary search for the last frame starting at or before the time; mid rounds up so that
        // setting low = mid always moves forward. Example: frames at 0, 26000 and 52000 µs with
        // 30000 µs give 1, and a time before the first frame gives 0.
        int low = 0;
        int high = numFrames - 1;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (frameTimesUs[mid] <= timeUs) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    private static int peakOf16BitPcm(ByteBuffer buffer, int offset, int size) {
        // A duplicate gets little-endian order without changing the caller's buffer's byte order,
        // and the absolute reads leave its position alone.
        ByteBuffer pcm = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        // Samples are read as signed 16-bit pairs from offset to offset + size; an odd trailing
        // byte is skipped.
        for (int i = offset; i + 1 < offset + size; i += 2) {
            int value = Math.abs((int) pcm.getShort(i));
            if (value > peak) {
                peak = value;
            }
        }
        // The absolute value of -32768 is 32768, so the result is capped at 32767.
        return Math.min(peak, 32767);
    }

    private void ensureCapacity(int count) {
        if (count > frameTimesUs.length) {
            // Capacity at least doubles, so adding frames one at a time copies the arrays only a
            // logarithmic number of times.
            int newLength = Math.max(count, frameTimesUs.length * 2);
            frameTimesUs = Arrays.copyOf(frameTimesUs, newLength);
            frameSizes = Arrays.copyOf(frameSizes, newLength);
            frameGains = Arrays.copyOf(frameGains, newLength);
        }
    }

    /**
     * Positions a new extractor on the start frame.
     */
    private MediaExtractor openAt(int startFrame) throws IOException {
        MediaExtractor extractor = openExtractor();
        extractor.seekTo(frameTimesUs[startFrame], MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // Audio frames are all sync frames, but the extractor may land a frame early.
        while (extractor.getSampleTime() >= 0 && extractor.getSampleTime() < frameTimesUs[startFrame]) {
            extractor.advance();
        }
        return extractor;
    }

    /**
     * Opens the writer's stream; when that fails, the extractor opened for it is released first.
     */
    private static OutputStream openOutputStream(AudioWriter writer, MediaExtractor extractor) throws IOException {
        try {
            // Throwable is caught so the extractor is released on any failure; the original is
            // rethrown unchanged.
            return writer.openOutputStream();
        } catch (Throwable t) {
            extractor.release();
            throw t;
        }
    }

    private boolean writeRawFrames(AudioWriter writer, int start, int end) throws IOException {
        MediaExtractor extractor = openAt(start);
        OutputStream out = openOutputStream(writer, extractor);
        try {
            // The buffer holds the largest recorded frame (at least 1 KiB); the byte array mirrors
            // it because OutputStream writes from arrays.
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(maxFrameSize, 1024));
            byte[] bytes = new byte[buffer.capacity()];
            for (int i = start; i < end; i++) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                // Copying ends early if the file runs out before the clip's end frame.
                if (size < 0) {
                    break;
                }
                buffer.get(bytes, 0, size);
                out.write(bytes, 0, size);
                extractor.advance();
            }
            out.flush();
            // The finally block releases the extractor and closes the stream on every path,
            // including after a failed write.
            return true;
        } finally {
            extractor.release();
            out.close();
        }
    }

    private boolean writeMpeg4(AudioWriter writer, int start, int end) throws IOException {
        MediaExtractor extractor = openAt(start);
        MediaMuxer muxer;
        try {
            // If the writer can't open a muxer, the extractor is released before rethrowing.
            muxer = writer.openMuxer(MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Throwable t) {
            extractor.release();
            throw t;
        }
        // started records whether muxer.start ran, since stop is only attempted after a start;
        // release runs either way.
        boolean started = false;
        try {
            int track = muxer.addTrack(format);
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(maxFrameSize, 1024));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Timestamps are shifted so the clip's first frame plays at time zero: with a clip
            // starting at 30,000,000 µs, the frame at 30,026,000 is written as 26,000.
            long firstUs = frameTimesUs[start];
            for (int i = start; i < end; i++) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                // Each sample is flagged as a key frame, in line with the sync-frame seek that
                // reached it.
                info.set(0, size, extractor.getSampleTime() - firstUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                muxer.writeSampleData(track, buffer, info);
                extractor.advance();
            }
            return true;
        } finally {
            extractor.release();
            try {
                if (started) {
                    muxer.stop();
                }
            } finally {
                muxer.release();
            }
        }
    }

    private boolean writeWav(AudioWriter writer, int start, int end) throws IOException {
        // The data size is the sum of the clip's frame sizes, fixed up front because the header
        // precedes the data.
        long dataSize = 0;
        for (int i = start; i < end; i++) {
            dataSize += frameSizes[i];
        }
        int bitsPerSample = 16;
        MediaExtractor extractor = openAt(start);
        OutputStream out = openOutputStream(writer, extractor);
        try {
            out.write(wavHeader(dataSize, sampleRate, channels, bitsPerSample));
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(maxFrameSize, 1024));
            byte[] bytes = new byte[buffer.capacity()];
            long written = 0;
            // Reading stops once dataSize bytes are out, and a larger read is trimmed to what
            // remains.
            for (int i = start; i < end && written < dataSize; i++) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                size = (int) Math.min(size, dataSize - written);
                buffer.get(bytes, 0, size);
                out.write(bytes, 0, size);
                written += size;
                extractor.advance();
            }
            // A short read is padded with silence so the header's sizes stay true.
            byte[] zeros = new byte[4096];
            while (written < dataSize) {
                int n = (int) Math.min(zeros.length, dataSize - written);
                out.write(zeros, 0, n);
                written += n;
            }
            out.flush();
            return true;
        } finally {
            extractor.release();
            out.close();
        }
    }

    /**
     * Builds a 44-byte RIFF/WAVE header for uncompressed PCM, every field little-endian.
     */
    private static byte[] wavHeader(long dataSize, int sampleRate, int channels, int bitsPerSample) {
        // Example: 44100 Hz, 2 channels and 16 bits give a byte rate of 176400 and a block align
        // of 4.
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        // The RIFF size counts everything after its own field: the 36 remaining header bytes plus
        // the data.
        header.putInt((int) (36 + dataSize));
        header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        // The fmt chunk is 16 bytes long and format tag 1 means PCM.
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) channels);
        header.putInt(sampleRate);
        header.putInt(byteRate);
        header.putShort((short) (channels * bitsPerSample / 8));
        header.putShort((short) bitsPerSample);
        header.put(new byte[]{'d', 'a', 't', 'a'});
        header.putInt((int) dataSize);
        return header.array();
    }
}
