/*
 * Builds the RemoteViews for the list widget (key 6), which adds a scrolling collection backed by
 * WidgetMusicService to the usual playback controls. bind unpacks the PaletteBitmap into a bitmap
 * and a colour and hands them to bindList. bindList wires the buttons and the launch action, tints
 * the top bar with the palette colour, and keeps the button icons in their plain variant. It also
 * connects the list's adapter, a click template and an empty view. After pushing the views, it
 * asks the host to reload the list data. The cover size reported for loading is a quarter of the
 * screen width.
 */
package app.player.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteBitmap;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.service.WidgetMusicService;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import app.music.util.MusicUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * 插件-列表尺寸
 */
public class WidgetBinderList implements WidgetBinder {
    /**
     * Widget instances that each update targets. The same array is sent to the list adapter
     * service as an extra.
     */
    private int[] appWidgetIds;
    private Context context;
    private int size;

    public WidgetBinderList(Context context, int[] appWidgetIds) {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // Quarter of the screen width, such as 270 on a 1080 px screen, used for both minimum
        // dimensions.
        this.size = ScreenUtils.getScreenWidth(context) / 4;
    }

    /**
     * A null or recycled cover falls back to a default drawable. The colour is applied to the top
     * layout unchanged, whatever value it holds.
     */
    private void bindList(Music music, Bitmap cover, int color) {
        if (Logger.DEBUG) {
            Log.e("WidgetBinderList", "bind");
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        //播放暂停按钮
        Intent intentPlay = MusicUtils.createServiceIntent(context, "music_action_play_pause");
        // The request code is the current time cast to int, keeping only its low 32 bits.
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
        // Key 6 identifies this widget kind to the skin-cycling action. As a fixed request code,
        // it also keeps this PendingIntent separate from the other kinds'.
        intentChangeSkin.putExtra("music_action_data", 6);
        PendingIntent pendingIntentChangeSkin = MusicUtils.createServicePendingIntent(context, 6, intentChangeSkin, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnSkin, pendingIntentChangeSkin);

        //打开Activity
        Intent intentLaunch = MusicUtils.createLauncherIntent(context);
        PendingIntent pendingIntentLaunch = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntentLaunch);

        int widget_res = WidgetResources.getBackgroundRes(6);
        // Here the text mode only affects the empty-list text and image further down. The buttons
        // always use the plain icons.
        boolean isLightTextMode = widget_res == R.drawable.widget_bg_w || widget_res == R.drawable.widget_bg_w_t;
        views.setInt(R.id.widget_layout, "setBackgroundResource", widget_res);
        // Unlike the other binders, the top bar takes the palette colour of the cover instead of
        // the preference overlay colour.
        views.setInt(R.id.widget_top_layout, "setBackgroundColor", color);
        views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
        views.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist()+" • "+music.getAlbum());
        views.setTextViewText(R.id.widget_tv_small_music_index, WidgetResources.getPlaylistPosition());

        //专辑封面
        if (cover != null && !cover.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, cover);
        } else {
            // Key 6 gets small_w on either _w background and the plain small drawable otherwise.
            views.setImageViewResource(R.id.widget_iv_album_pic, WidgetResources.getDefaultAlbumRes(6, widget_res));
        }

        // Icons are always the plain variants, whatever background is chosen.
        views.setImageViewResource(R.id.btnPlay, WidgetResources.getPlayPauseRes(false));

        views.setImageViewResource(R.id.btnPrevious, WidgetResources.getPreviousRes(false));

        views.setImageViewResource(R.id.btnNext, WidgetResources.getNextRes(false));

        views.setImageViewResource(R.id.btnMode, WidgetResources.getModeRes(false));

        views.setImageViewResource(R.id.btnFavourite, WidgetResources.getFavouriteRes(false, music.isFavorite()));

        views.setImageViewResource(R.id.btnSkin, WidgetResources.getSkinSelectorRes(false));

        Intent intent = new Intent(context, WidgetMusicService.class);
        // Intent equality ignores extras but compares data, so the data URI is part of what
        // identifies this intent. It is built from the intent before the id extra is added.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        // The host binds to WidgetMusicService to obtain the list rows, passing this intent with
        // the widget ids.
        views.setRemoteAdapter(R.id.widget_listview, intent);
        Intent musicIntent = new Intent(context, MusicPlayService.class);
        musicIntent.setData(Uri.parse(musicIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Row clicks fill in this template, so the final intent sent to MusicPlayService is this
        // service intent merged with each row's fill-in extras.
        views.setPendingIntentTemplate(R.id.widget_listview, MusicUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), musicIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The host shows widget_listview_empty in place of the list while the adapter has no rows.
        views.setEmptyView(R.id.widget_listview, R.id.widget_listview_empty);
        views.setTextColor(R.id.list_empty_text, isLightTextMode ? 0x80000000 : 0x80ffffff);
        // The empty-state image and text follow the background mode, unlike the buttons.
        views.setImageViewResource(R.id.image_empty, isLightTextMode ? R.drawable.widget_music_empty_image_black : R.drawable.widget_music_empty_image);
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(appWidgetIds, views);
            // Run after the update, this makes the host ask the adapter to refresh its rows, so
            // the list follows queue changes as well as the header.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.e("IWidgetBinder", e.getMessage());
            }
        }
    }

    @Override
    public int getMinWidth() {
        return size;
    }

    @Override
    public int getMinHeight() {
        return size;
    }

    /**
     * No hasBitmap check here: a missing bitmap reaches bindList as null and gets the default
     * cover there.
     */
    @Override
    public void bind(Music music, PaletteBitmap paletteBitmap) {
        bindList(music, paletteBitmap.getBitmap(), paletteBitmap.getColor());
    }
}
