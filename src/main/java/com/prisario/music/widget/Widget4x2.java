/*
 * Keeps all placed instances of this provider in line with playback. Incoming update broadcasts
 * are widened to every widget id of this provider. Each update then hands the current track to the
 * album palette loader, with a target that wraps a binder for those ids.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.AlbumPaletteHelper;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.Logger;

import app.player.widget.WidgetBinder4x2;
import app.player.widget.WidgetImageTarget;

public class Widget4x2 extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Update broadcasts get their ids extra replaced by all ids placed for this provider, so
        // the base class refreshes every instance, not just the named ones.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            ComponentName provider = new ComponentName(context, Widget4x2.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = widgetManager.getAppWidgetIds(provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        }
        // The base class then routes the intent to onUpdate or the matching lifecycle callback.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Logs at error level, only while the library debug flag is set.
        if (Logger.DEBUG) {
            Log.e("Widget4x2", "onUpdate");
        }

        // The track is fetched at the moment of each update, so the refresh shows what is playing
        // then.
        Music music = AudioController.getInstance().getCurrentMusic();
        AlbumPaletteHelper.loadPalette(context, music, new WidgetImageTarget(new WidgetBinder4x2(context, appWidgetIds), music));
    }
}
