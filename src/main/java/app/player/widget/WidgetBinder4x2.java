/*
 * Builds the RemoteViews for the widget kind keyed 3 and pushes them to every widget id this
 * binder holds. bind wires each button to a PendingIntent that sends an action string to the music
 * service through MusicUtils. It then reads the skin preference through WidgetResources to choose
 * the background, the text colours and the icon set, and fills in the track text, the queue
 * position and the cover. WidgetImageTarget reads getMinWidth and getMinHeight to size the cover
 * it loads, then calls bind once the image is ready.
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

/**
 * 插件-4x2尺寸
 */
public class WidgetBinder4x2 implements WidgetBinder {
    /**
     * Ids of the widget instances that each bind call updates together with one shared
     * RemoteViews.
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

    public WidgetBinder4x2(Context context, int[] appWidgetIds) {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // A quarter of the screen width: a 1080 px wide screen gives 270. Both getters return it,
        // so the cover is requested as a square.
        this.size = ScreenUtils.getScreenWidth(context) / 4;
    }

    /**
     * Builds a fresh RemoteViews on every call and hands it to updateAppWidget, so every click
     * target, text and image has to be set again here each time.
     */
    @Override
    public void bind(Music music, PaletteBitmap paletteBitmap) {
        if (Logger.DEBUG) {
            Log.e("WidgetBinder4x2", "bind");
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
        //播放暂停按钮
        Intent intentPlay = MusicUtils.createServiceIntent(context, "music_action_play_pause");
        // The request code is the current time cast to int, so only its low 32 bits are kept and
        // it can be negative. Every PendingIntent below gets its code the same way except the skin
        // button's, whose code is the widget's key so each widget kind keeps its own extra.
        PendingIntent pendingIntentPlay = MusicUtils.createServicePendingIntent(context,
                (int) System.currentTimeMillis(), intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPlay, pendingIntentPlay);

        //上一首
        Intent intentPrevious = MusicUtils.createServiceIntent(context, "music_action_previous");
        PendingIntent pendingIntentPrevious = MusicUtils.createServicePendingIntent(context,
                (int) System.currentTimeMillis(), intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntentPrevious);

        //下一首
        Intent intentNext = MusicUtils.createServiceIntent(context, "music_action_next");
        PendingIntent pendingIntentNext = MusicUtils.createServicePendingIntent(context,
                (int) System.currentTimeMillis(), intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntentNext);

        //切换播放模式
        Intent intentChangeMode = MusicUtils.createServiceIntent(context, "opraton_action_change_mode");
        PendingIntent pendingIntentChangeMode = MusicUtils.createServicePendingIntent(context,
                (int) System.currentTimeMillis(), intentChangeMode, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnMode, pendingIntentChangeMode);

        //切换收藏
        Intent intentChangeFavourite = MusicUtils.createServiceIntent(context, "opraton_action_change_favourite");
        PendingIntent pendingIntentFavourite = MusicUtils.createServicePendingIntent(context,
                (int) System.currentTimeMillis(), intentChangeFavourite, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnFavourite, pendingIntentFavourite);

        //切换背景
        Intent intentChangeSkin = MusicUtils.createServiceIntent(context, "music_action_change_widget_skin");
        // The service reads this extra to learn which widget kind's skin to cycle. 3 is the same
        // key this method passes to WidgetResources below.
        intentChangeSkin.putExtra("music_action_data", 3);
        PendingIntent pendingIntentChangeSkin = MusicUtils.createServicePendingIntent(context,
                3, intentChangeSkin, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnSkin, pendingIntentChangeSkin);

        Intent intentLaunch = MusicUtils.createLauncherIntent(context);
        // Taps on the root layout open the app's launcher activity. This uses an activity
        // PendingIntent rather than a service one.
        PendingIntent pendingIntentLaunch = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                intentLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntentLaunch);

        // Becomes true only when the background is one of the two _w drawables, which are
        // preference values 0 and 1 in getBackgroundRes. It then selects black text and the _b
        // icon variants.
        boolean isLightTextMode = false;

        int widget_res = WidgetResources.getBackgroundRes(3);
        if (widget_res == R.drawable.widget_bg_w || widget_res == R.drawable.widget_bg_w_t) {
            isLightTextMode = true;
        }
        // setInt calls setBackgroundResource on the real view when the host applies these views.
        views.setInt(R.id.widget_layout, "setBackgroundResource", widget_res);
        // The colour overlay comes from the same per-widget preference as the background drawable,
        // so both change together when the skin is cycled.
        views.setInt(R.id.widget_linear, "setBackgroundColor", WidgetResources.getBackgroundColor(3));

        views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
        // String concatenation turns a null artist or album into the text "null".
        views.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist()+" • "+music.getAlbum());
        views.setTextViewText(R.id.widget_tv_small_music_index, WidgetResources.getPlaylistPosition());
        views.setTextColor(R.id.widget_tv_small_music_title, isLightTextMode ? Color.BLACK : Color.WHITE);
        // ARGB values: half-alpha black or half-alpha white, which dims the secondary lines
        // relative to the title.
        views.setTextColor(R.id.widget_tv_small_music_artist, isLightTextMode ? 0x80000000 : 0x80ffffff);
        views.setTextColor(R.id.widget_tv_small_music_index, isLightTextMode ? 0x80000000 : 0x80ffffff);

        //专辑封面
        if (paletteBitmap.hasBitmap()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, paletteBitmap.getBitmap());
        } else {
            // With no bitmap, the default cover follows the background: key 3 gets small_w on the
            // _w backgrounds and the plain small drawable on any other.
            views.setImageViewResource(R.id.widget_iv_album_pic, WidgetResources.getDefaultAlbumRes(3, widget_res));
        }

        // The icon reflects AudioController's playing state at the moment of binding. A change in
        // playback shows up only after bind runs again.
        views.setImageViewResource(R.id.btnPlay, WidgetResources.getPlayPauseRes(isLightTextMode));

        views.setImageViewResource(R.id.btnPrevious, WidgetResources.getPreviousRes(isLightTextMode));

        views.setImageViewResource(R.id.btnNext, WidgetResources.getNextRes(isLightTextMode));

        views.setImageViewResource(R.id.btnMode, WidgetResources.getModeRes(isLightTextMode));

        // A favourite track gets the selected drawable in both text modes; only the unselected
        // icon differs by mode.
        views.setImageViewResource(R.id.btnFavourite, WidgetResources.getFavouriteRes(isLightTextMode, music.isFavorite()));

        views.setImageViewResource(R.id.btnSkin, WidgetResources.getSkinSelectorRes(isLightTextMode));

        // Any exception from the widget manager is caught and logged only when Logger.DEBUG is
        // set, so bind never throws from this step.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.e("IWidgetBinder", e.getMessage());
            }
        }
    }
}
