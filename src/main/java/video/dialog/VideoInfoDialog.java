/*
 * A dialog fragment that shows one video's details: title, duration, size, resolution, modified
 * time and path. It also shows up to two stream summary lines read from the file itself.
 * newInstance stores the item and a hidden-video flag in the arguments. onCreateView reads them
 * back, fills the text views from the item and the file on disk, and calls readStreamInfo.
 * readStreamInfo probes the file with MediaExtractor and MediaMetadataRetriever and builds the
 * stream lines through the codec-name and format helpers. A stream row whose line stays null is
 * hidden.
 */
package video.dialog;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.base.VideoDialogSkin;
import com.lb.library.AESUtil;
import com.lb.library.Logger;
import com.lb.library.ViewUtils;

import app.core.skin.theme.ThemeManager;
import app.video.util.FormatUtils;
import app.video.util.VideoFileUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;

/**
 * The tapped confirm view closes the dialog through onClick.
 */
public class VideoInfoDialog extends VideoDialogSkin implements View.OnClickListener {

    /**
     * Both fields are set from the arguments at the start of onCreateView. readStreamInfo depends
     * on mediaItem being set before it runs.
     */
    private MediaItem mediaItem;
    private boolean hideVideo;

    /**
     * Turns a video MIME type into a short label by exact match. For example, "video/hevc" becomes
     * "h265". Any MIME type not listed, including H.264's own, returns "h264".
     */
    private String videoCodecName(String codec) {
        switch (codec) {
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "h265";
            case MediaFormat.MIMETYPE_VIDEO_VP8:
                return "vp8";
            case MediaFormat.MIMETYPE_VIDEO_VP9:
                return "vp9";
            case MediaFormat.MIMETYPE_VIDEO_MPEG2:
                return "mpeg2";
            case MediaFormat.MIMETYPE_VIDEO_AV1:
                return "av1";
            default:
                return "h264";
        }
    }

    /**
     * Turns an audio MIME type into a short label by exact match. Both E-AC-3 types map to "eac3"
     * and both G.711 types to "g711". Any type not listed returns "aac".
     */
    private String audioCodecName(String codec) {
        switch (codec) {
            case MediaFormat.MIMETYPE_AUDIO_AC3:
                return "ac3";
            case MediaFormat.MIMETYPE_AUDIO_FLAC:
                return "flac";
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mpeg";
            case MediaFormat.MIMETYPE_AUDIO_OPUS:
                return "opus";
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                return "raw";
            case MediaFormat.MIMETYPE_AUDIO_AMR_WB:
                return "amr";
            case MediaFormat.MIMETYPE_AUDIO_EAC3:
            case MediaFormat.MIMETYPE_AUDIO_EAC3_JOC:
                return "eac3";
            case MediaFormat.MIMETYPE_AUDIO_G711_ALAW:
            case MediaFormat.MIMETYPE_AUDIO_G711_MLAW:
                return "g711";
            case MediaFormat.MIMETYPE_AUDIO_MSGSM:
                return "gsm";
            case MediaFormat.MIMETYPE_AUDIO_QCELP:
                return "qcelp";
            case MediaFormat.MIMETYPE_AUDIO_SCRAMBLED:
                return "scrambled";
            case MediaFormat.MIMETYPE_AUDIO_VORBIS:
                return "vorbis";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_AUDIO_AC4:
                return "ac4";
            case "audio/3gpp":
                return "3gp";
            default:
                return "aac";
        }
    }

    /**
     * Expects the bitrate already in kb/s and the resolution already joined. For example, ("h264",
     * 1500, "1920x1080", 30) gives "VIDEO,h264,1500kb/s,1920x1080,30fps".
     */
    private String formatVideoInfo(String codec, int avgBitrate, String resolution, int fps) {
        codec = codec + ",";
        String avgBitrateStr = avgBitrate + "kb/s,";
        resolution = resolution + ",";
        String fpsStr = fps + "fps";
        return "VIDEO," + codec + avgBitrateStr + resolution + fpsStr;
    }

    /**
     * Takes the bitrate in bits per second and divides it by 1000 with integer division. For
     * example, ("aac", 128000, 44100) gives "AUDIO,aac,128kb/s,44100Hz", and 127999 would show as
     * 127kb/s.
     */
    private String formatAudioInfo(String codec, int bitrate, int sampleRate) {
        codec = codec + ",";
        String bitRateStr = bitrate / 1000 + "kb/s,";
        String sampleRateStr = sampleRate + "Hz";
        return "AUDIO," + codec + bitRateStr + sampleRateStr;
    }

    /**
     * Creates the dialog showing the details of the given video.
     */
    public static VideoInfoDialog newInstance(MediaItem mediaItem, boolean hideVideo) {
        // The keys "video" and "isHideVideo" must match the reads at the start of onCreateView.
        VideoInfoDialog fragment = new VideoInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        bundle.putBoolean("isHideVideo", hideVideo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("video");
            hideVideo = getArguments().getBoolean("isHideVideo");
        }
        View root = inflater.inflate(R.layout.video_dialog_video_info, container, false);

        TextView tvName = root.findViewById(R.id.tv_video_info_name);
        TextView tvDuration = root.findViewById(R.id.tv_video_info_duration);
        TextView tvVideoSize = root.findViewById(R.id.tv_video_info_size);
        TextView tvVideoResolution = root.findViewById(R.id.tv_video_info_resolution);
        TextView tvModifyData = root.findViewById(R.id.tv_video_info_modify);
        TextView tvVideoPath = root.findViewById(R.id.tv_video_info_path);
        TextView tvConfirm = root.findViewById(R.id.confirm);
        LinearLayout llStream1 = root.findViewById(R.id.ll_stream1);
        LinearLayout llStream2 = root.findViewById(R.id.ll_stream2);

        TextView stream1Info = root.findViewById(R.id.tv_video_info_stream1);
        TextView stream2Info = root.findViewById(R.id.tv_video_info_stream2);

        ViewUtils.setBackground(tvConfirm, activity.getResources().getDrawable(R.drawable.video_selector_item_bg));
        tvConfirm.setOnClickListener(this);

        // An empty or null title is shown as unknown.
        if (TextUtils.isEmpty(mediaItem.getTitle())) {
            tvName.setText(R.string.video_unknown);
        } else {
            tvName.setText(mediaItem.getTitle());
        }
        // A zero from getDuration is shown as unknown; any other value is formatted as a
        // duration.
        if (mediaItem.getDuration() == 0) {
            tvDuration.setText(R.string.video_unknown);
        } else {
            tvDuration.setText(FormatUtils.formatDuration(mediaItem.getDuration()));
        }
        // A zero from getSize is replaced by the length of the file on disk. Either value is
        // then formatted as a byte size.
        long size = mediaItem.getSize() == 0 ? new File(mediaItem.getPath()).length() : mediaItem.getSize();
        tvVideoSize.setText(FormatUtils.formatSize(size));
        // Resolution is shown as unknown only when both sides are zero. With a single zero it
        // prints as, for example, "0 x 720".
        if (mediaItem.getWidth() == 0 && mediaItem.getHeight() == 0) {
            tvVideoResolution.setText(R.string.video_unknown);
        } else {
            tvVideoResolution.setText(mediaItem.getWidth() + " x " + mediaItem.getHeight());
        }
        // The modified time comes from the file on disk, not from the media item.
        tvModifyData.setText(VideoFileUtils.formatDateTime(new File(mediaItem.getPath()).lastModified()));
        String path;
        // For a hidden video, the file name on disk is passed through AESUtil.decrypt and joined
        // to its parent folder. The decrypted name is shown in place of the stored path.
        if (hideVideo) {
            File file = new File(mediaItem.getPath());
            String folderName = AESUtil.decrypt(file.getName());
            path = file.getParent() + File.separator + folderName;
        } else {
            path = mediaItem.getPath();
        }
        tvVideoPath.setText(path);

        // Slot 0 holds the video line and slot 1 the audio line. A slot that readStreamInfo leaves
        // null hides its row.
        String[] streamInfos = new String[]{null, null};
        readStreamInfo(streamInfos);
        if (streamInfos[0] == null) {
            llStream1.setVisibility(View.GONE);
        } else {
            stream1Info.setText(streamInfos[0]);
        }
        if (streamInfos[1] == null) {
            llStream2.setVisibility(View.GONE);
        } else {
            stream2Info.setText(streamInfos[1]);
        }

        // The theme is applied after all text and visibility changes, over the finished view tree.
        ThemeManager.getInstance().applyTheme(root);
        return root;
    }

    /**
     * Fills streamInfos from the file. With two or more tracks, track 0 is read as video and track
     * 1 as audio. With fewer, only track 0 is read, as whichever kind its MIME names. An Exception
     * while reading keeps the slots filled so far and is printed only when Logger.DEBUG is set.
     */
    private void readStreamInfo(String[] streamInfos) {
        try {
            // Both objects are created before the inner try so the finally block can release them
            // whichever way the reading ends.
            MediaExtractor extractor = new MediaExtractor();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mediaItem.getPath());
                // The whole-file bitrate is in bits per second and may be null.
                String totalBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                extractor.setDataSource(mediaItem.getPath());
                if (extractor.getTrackCount() > 1) {
                    MediaFormat videoFormat = extractor.getTrackFormat(0);
                    MediaFormat audioFormat = extractor.getTrackFormat(1);
                    String videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
                    String audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
                    // The audio bitrate defaults to 0 when the track omits it, so the subtraction
                    // below then leaves the total unchanged.
                    int bitrate = audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)
                            ? audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                    // The video bitrate is the file total minus the audio track, in kb/s. For a
                    // total of "1628000" and an audio bitrate of 128000, (1628000 - 128000) / 1000
                    // gives 1500. Slot 0 is skipped when the file reports no total.
                    if (videoMime != null && videoMime.contains("video") && totalBitrate != null) {
                        videoMime = videoCodecName(videoMime);
                        int frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                        streamInfos[0] = formatVideoInfo(videoMime,
                                (Integer.parseInt(totalBitrate) - bitrate) / 1000,
                                videoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + videoFormat
                                        .getInteger(MediaFormat.KEY_HEIGHT), frameRate);
                    }
                    // The audio line is built independently of the video check, so either slot can
                    // be filled without the other.
                    if (audioMime != null && audioMime.contains("audio")) {
                        streamInfos[1] = formatAudioInfo(audioCodecName(audioMime),
                                bitrate,
                                audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    }
                } else {
                    MediaFormat format = extractor.getTrackFormat(0);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.contains("video")) {
                        String codec = videoCodecName(mime);
                        int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        // With one track, the whole-file bitrate is shown as the video bitrate. A
                        // null total makes Integer.parseInt throw, which the catch below handles,
                        // leaving slot 0 empty.
                        streamInfos[0] = formatVideoInfo(codec,
                                Integer.parseInt(totalBitrate) / 1000,
                                format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format
                                        .getInteger(MediaFormat.KEY_HEIGHT), frameRate);
                    } else if (mime != null && mime.contains("audio")) {
                        streamInfos[1] = formatAudioInfo(audioCodecName(mime),
                                format.getInteger(MediaFormat.KEY_BIT_RATE),
                                format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    }
                }
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            } finally {
                // Both native resources are released whether or not reading succeeded.
                extractor.release();
                retriever.release();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing with state loss allowed avoids the exception a plain dismiss raises if the host
        // has already saved its state.
        dismissAllowingStateLoss();
    }

    // Rethrows a checked exception (e.g. from release()) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
