/*
 * Renders the larger 4x1 widget layout for a track, with a title line and an artist-and-album
 * line, and pushes it to each given id. The skin, background, artwork and icon choices follow
 * layout 2 and the same light-background test as the smaller 4x1 widget. No mode button is wired
 * or drawn in this layout, so only play, previous, next, favourite and skin respond.
 */
package app.player.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteBitmap;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import app.music.util.MusicUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class WidgetBinder4x1Large implements WidgetBinder {
    private Context context;
    private int[] appWidgetIds;
    private int cellWidth;

    public WidgetBinder4x1Large(Context context, int[] appWidgetIds) {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // A quarter of the screen width, reported as both the minimum width and the minimum
        // height.
        this.cellWidth = ScreenUtils.getScreenWidth(context) / 4;
    }

    @Override
    public int getMinWidth() {
        return this.cellWidth;
    }

    @Override
    public int getMinHeight() {
        return this.cellWidth;
    }

    @Override
    public void bind(Music music, PaletteBitmap paletteBitmap) {
        if (Logger.DEBUG) {
            Log.e("WidgetBinder4x1Large", "bind");
        }
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_4x1_large);
        // Request codes come from the clock; PendingIntents that share a code still differ by
        // action.
        views.setOnClickPendingIntent(R.id.btnPlay, MusicUtils.createServicePendingIntent(this.context, (int) System.currentTimeMillis(), MusicUtils.createServiceIntent(this.context, "music_action_play_pause"), 134217728));
        views.setOnClickPendingIntent(R.id.btnPrevious, MusicUtils.createServicePendingIntent(this.context, (int) System.currentTimeMillis(), MusicUtils.createServiceIntent(this.context, "music_action_previous"), 134217728));
        views.setOnClickPendingIntent(R.id.btnNext, MusicUtils.createServicePendingIntent(this.context, (int) System.currentTimeMillis(), MusicUtils.createServiceIntent(this.context, "music_action_next"), 134217728));
        views.setOnClickPendingIntent(R.id.btnFavourite, MusicUtils.createServicePendingIntent(this.context, (int) System.currentTimeMillis(), MusicUtils.createServiceIntent(this.context, "opraton_action_change_favourite"), 134217728));
        Intent intent = MusicUtils.createServiceIntent(this.context, "music_action_change_widget_skin");
        // 2 identifies this layout, matching getBackgroundRes(2) and getDefaultAlbumRes(2, ...).
        // Its fixed request code keeps it apart from the smaller widget's skin intent, which uses
        // code 1.
        intent.putExtra("music_action_data", 2);
        views.setOnClickPendingIntent(R.id.btnSkin, MusicUtils.createServicePendingIntent(this.context, 2, intent, 134217728));
        views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), MusicUtils.createLauncherIntent(this.context), 134217728));
        int backgroundRes = WidgetResources.getBackgroundRes(2);

        // Only the two white backgrounds count as light, which picks black title text and the
        // light icon variants.
        boolean lightBackground = (backgroundRes == R.drawable.widget_bg_w) || (backgroundRes == R.drawable.widget_bg_w_t);

        views.setInt(R.id.widget_layout, "setBackgroundResource", backgroundRes);
        views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
        // Artist and album are joined by a bullet on the second line.
        views.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist() + " \u2022 " + music.getAlbum());
        views.setTextColor(R.id.widget_tv_small_music_title, lightBackground ? Color.BLACK : Color.WHITE);
        // The second line takes its own pair of colors, chosen by the same light test.
        views.setTextColor(R.id.widget_tv_small_music_artist, lightBackground ? -2147483648 : -2130706433);
        if (paletteBitmap.hasBitmap()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, paletteBitmap.getBitmap());
        } else {
            // Falls back to the layout's default album drawable for this background.
            views.setImageViewResource(R.id.widget_iv_album_pic, WidgetResources.getDefaultAlbumRes(2, backgroundRes));
        }



        views.setImageViewResource(R.id.btnPlay, WidgetResources.getPlayPauseRes(lightBackground));

        views.setImageViewResource(R.id.btnPrevious, WidgetResources.getPreviousRes(lightBackground));

        views.setImageViewResource(R.id.btnNext, WidgetResources.getNextRes(lightBackground));



        views.setImageViewResource(R.id.btnFavourite, WidgetResources.getFavouriteRes(lightBackground, music.isFavorite()));

        views.setImageViewResource(R.id.btnSkin, WidgetResources.getSkinSelectorRes(lightBackground));
        try {
            // Failures are logged only in debug builds; the widget keeps its previous content.
            AppWidgetManager.getInstance(this.context).updateAppWidget(this.appWidgetIds, views);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.e("IWidgetBinder", e.getMessage());
            }
        }
    }
}
