/*
 * Mini control bar for the item that AudioController is currently playing as audio. The
 * three-argument onViewCreated binds the views and clicks, and the two-argument onViewCreated then
 * fills them by calling the three @Subscribe handlers with events built from the controller's
 * current item, position and playing flag. After that, otto events keep the title, folder,
 * artwork, progress and play/pause state up to date. Every click is refused with a toast while the
 * queue is empty.
 */
package com.prisario.video.activity.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.view.BrokenWordTextView;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.video.activity.base.VideoBaseFragment;
import com.lb.library.DrawableUtils;
import com.squareup.otto.Subscribe;
import com.lb.library.ToastUtils;

import app.core.video.event.item.VideoChangedEvent;
import app.core.video.event.player.VideoProgressEvent;
import app.core.video.event.player.VideoStateEvent;
import app.player.bass.SurfaceTarget;
import app.core.video.util.MediaSetUtils;
import app.core.skin.theme.Theme;
import video.dialog.VideoQueueDialog;
import app.media.artwork.ArtworkLoader;
import app.media.artwork.ArtworkRequest;
import app.media.artwork.SongArtwork;
import app.video.util.ClickGuard;
import app.video.util.GiftPlaylistHelper;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;

public class VideoToAudioFragment extends VideoBaseFragment implements View.OnClickListener {

    private BrokenWordTextView folderNameView;
    private BrokenWordTextView titleView;
    private ProgressBar progressBar;
    private ImageView frameView;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView listButton;

    /**
     * Gives the name of the file's parent directory, e.g. "/sdcard/Movies/clip.mp4" gives
     * "Movies"; a bare "clip.mp4" has no parent and gives the localized unknown label.
     */
    private String getFolderName(MediaItem item) {
        File folder = new File(item.getPath()).getParentFile();
        return folder != null ? folder.getName() : activity.getString(R.string.video_unknown);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_video_to_audio_control;
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        folderNameView = contentView.findViewById(R.id.video_to_audio_folder_name);
        playPauseButton = contentView.findViewById(R.id.video_to_audio_play_pause);
        progressBar = contentView.findViewById(R.id.video_to_audio_progress);
        frameView = contentView.findViewById(R.id.video_to_audio_frame);
        titleView = contentView.findViewById(R.id.video_to_audio_title);
        nextButton = contentView.findViewById(R.id.video_to_audio_next);
        listButton = contentView.findViewById(R.id.video_to_audio_list);

        contentView.findViewById(R.id.video_to_audio_info_layout).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This check runs before the switch, so with an empty queue no button does anything,
        // including the info area.
        if (AudioController.getInstance().getQueueSize() == 0) {
            ToastUtils.show(activity, R.string.list_is_empty);
            return;
        }
        switch (v.getId()) {
            case R.id.video_to_audio_play_pause:
                AudioController.getInstance().togglePlayback();
                break;
            case R.id.video_to_audio_info_layout:
                // Hands the controller a surface target built with no surface before it opens the
                // full VideoPlayActivity.
                AudioController.getInstance().setPlayerConfig(SurfaceTarget.createSurface(null));
                VideoPlayActivity.open(activity, false);
                break;
            case R.id.video_to_audio_list:
                // The queue dialog is shown only when ClickGuard allows this click.
                if (ClickGuard.isClickAllowed()) {
                    VideoQueueDialog.newInstance().show(getHostFragmentManager(), null);
                }
                break;
            case R.id.video_to_audio_next:
                AudioController.getInstance().playNext();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onVideoChanged(VideoChangedEvent event) {
        MediaItem item = event.getMediaItem();
        titleView.setText(MediaSetUtils.getDisplayName(item));
        folderNameView.setText(getFolderName(item));
        // The bar's maximum is the item's duration, and progress events carry the player position,
        // so the bar is full when the position reaches the duration.
        progressBar.setMax(item.getDuration());
        ArtworkRequest request = new SongArtwork(item);
        request.setPlaceholderRes(GiftPlaylistHelper.getDefaultFrameIcon(false, true));
        ArtworkLoader.loadIntoView(frameView, request);
    }

    @Subscribe
    public void onVideoProgressChanged(VideoProgressEvent event) {
        progressBar.setProgress(event.getProgress());
    }

    @Subscribe
    public void onVideoStateChanged(VideoStateEvent event) {
        // The button is selected while playing; the drawable it uses decides how the two states
        // look.
        playPauseButton.setSelected(event.isPlaying());
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only the progress bar tagged "videoItemProgress" gets a custom drawable; every other tag
        // is left to the base class.
        if ("videoItemProgress".equals(tag) && view instanceof ProgressBar) {
            // Translucent track: dark on light themes, light on dark themes
            ((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isLightTheme() ? 0x33000000 : 0x33FFFFFF, theme.getThemeColor(), 10));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    /**
     * Seeds the views from the controller's current state, so the bar is correct even before any
     * event arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onVideoChanged(VideoChangedEvent.create(AudioController.getInstance().getCurrentMediaItem()));
        onVideoProgressChanged(VideoProgressEvent.of(AudioController.getInstance().getPlayerPosition()));
        onVideoStateChanged(VideoStateEvent.create(AudioController.getInstance().isPlaying()));
    }
}
