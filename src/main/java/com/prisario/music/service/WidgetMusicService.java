/*
 * Serves the rows of a home-screen list widget from the audio controller's play queue. The system
 * gets a QueueViewsFactory from onGetViewFactory and calls onDataSetChanged to take a snapshot of
 * the song list and the current index. It then calls getCount and getViewAt, which read only that
 * snapshot, so every row is drawn from one consistent state until the next refresh.
 */
package com.prisario.music.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the list widget (WidgetBinderList) with the play queue. Tapping a row sends
 * MusicPlayService.ACTION_PLAY_POSITION with the row's position through the widget's template.
 */
public class WidgetMusicService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The context is used only for the package name in getViewAt, so the application context
        // is enough.
        return new QueueViewsFactory(getApplicationContext());
    }

    /**
     * One row per song of the queue; the playing song is drawn in the accent colour.
     */
    static class QueueViewsFactory implements RemoteViewsFactory {
        /**
         * Opaque accent for the current row; other rows get a white title and a half-transparent
         * white artist.
         */
        private static final int CURRENT_COLOR = 0xFFF82709;
        private final Context context;
        /**
         * Starts empty so getCount returns 0 before the first onDataSetChanged.
         */
        private List<Music> musics = new ArrayList<>();
        private int currentIndex;

        QueueViewsFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            AudioController controller = AudioController.getInstance();
            // Both fields are replaced together here, so the highlighted index always refers to
            // the list it came with.
            musics = controller.getMusicList(false);
            currentIndex = controller.getCurrentIndex();
        }

        @Override
        public void onDestroy() {
            // Empties rather than nulls the list, so a later getCount returns 0 instead of
            // failing.
            musics = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
            // A position outside the snapshot, such as 5 with 3 songs, gets a blank row instead of
            // an IndexOutOfBoundsException.
            if (position < 0 || position >= musics.size()) {
                return views;
            }
            Music music = musics.get(position);
            // If the index matches no row, for example -1, no row is highlighted.
            boolean current = position == currentIndex;
            views.setTextViewText(R.id.widget_item_title, music.getTitle());
            views.setTextViewText(R.id.widget_item_artist, music.getArtist());
            views.setTextColor(R.id.widget_item_title, current ? CURRENT_COLOR : 0xFFFFFFFF);
            views.setTextColor(R.id.widget_item_artist, current ? CURRENT_COLOR : 0x80FFFFFF);
            Intent fillIn = new Intent(MusicPlayService.ACTION_PLAY_POSITION);
            // The position is the index into the snapshot, so tapping the third row sends 2.
            fillIn.putExtra(MusicPlayService.EXTRA_ACTION_DATA, position);
            views.setOnClickFillInIntent(R.id.widget_item_layout, fillIn);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the system use its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are just positions and are not stable, so after a refresh rows are matched by
            // position only.
            return false;
        }
    }
}
