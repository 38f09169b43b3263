/*
 * Refreshes every placed instance of this provider from the current track. Each update broadcast
 * is rewritten to list all of this provider's widget ids. The track then goes to the album palette
 * loader, together with a target that wraps a binder for those ids.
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

import app.player.widget.WidgetBinder4x1Large;
import app.player.widget.WidgetImageTarget;

public class Widget4x1Large extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // On an update broadcast, the sender's id list is overwritten with every id bound to this
        // provider, so none of the placed instances is skipped.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            ComponentName provider = new ComponentName(context, Widget4x1Large.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = widgetManager.getAppWidgetIds(provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        }
        // The base class dispatches the intent to onUpdate or the other lifecycle callbacks, using
        // the ids extra set above.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The error-level log is written only when the library debug flag is on.
        if (Logger.DEBUG) {
            Log.e("Widget4x1 large", "onUpdate");
        }
        // Playback state is read fresh on every update rather than cached in the provider.
        Music music = AudioController.getInstance().getCurrentMusic();
        AlbumPaletteHelper.loadPalette(context, music, new WidgetImageTarget(new WidgetBinder4x1Large(context, appWidgetIds), music));
    }

}
