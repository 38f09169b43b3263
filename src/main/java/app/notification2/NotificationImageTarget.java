/*
 * Receives album art with its palette from Glide for one track and refreshes the playback
 * notification with it. Each callback first checks that the track is still the current one in
 * AudioController, so late results for an earlier track are dropped. A failed or cleared load
 * pushes an empty PaletteBitmap, which makes the builders fall back to the default album image.
 */
package app.notification2;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteBitmap;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.AppHolder;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;

public class NotificationImageTarget extends CustomTarget<PaletteBitmap> {

    /**
     * Computed once when the class loads, in pixels from the application context; for example
     * 120dp at density 3 is 360px.
     */
    private static final int imageSize = DensityUtils.dp2px(AppHolder.getInstance().getContext(), 120f);
    private Music music;
    private MusicPlayService playService;

    public NotificationImageTarget(MusicPlayService playService, Music music) {
        super(imageSize, imageSize);
        this.playService = playService;
        this.music = music;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // The playing flag is read when the callback runs, not when the load was requested.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            playService.updateNotification(new MusicNotificationInfo(music, AudioController.getInstance().isPlaying(), PaletteBitmap.empty()));
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Clearing the target drops the art, so the notification is rebuilt without it rather than
        // keep a bitmap Glide may reuse.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            playService.updateNotification(new MusicNotificationInfo(music, AudioController.getInstance().isPlaying(), PaletteBitmap.empty()));
        }
    }

    @Override
    public void onResourceReady(PaletteBitmap paletteBitmap, Transition<? super PaletteBitmap> transition) {
        if (Logger.DEBUG) {
            Log.e("NotificationImageTarget", "onResourceReady");
        }
        // Only the current track updates the notification; a stale target for a previous song does
        // nothing.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            playService.updateNotification(new MusicNotificationInfo(music, AudioController.getInstance().isPlaying(), paletteBitmap));
        }
    }
}
