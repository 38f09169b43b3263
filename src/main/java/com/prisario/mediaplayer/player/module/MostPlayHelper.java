/*
 * Keeps playback history for MediaItem rows of mediatbl: recent play time with media details, the
 * resume position, and a play count. Each database write runs on TaskExecutor through
 * MediaDao.execute, and MediaListChangedEvent is posted afterwards. recordRecentPlay and
 * saveStartPosition set currentItem, which countPlayIfCompleted consumes, so each recorded play is
 * counted at most once. Resume positions are also copied into the .hide_video JSON file.
 */
package com.prisario.mediaplayer.player.module;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import bus.EventBus;
import app.database.DbTask;
import app.database.MediaDao;
import app.event.media.MediaListChangedEvent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.Logger;
import com.lb.library.handler.TaskExecutor;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MostPlayHelper {

    /**
     * The item a pending play count applies to; it is cleared as soon as the play is counted.
     */
    private MediaItem currentItem;

    /**
     * Built once when the class loads, from the external storage directory.
     */
    public static final String hideFileDir = Environment.getExternalStorageDirectory() + "/VideoPlayer/Hide_File/";

    /**
     * Writes the item's getStartTime() into the rememberTime field of the matching entry in
     * .hide_video. If no path matches, the file is left untouched. Read, parse and write errors
     * are only logged.
     */
    public static void saveHiddenVideoTime(MediaItem video){
        File file = new File(hideFileDir, ".hide_video");
        String hideVideo = IoUtils.readText(file);
        try {
            JSONArray jsonArray = new JSONArray(hideVideo);
            JSONObject jsonObject = null;
            int index = -1;

            for (int i = 0; i < jsonArray.length(); i++) {
                String filePath = jsonArray.getJSONObject(i).optString("path", "unknown");

                if (TextUtils.equals(filePath, video.getPath())) {
                     jsonObject = jsonArray.getJSONObject(i);
                     jsonObject.put("rememberTime", video.getStartTime());
                     index = i;
                     break;
                }
            }
            if (jsonObject != null) {
                jsonArray.put(index, jsonObject);
                file = new File(hideFileDir, ".hide_video");
                FileUtils.prepareFile(file.getAbsolutePath(), true);
                IoUtils.writeText(jsonArray.toString(), file, false);
            }
        } catch (Exception e) {
            Logger.error("MediaSafe", e);
        }

    }


    /**
     * Counts a play once progress reaches three quarters of getDuration(). For example, 200000
     * gives a threshold of 150000. Multiplying before dividing keeps integer precision.
     */
    public void countPlayIfCompleted(int position) {
        if (this.currentItem == null || !this.currentItem.isValid()) {
            return;
        }
        if (position < this.currentItem.getDuration() * 3 / 4) {
            return;
        }
        final MediaItem item = this.currentItem;
        // Cleared before the task is scheduled, so later progress events for the same item do not
        // count it again.
        this.currentItem = null;
        // Only items with a positive status get a row update, and the status is the _id the task
        // matches.
        if (item.getStatus() > 0) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MediaDao.execute(new IncrementPlayCountTask(item.getStatus()));
                    EventBus.getInstance().post(MediaListChangedEvent.create(-1, -11));
                }
            });
        }
    }

    /**
     * Null or invalid items are ignored. The task reads the item's fields later on the executor
     * thread, and the item becomes the one counted by countPlayIfCompleted.
     */
    public void recordRecentPlay(final MediaItem music) {
        if (music != null && music.isValid()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Logger.DEBUG) {
                        Log.e("MostPlayHelper", "updateRecentPlay:" + music.getTitle() + " " + music.getPlayTime());
                    }
                    MediaDao.execute(new UpdateMediaInfoTask(music));
                    EventBus.getInstance().post(MediaListChangedEvent.create(music.getMediaType(), -2));
                }
            });
            this.currentItem = music;
        }
    }

    /**
     * Null or invalid items are ignored; a valid item also becomes the one countPlayIfCompleted
     * tracks.
     */
    public void saveStartPosition(final MediaItem item, int position) {
        if (item != null && item.isValid()) {
            // The position is stored on the item first, because UpdateStartTimeTask and
            // saveHiddenVideoTime read it back through getStartTime().
            item.setStartTime(position);
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MediaDao.execute(new UpdateStartTimeTask(item));
                    saveHiddenVideoTime(item);
                    EventBus.getInstance().post(MediaListChangedEvent.create(1, -2));
                }
            });
            this.currentItem = item;
        }
    }


    /**
     * Writes play_time every time, but duration, width and height only when positive, so unknown
     * values never overwrite stored ones. The title is reset to the file's base name when it
     * differs, and the row is matched by getStatus.
     */
    private static class UpdateMediaInfoTask
            implements DbTask<Boolean> {
        private MediaItem item;

        public UpdateMediaInfoTask(MediaItem item) {
            this.item = item;
        }

        @Override
        public boolean isTransactional() {
            return false;
        }

        @Override
        public Boolean run(SQLiteDatabase db) {
            ContentValues values = new ContentValues();
            values.put("play_time", this.item.getPlayTime());
            if (this.item.getDuration() > 0) {
                values.put("duration", this.item.getDuration());
            }
            if (this.item.getWidth() > 0) {
                values.put("width", this.item.getWidth());
            }
            if (this.item.getHeight() > 0) {
                values.put("height", this.item.getHeight());
            }
            if (!this.item.getTitle().equals(FileUtils.getBaseName(this.item.getPath()))) {
                values.put("title", FileUtils.getBaseName(this.item.getPath()));
            }
            String[] selectionArgs = new String[]{String.valueOf(this.item.getStatus())};
            db.update("mediatbl", values, "_id = ?", selectionArgs);
            return Boolean.TRUE;
        }


    }

    /**
     * Binds the start time and id as arguments of the update statement.
     */
    private static class UpdateStartTimeTask
            implements DbTask<Boolean> {
        private MediaItem item;

        private UpdateStartTimeTask(MediaItem item) {
            this.item = item;
        }

        @Override
        public boolean isTransactional() {
            return false;
        }

        @Override
        public Boolean run(SQLiteDatabase db) {
            db.execSQL("update mediatbl set start_time = ? where _id = ?", new String[]{String.valueOf(item.getStartTime()), String.valueOf(item.getStatus())});
            return true;
        }
    }

    /**
     * The increment happens inside SQL, so no read of the current count is needed; the id is
     * appended to the statement as an int.
     */
    private static class IncrementPlayCountTask
            implements DbTask<Boolean> {
        private int playCountId;

        public IncrementPlayCountTask(int id) {
            playCountId = id;
        }

        @Override
        public boolean isTransactional() {
            return false;
        }

        @Override
        public Boolean run(SQLiteDatabase db) {
            db.execSQL("update mediatbl set count = count + 1 where _id = " + playCountId);
            return true;
        }
    }
}
