/*
 * Receives a loaded album image for one track and hands it to the play service. Its static block
 * fixes, at class load, the artwork size used both as the load size and as the limit
 * MediaSessionManager applies. Each callback forwards only while the service is still referenced
 * and running and the track is still the controller's current one, so a late load for an earlier
 * track is dropped. A failed or cleared load sends null.
 */
package app.player.widget;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.AppHolder;
import com.lb.library.DensityUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import java.lang.ref.WeakReference;

public class RemoteImageTarget extends CustomTarget<Bitmap> {
    /**
     * Set once in the static block; width and height are equal in both branches.
     */
    public static int artworkWidth;
    public static int artworkHeight;
    /**
     * Weak, so a pending load doesn't keep the service alive.
     */
    private WeakReference<MusicPlayService> serviceRef;
    private Music music;


    static {
        Context context = AppHolder.getInstance().getApplication();
        // On newer SDKs the size comes from the platform's dimension resource, falling back to 320
        // dp when that resource is missing, unreadable or zero. Otherwise it is the screen width.
        if (DeviceUtils.isNewerSdk()) {
            int maxSize = 0;
            Resources resources = context.getResources();
            try {
                int resId = resources.getIdentifier("config_mediaMetadataBitmapMaxSize", "dimen", "android");
                if (resId != 0)
                    maxSize = resources.getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Logger.DEBUG)
                Log.e("RemoteImageTarget", "size:" + maxSize);
            if (maxSize == 0)
                maxSize = DensityUtils.dp2px(context, 320.0F);
            artworkHeight = maxSize;
            artworkWidth = maxSize;
        } else {
            artworkWidth = ScreenUtils.getScreenWidth(context);
            artworkHeight = artworkWidth;
        }
    }


    public RemoteImageTarget(MusicPlayService musicPlayService, Music music) {
        super(artworkWidth, artworkHeight);
        serviceRef = new WeakReference<>(musicPlayService);
        this.music = music;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        MusicPlayService service = serviceRef.get();
        if (service != null && MusicPlayService.isRunning() &&
                music.equals(AudioController.getInstance().getCurrentMusic())) {
            // null tells the service that no artwork is available for this track.
            service.onArtworkLoaded(music, null);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        MusicPlayService service = serviceRef.get();
        if (service != null && MusicPlayService.isRunning() &&
                music.equals(AudioController.getInstance().getCurrentMusic())) {
            service.onArtworkLoaded(music, null);
        }
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        MusicPlayService service = serviceRef.get();
        if (service != null && MusicPlayService.isRunning() &&
                music.equals(AudioController.getInstance().getCurrentMusic()))
            service.onArtworkLoaded(music, bitmap);
    }
}
