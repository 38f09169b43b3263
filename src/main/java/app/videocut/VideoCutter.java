/*
 * Cuts a time range out of a video by copying its compressed samples, without re-encoding, from a
 * MediaExtractor into an MPEG-4 MediaMuxer on a background thread, and reports progress and the
 * result on the main thread. start3 stores the request and sets a static running flag, which the
 * main-thread handler clears only when a completion message arrives. cutVideo copies the video
 * track first and then the audio track, each with timestamps rebased to zero. On Android R and
 * later with scoped storage it writes through a new MediaStore entry; otherwise it writes a ".tmp"
 * file and renames it to the output path. cancel sets a signal that stops both copy loops and
 * suppresses callbacks.
 */
package app.videocut;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.math.MathUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.AppHolder;
import com.lb.library.CancelSignal;
import com.lb.library.FileUtils;
import com.lb.library.CloseUtils;
import com.lb.library.ValueUtils;
import com.lb.library.Logger;

import bus.EventBus;
import app.event.media.MediaListChangedEvent;
import app.core.video.util.MediaSetUtils;

import java.io.File;
import java.nio.ByteBuffer;

@TargetApi(18)
public class VideoCutter {

    /**
     * Static, so it is shared by every instance: start3 sets it, and only the handler's completion
     * case clears it, so a second start3 during a cut does nothing and never calls its callback.
     */
    private static boolean running;
    /**
     * Polled by both copy loops between samples and by the handler before each callback; start3
     * does not replace or reset it.
     */
    private CancelSignal cancelToken = new CancelSignal();
    private String sourcePath;  //资源路径
    /**
     * startTime and endTime are in milliseconds; cutVideo multiplies them by 1000 to get the
     * microseconds the extractor and muxer use.
     */
    private long startTime;
    private long endTime;
    private String outputPath;  //保存路径
    private VideoCutCallback callback;
    /**
     * Runs on the main looper so callbacks reach the UI thread: what 0 carries a Float progress
     * from 0 to 1, and what 1 carries a Boolean success flag.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!cancelToken.isCancelled() && callback != null) {
                        callback.onProgress((Float) msg.obj);
                    }
                    break;
                case 1:
                    if (!cancelToken.isCancelled() && callback != null) {
                        // Success hands the caller outputPath and failure hands it null; clearing
                        // callback and running afterwards happens even when the cut was cancelled.
                        callback.onComplete(((Boolean) msg.obj) ? outputPath : null);
                    }
                    callback = null;
                    running = false;
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread and reports through progressHandler, in the scoped-storage branch
     * from the scan callback and otherwise directly or from the catch block.
     */
    private void cutVideo(Context context) {
        MediaExtractor mediaExtractor = null;
        MediaMuxer mediaMuxer = null;
        // Only the legacy-storage branch writes this temp file; the finally block deletes it in
        // every case.
        String tempPath = outputPath + ".tmp";
        File file = new File(tempPath);
        // Doubles as the success flag: the catch block reports whatever it holds, so an exception
        // thrown after a successful rename still reports true.
        boolean rename = false;
        // Becomes true only once mediaMuxer.stop() returns; the finally block uses it to tell a
        // finished MediaStore entry from an unfinished one.
        boolean stopped = false;
        Uri uri = null;
        ParcelFileDescriptor pfd = null;
        int api = Build.VERSION.SDK_INT;
        try {
            if (api >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/VideoPlayerCut");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(outputPath).getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                // Creates a MediaStore video entry under DCIM/VideoPlayerCut that takes only the
                // file name from outputPath; the muxer then writes through the "rw" descriptor
                // opened on that entry.
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
                mediaMuxer = new MediaMuxer(pfd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else {
                FileUtils.prepareFile(tempPath, true);
                mediaMuxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            //先设置要解封装的文件
            mediaExtractor = new MediaExtractor();
            // Rotation falls back to 0 if the metadata can't be read, and the hint has to be set
            // before mediaMuxer.start().
            VideoMetadata metaData = retrieveVideoInfo(sourcePath);
            mediaExtractor.setDataSource(sourcePath);
            mediaMuxer.setOrientationHint(metaData.getRotation());

            // Only audio/ and video/ tracks reach the muxer and any other track is dropped; if
            // several tracks share a kind, the last one in extractor order wins.
            TrackSelector selector = new TrackSelector();
            int trackCount = mediaExtractor.getTrackCount();
            for (int index = 0; index < trackCount; index++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(index);
                String mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("audio/")) {
                    selector.setAudioExtractorIndex(index);
                    selector.setAudioMuxerIndex(mediaMuxer.addTrack(trackFormat));
                    // Each matched track overwrites the size, so the shared buffer is sized from
                    // the last audio or video track found.
                    selector.setMaxInputSize(trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    if (Logger.DEBUG) {
                        Log.e("VideoCutter", selector.toString());
                    }
                } else if (mimeType.startsWith("video/")) {
                    selector.setVideoExtractorIndex(index);
                    selector.setVideoMuxerIndex(mediaMuxer.addTrack(trackFormat));
                    selector.setMaxInputSize(trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    if (Logger.DEBUG) {
                        Log.e("VideoCutter", selector.toString());
                    }
                }

            }
            if (Logger.DEBUG) {
                Log.e("VideoCutter", selector.toString());
            }


            //初始化buffer 以及变量
            mediaMuxer.start();
            // A single buffer serves both loops, since only one track is selected at a time.
            ByteBuffer byteBuffer = ByteBuffer.allocate(selector.getMaxInputSize());
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
            // Example: startTime 2000 and endTime 7000 give 2,000,000 and 7,000,000 µs, so
            // durationUs is 5,000,000.
            long startTimeUs = startTime * 1000L;
            long endTimeUs = endTime * 1000L;
            long durationUs = endTimeUs - startTimeUs;
            if (Logger.DEBUG) {
                Log.e("VideoCutter", "startTime:" + startTimeUs);
                Log.e("VideoCutter", "endTime:" + endTimeUs);
            }

            //信息配置完毕

            if (selector.hasVideo()) {
                //手动设置每帧之间的间隔时间
                long prevSampleTime = -1;
                long prevSampleDiff = -1;
                //先转视频
                mediaExtractor.selectTrack(selector.getVideoExtractorIndex());
                // Seeks to the sync sample nearest the start, which can fall slightly before or
                // after it; output time still counts from zero at whatever sample the seek lands
                // on.
                mediaExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                videoBufferInfo.presentationTimeUs = 0;
                while (!cancelToken.isCancelled()) {
                    videoBufferInfo.offset = 0;
                    // A negative size means the extractor has no more samples, so the loop ends.
                    videoBufferInfo.size = mediaExtractor.readSampleData(byteBuffer, 0);
                    if (videoBufferInfo.size < 0) {
                        break;
                    }
                    videoBufferInfo.flags = mediaExtractor.getSampleFlags();
                    long sampleTime = mediaExtractor.getSampleTime();
                    // On the first sample prevSampleTime is -1 and the diff means nothing, so the
                    // branch below skips it and that sample is written at time 0; abs() keeps
                    // output timestamps from ever decreasing, even where sample times go
                    // backwards.
                    long sampleDiff = Math.abs(sampleTime - prevSampleTime);
                    if (prevSampleTime != -1) {
                        // prevSampleDiff keeps the smallest gap seen so far.
                        if (prevSampleDiff == -1 || prevSampleDiff > sampleDiff) {
                            prevSampleDiff = sampleDiff;
                        }
                        //间隔超过最小间隔的1.5倍时按最小间隔计
                        if (sampleDiff * 2 > prevSampleDiff * 3) {
                            sampleDiff = prevSampleDiff;
                        }
                        videoBufferInfo.presentationTimeUs += sampleDiff;
                    }
                    // A sample stamped exactly at durationUs is still written; the first sample
                    // past it ends the track.
                    if (videoBufferInfo.presentationTimeUs > durationUs) {
                        break;
                    }
                    mediaMuxer.writeSampleData(selector.getVideoMuxerIndex(), byteBuffer, videoBufferInfo);
                    mediaExtractor.advance();
                    // Video fills 0 to 0.8 of the progress range and audio fills 0.8 to 1; halfway
                    // through a 5 s cut, video reports 0.4 and audio reports 0.9.
                    float videoProgress = videoBufferInfo.presentationTimeUs * 0.8f / durationUs;
                    progressHandler.obtainMessage(0, MathUtils.clamp(videoProgress, 0f, 1f)).sendToTarget();
                    prevSampleTime = sampleTime;
                }
                // Unselecting keeps the audio pass from reading video samples.
                mediaExtractor.unselectTrack(selector.getVideoExtractorIndex());
                if (Logger.DEBUG) {
                    Log.e("VideoCutter", "视频部分完成");
                }
            }
            if (selector.hasAudio()) {
                mediaExtractor.selectTrack(selector.getAudioExtractorIndex());
                // The audio track seeks again on its own and rebases to zero from its own first
                // sample, using the same gap clamping as the video loop.
                mediaExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                audioBufferInfo.presentationTimeUs = 0;
                long prevSampleTime = -1;
                long prevSampleDiff = -1;
                while (!cancelToken.isCancelled()) {
                    audioBufferInfo.offset = 0;
                    audioBufferInfo.size = mediaExtractor.readSampleData(byteBuffer, 0);
                    if (audioBufferInfo.size < 0) {
                        break;
                    }
                    audioBufferInfo.flags = mediaExtractor.getSampleFlags();
                    long sampleTime = mediaExtractor.getSampleTime();
                    long sampleDiff = Math.abs(sampleTime - prevSampleTime);
                    if (prevSampleTime != -1) {
                        if (prevSampleDiff == -1 || prevSampleDiff > sampleDiff) {
                            prevSampleDiff = sampleDiff;
                        }
                        if (sampleDiff * 2 > prevSampleDiff * 3) {
                            sampleDiff = prevSampleDiff;
                        }
                        audioBufferInfo.presentationTimeUs += sampleDiff;
                    }
                    if (audioBufferInfo.presentationTimeUs > durationUs) {
                        break;
                    }
                    mediaMuxer.writeSampleData(selector.getAudioMuxerIndex(), byteBuffer, audioBufferInfo);
                    mediaExtractor.advance();
                    float videoProgress = 0.8f + audioBufferInfo.presentationTimeUs * 0.2f / durationUs;
                    progressHandler.obtainMessage(0, MathUtils.clamp(videoProgress, 0f, 1f)).sendToTarget();
                    prevSampleTime = sampleTime;
                }
                mediaExtractor.unselectTrack(selector.getAudioExtractorIndex());
                if (Logger.DEBUG) {
                    Log.e("VideoCutter", "音频部分完成");
                }
            }
            // Finalizes the MP4; if this is never reached, the finally block removes the
            // MediaStore entry.
            mediaMuxer.stop();
            stopped = true;
            if (Logger.DEBUG) {
                Log.e("VideoCutter", "结束");
            }
            if (api >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
                // The one-element array lets the client reach the connection object, which only
                // exists after the constructor returns; on scan completion it disconnects and
                // reports success.
                final MediaScannerConnection[] scanHolder = new MediaScannerConnection[1];
                MediaScannerConnection mediaScan = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        scanHolder[0].disconnect();
                        progressHandler.obtainMessage(1, true).sendToTarget();
                    }
                });
                scanHolder[0] = mediaScan;
                mediaScan.connect();
                mediaScan.scanFile(outputPath, "video/mp4");
            } else {
                // Renames only when the cut wasn't cancelled and the temp file has content;
                // otherwise rename stays false and failure is reported.
                if (!cancelToken.isCancelled() && file.exists() && file.length() > 0)
                    rename = file.renameTo(new File(outputPath));

                if (rename) {
                    // After a successful rename it triggers a media scan and posts a list-changed
                    // event so media lists can refresh.
                    MediaSetUtils.scanFile(AppHolder.getInstance().getApplication(), outputPath);
                    EventBus.getInstance().post(MediaListChangedEvent.create(1, -1));
                }
                progressHandler.obtainMessage(1, rename).sendToTarget();
                if (Logger.DEBUG) {
                    Log.e("VideoCutter", "重命名:" + rename);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.error("VideoCutter", e);
            }
            progressHandler.obtainMessage(1, rename).sendToTarget();
        } finally {
            // Each release step swallows and logs its own exception, so a failure in one does not
            // skip the others.
            CloseUtils.close(pfd);
            releaseExtractor(mediaExtractor);
            releaseMuxer(mediaMuxer);
            // Removes the MediaStore entry if the muxer never stopped or the cut was cancelled,
            // including a cancel that came after stop().
            if (uri != null && (!stopped || cancelToken.isCancelled())) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    Logger.error("VideoCutter", e);
                }
            }
            // Deleting the temp path is harmless after a rename or in the scoped-storage branch,
            // where no file is there.
            file.delete();
        }
    }

    private void releaseExtractor(MediaExtractor mediaExtractor) {
        if (mediaExtractor != null) {
            try {
                mediaExtractor.release();
            } catch (Exception e) {
                Logger.error("VideoCutter", e);
            }
        }
    }


    private void releaseMuxer(MediaMuxer mediaMuxer) {
        if (mediaMuxer != null) {
            try {
                mediaMuxer.release();
            } catch (Exception e) {
                Logger.error("VideoCutter", e);
            }
        }
    }


    /**
     * Width, height and duration are read but only rotation is used here; each field falls back to
     * 0 when it is missing or unparsable, or when retrieval throws.
     */
    private static VideoMetadata retrieveVideoInfo(String videoPath) {
        MediaMetadataRetriever metaRetriever = null;
        String orientation = null;
        String duration = null;
        String width = null;
        String height = null;

        try {
            metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(videoPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                orientation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            }
        } catch (Exception ex) {
            Logger.error("VideoCutter", ex);
        } finally {
            if (metaRetriever != null) {
                try {
                    metaRetriever.release();
                } catch (Exception e) {
                    Logger.error("VideoCutter", e);
                }
            }
        }

        VideoMetadata metaData = new VideoMetadata();
        metaData.setWidth(ValueUtils.parseInt(width, 0));
        metaData.setHeight(ValueUtils.parseInt(height, 0));
        metaData.setRotation(ValueUtils.parseInt(orientation, 0));
        metaData.setDuration(ValueUtils.parseInt(duration, 0));

        return metaData;
    }

    /**
     * Reflects the static flag, so it answers for every instance, not just this one.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Takes effect at the next sample in either copy loop; running is still cleared later, when
     * the completion message is handled.
     */
    public void cancel() {
        cancelToken.cancel();
    }

    /**
     * Returns silently while any cut is in progress; otherwise it records the request and starts
     * one new thread per call, which captures the given context.
     */
    public void start3(Context context, MediaItem media, String outputPath, long startTime, long endTime, VideoCutCallback callback) {
        if (running) {
            return;
        }
        this.sourcePath = media.getPath();
        this.startTime = startTime;
        this.endTime = endTime;
        this.outputPath = outputPath;
        this.callback = callback;
        running = true;
        new Thread() {
            @Override
            public void run() {
                cutVideo(context);
            }
        }.start();
    }
}
