/*
 * Builds the RemoteViews for the widget kind keyed 4x4 (key 5) and pushes them to every id this
 * binder holds. It also logs how long the build took when debugging. The steps match the other
 * binders: service PendingIntents for the buttons, an activity PendingIntent for the root layout,
 * a background and overlay from the key-5 skin preference, then text, cover and icons. This layout
 * shows no queue position. The text mode depends only on the background, not on whether a cover
 * loaded. Its cover size is the full screen width, used for both dimensions.
 */
package app.player.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteBitmap;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import app.music.util.MusicUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * 插件-4x4尺寸
 */
public class WidgetBinder4x4 implements WidgetBinder {
    /**
     * Every id here receives the same RemoteViews on each bind.
     */
    private int[] appWidgetIds;
    private Context context;
    private int size;

    @Override
    public int getMinWidth() {
        return size;
    }

    @Override
    public int getMinHeight() {
        return size;
    }

    public WidgetBinder4x4(Context context, int[] appWidgetIds) {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // Full screen width: a 720 px wide screen gives 720, returned by both getters, so the
        // requested cover is square.
        this.size = ScreenUtils.getScreenWidth(context);
    }

    /**
     * Rebuilds the entire view set on each call, so nothing from an earlier bind carries over.
     */
    @Override
    public void bind(Music music, PaletteBitmap paletteBitmap) {
        // Start time for the duration logged at the end. elapsedRealtime is monotonic, so the
        // difference cannot go negative when the wall clock changes.
        long start = SystemClock.elapsedRealtime();
        if (Logger.DEBUG) {
            Log.e("WidgetBinder4x4", "bind");
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x4);
        //播放暂停按钮
        Intent intentPlay = MusicUtils.createServiceIntent(context, "music_action_play_pause");
        // The request code comes from the wall clock cast to int, keeping only its low 32 bits.
        PendingIntent pendingIntentPlay = MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPlay, pendingIntentPlay);

        //上一首
        Intent intentPrevious = MusicUtils.createServiceIntent(context, "music_action_previous");
        PendingIntent pendingIntentPrevious = MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntentPrevious);

        //下一首
        Intent intentNext = MusicUtils.createServiceIntent(context, "music_action_next");
        PendingIntent pendingIntentNext = MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntentNext);

        //切换播放模式
        Intent intentChangeMode = MusicUtils.createServiceIntent(context, "opraton_action_change_mode");
        PendingIntent pendingIntentChangeMode = MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intentChangeMode, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnMode, pendingIntentChangeMode);

        //切换收藏
        Intent intentChangeFavourite = MusicUtils.createServiceIntent(context, "opraton_action_change_favourite");
        PendingIntent pendingIntentFavourite = MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intentChangeFavourite, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnFavourite, pendingIntentFavourite);

        //切换背景
        Intent intentChangeSkin = MusicUtils.createServiceIntent(context, "music_action_change_widget_skin");
        // Key 5 travels as an extra so the service knows which widget's skin to cycle. It is also
        // the fixed request code below, keeping this widget kind's PendingIntent apart from the
        // others.
        intentChangeSkin.putExtra("music_action_data", 5);
        PendingIntent pendingIntentChangeSkin = MusicUtils.createServicePendingIntent(context, 5, intentChangeSkin, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnSkin, pendingIntentChangeSkin);

        //打开Activity
        Intent intentLaunch = MusicUtils.createLauncherIntent(context);
        // Tapping the root layout starts the launcher activity.
        PendingIntent pendingIntentLaunch = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntentLaunch);

        int widget_res = WidgetResources.getBackgroundRes(5);
        // True only for the two _w backgrounds, preference values 0 and 1. A loaded cover does not
        // change this here.
        boolean isLightTextMode = widget_res == R.drawable.widget_bg_w || widget_res == R.drawable.widget_bg_w_t;
        views.setInt(R.id.widget_layout, "setBackgroundResource", widget_res);
        // Overlay colour from the same key-5 preference, so the overlay and the background always
        // follow the same stored value.
        views.setInt(R.id.widget_linear, "setBackgroundColor", WidgetResources.getBackgroundColor(5));
        views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
        // Null fields print as "null" through string concatenation.
        views.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist()+" • "+music.getAlbum());
        views.setTextColor(R.id.widget_tv_small_music_title, isLightTextMode ? Color.BLACK : Color.WHITE);
        views.setTextColor(R.id.widget_tv_small_music_artist, isLightTextMode ? 0x80000000 : 0x80ffffff);

        if (paletteBitmap.hasBitmap()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, paletteBitmap.getBitmap());
        } else {
            // Key 5 gets large_w on either _w background and the plain large drawable otherwise.
            views.setImageViewResource(R.id.widget_iv_album_pic, WidgetResources.getDefaultAlbumRes(5, widget_res));
        }

        // Reads the current playing state when the icon is chosen.
        views.setImageViewResource(R.id.btnPlay, WidgetResources.getPlayPauseRes(isLightTextMode));

        views.setImageViewResource(R.id.btnPrevious, WidgetResources.getPreviousRes(isLightTextMode));

        views.setImageViewResource(R.id.btnNext, WidgetResources.getNextRes(isLightTextMode));

        views.setImageViewResource(R.id.btnMode, WidgetResources.getModeRes(isLightTextMode));

        views.setImageViewResource(R.id.btnFavourite, WidgetResources.getFavouriteRes(isLightTextMode, music.isFavorite()));

        views.setImageViewResource(R.id.btnSkin, WidgetResources.getSkinSelectorRes(isLightTextMode));

        // Exceptions are swallowed and logged only in debug, so the timing log below still runs
        // after a failed update.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.e("IWidgetBinder", e.getMessage());
            }
        }
        if (Logger.DEBUG) {
            // Logs the milliseconds spent building and pushing the views.
            Log.e("WidgetBinder4x4", "bind:" + (SystemClock.elapsedRealtime() - start));
        }
    }

}
