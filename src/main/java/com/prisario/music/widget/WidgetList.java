/*
 * Refreshes every placed instance of this provider from the current track. Each update broadcast
 * is widened to list all of its widget ids. The track is then handed to the album palette loader,
 * with a target that wraps a binder for those ids.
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

import app.player.widget.WidgetBinderList;
import app.player.widget.WidgetImageTarget;

public class WidgetList extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Update broadcasts have their ids extra replaced by every id bound to this provider, so
        // the base class refreshes all instances rather than only the ones the sender listed.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            ComponentName provider = new ComponentName(context, WidgetList.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        }
        // The base class then dispatches the intent to onUpdate or the matching lifecycle
        // callback.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Writes an error-level log only while the library debug flag is on.
        if (Logger.DEBUG) {
            Log.e("WidgetList", "onUpdate");
        }
        // Playback state is read fresh for each update, so the list reflects the track playing at
        // that moment.
        Music music = AudioController.getInstance().getCurrentMusic();
        AlbumPaletteHelper.loadPalette(context, music, new WidgetImageTarget(new WidgetBinderList(context, appWidgetIds), music));
    }
}
