/*
 * Interface each home-screen widget layout implements: report minimum size, render one track.
 */
package app.player.widget;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteBitmap;

public interface WidgetBinder {
    int getMinWidth();
    int getMinHeight();
    void bind(Music music, PaletteBitmap paletteBitmap);
}
