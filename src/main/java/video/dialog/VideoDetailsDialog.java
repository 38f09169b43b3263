/*
 * A dialog fragment that shows how many videos it was given and their combined size. The list
 * travels through the fragment arguments under the key "videos": newInstance stores it, and
 * onCreateView reads it back and fills the two text views. Tapping the confirm view closes the
 * dialog.
 */
package video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialogFragment;

import app.video.util.FormatUtils;
import app.core.video.util.MediaSetUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;

public class VideoDetailsDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onCreateView and used only there. It stays null when the
     * fragment has no arguments.
     */
    private ArrayList<MediaItem> videos;

    /**
     * Creates the dialog showing the count and total size of the given videos.
     */
    public static VideoDetailsDialog newInstance(ArrayList<MediaItem> mediaItems) {
        VideoDetailsDialog fragment = new VideoDetailsDialog();
        Bundle bundle = new Bundle();
        // The key "videos" must match the one onCreateView reads. Putting the list in arguments
        // rather than a field lets the fragment rebuild it after being recreated.
        bundle.putParcelableArrayList("videos", mediaItems);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_dialog_videos_details, container, false);
        root.findViewById(R.id.video_info_confirm).setOnClickListener(this);
        TextView tvVideosCount = root.findViewById(R.id.tv_videos_count2);
        TextView tvVideosSize = root.findViewById(R.id.tv_videos_size2);
        // Without arguments, both text views keep their layout text, and the videos field stays
        // unset.
        if (getArguments() != null) {
            videos = getArguments().getParcelableArrayList("videos");
            // The count is turned into a string before formatting. For 3 videos, the format
            // receives "3".
            tvVideosCount.setText(getString(R.string.video_list_videos_count, ("" + videos.size())));
            // The total is passed to the format string twice: once through FormatUtils.formatSize
            // and once as the raw number.
            tvVideosSize.setText(getString(R.string.videos_details_size, FormatUtils.formatSize(MediaSetUtils.getTotalSize(videos)), "" + MediaSetUtils.getTotalSize(videos)));
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        // Registered only on the confirm view in onCreateView, so any click here just closes the
        // dialog.
        dismiss();
    }
}
