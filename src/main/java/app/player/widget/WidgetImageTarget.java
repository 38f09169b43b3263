/*
 * Receives a cover loaded by Glide for one track and forwards it to a WidgetBinder, but only if
 * that track is still the one AudioController is playing. The load size comes from the binder's
 * minimum width and height. On failure or when the resource is cleared, it binds an empty
 * PaletteBitmap so the widget falls back to its default cover.
 */
package app.player.widget;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteBitmap;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.Logger;

public class WidgetImageTarget extends CustomTarget<PaletteBitmap> {
    private WidgetBinder binder;
    private Music music;

    public WidgetImageTarget(WidgetBinder binder, Music music) {
        // Glide loads at the binder's size, so the 4x2 and list widgets request a quarter of the
        // screen width and the larger ones the full width.
        super(binder.getMinWidth(), binder.getMinHeight());
        this.binder = binder;
        this.music = music;
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        // A load that finishes after the track has changed is dropped, so a late callback cannot
        // show an old song's details.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            binder.bind(music, PaletteBitmap.empty());
        }
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        // When Glide releases the resource, the widget is rebound with no bitmap, so it never
        // keeps a bitmap Glide has let go.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            binder.bind(music, PaletteBitmap.empty());
        }
    }

    @Override
    public void onResourceReady(PaletteBitmap paletteBitmap, Transition<? super PaletteBitmap> transition) {
        if (Logger.DEBUG) {
            Log.e("WidgetImageTarget", "onResourceReady");
        }
        // Only the track this target was created for is bound, and only while it is still current.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            binder.bind(music, paletteBitmap);
        }
    }
}
