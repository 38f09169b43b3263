/*
 * Reconciles the app's music database with the device MediaStore and fills a ScanResult with
 * counts. queryMusic turns cursor rows into Music objects and is also used for single files. scan
 * builds on it in a fixed order: it judges known songs, inserts new ones, writes changed ones,
 * imports playlists and cleans the database.
 */
package app.music.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.CloseUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.Logger;
import app.database2.DatabaseManager;
import app.database2.DatabaseSupplement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MediaStoreScanTask implements ScanTask {
    private final ScanTask playlistScanner = new PlaylistScanTask();

    @Override
    public ScanResult scan(Context context, boolean isFull) {
        ScanResult result = new ScanResult();
        // Without mounted external storage the result stays all zeros and the database is
        // untouched.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return result;
        }
        List<Music> mediaStoreMusics = queryMusic(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, isFull);
        // A null list means the query threw, so nothing is changed and only zero counts are
        // returned.
        if (mediaStoreMusics == null) {
            return result;
        }
        result.totalCount = mediaStoreMusics.size();
        ExcludedMusicFilter excludedFilter = new ExcludedMusicFilter();
        result.ignoreCount = CollectionUtils.countIf(mediaStoreMusics, excludedFilter);
        // The visible count before the sync is compared with the count after it to derive
        // addCount.
        int dbMusicCountBefore = DatabaseManager.getInstance().countVisibleMusic();
        if (Logger.DEBUG) {
            Log.e("jdoe", "syncSourceWithMediaStore musicCountBeforeSync:" + dbMusicCountBefore);
        }
        Map<String, Music> dbMusicMap = DatabaseManager.getInstance().getAllMusicMap();
        List<Music> newMusics = new ArrayList<>();
        SparseArray<Music> updatedMusics = new SparseArray<>();
        SparseArray<Music> excludedNewMusics = new SparseArray<>();
        // The judge runs over every known song first. It removes the ones it hides from the map
        // and records status changes in updatedMusics, which the loop below may overwrite for the
        // same id.
        CollectionUtils.removeIf(dbMusicMap, new MusicVisibilityJudge(updatedMusics));
        for (Music mediaStoreMusic : mediaStoreMusics) {
            Music existingMusic = dbMusicMap.get(mediaStoreMusic.getPath());
            if (existingMusic == null) {
                newMusics.add(mediaStoreMusic);
                // A new song the filter excludes goes in hidden, as the judge hides known ones.
                if (excludedFilter.test(mediaStoreMusic)) {
                    mediaStoreMusic.setStatus(2);
                    mediaStoreMusic.setStateTime(System.currentTimeMillis());
                    excludedNewMusics.put(mediaStoreMusic.getId(), mediaStoreMusic);
                }
            } else if (existingMusic.getId() != mediaStoreMusic.getId() || existingMusic.getDateModified() != mediaStoreMusic.getDateModified() || existingMusic.getBitrate() != mediaStoreMusic.getBitrate() || (existingMusic.getStatus() != 0 && existingMusic.getStatus() != mediaStoreMusic.getStatus()) || existingMusic.getYear() != mediaStoreMusic.getYear()) {
                // A stored status of 0 wins over the fresh row's status. The update is keyed by
                // the stored id, so a changed MediaStore id is carried over.
                if (existingMusic.getStatus() == 0) {
                    mediaStoreMusic.setStatus(0);
                }
                updatedMusics.put(existingMusic.getId(), mediaStoreMusic);
            }
        }
        result.updateCount = updatedMusics.size();
        if (!newMusics.isEmpty()) {
            DatabaseManager.getInstance().insertMusics(newMusics);
            // Hidden new songs are written again through updateMusicIds after the insert, keyed by
            // their MediaStore id.
            DatabaseManager.getInstance().updateMusicIds(excludedNewMusics);
        }
        if (updatedMusics.size() > 0) {
            DatabaseManager.getInstance().updateMusicIds(updatedMusics);
        }
        // Playlists are imported after songs are written, because PlaylistScanTask keeps only
        // members found in the song list it reads from the database.
        playlistScanner.scan(context, isFull);
        DatabaseManager.getInstance().cleanDatabase();
        if (!newMusics.isEmpty() || updatedMusics.size() > 0) {
            ArrayList<Music> allMusics = DatabaseManager.getInstance().getMusicsInSet(-1);
            AudioController.getInstance().filterMusic(allMusics);
        }
        int dbMusicCountAfter = DatabaseManager.getInstance().countVisibleMusic();
        if (Logger.DEBUG) {
            Log.e("jdoe", "syncSourceWithMediaStore musicCountAfterSync:" + dbMusicCountAfter);
        }
        // Clamped at zero. For example, 100 visible before and 95 after gives 0 rather than -5.
        result.addCount = Math.max(0, dbMusicCountAfter - dbMusicCountBefore);
        result.deleteCount = DatabaseManager.getInstance().getMusicCount(-15);
        DatabaseSupplement.getInstance().start(isFull);
        return result;
    }

    /**
     * Returns one Music per MediaStore row with a positive size, an empty list when the cursor is
     * null or empty, and null if anything throws. With judge true the modified time comes from the
     * row. With judge false it comes from the file, and rows whose path is a directory or a
     * missing file are skipped.
     */
    public static List<Music> queryMusic(Context context, Uri source, boolean judge) {
        Cursor cursor = null;
        List<Music> musics = null;
        try {
            boolean isOsR = false;
            String[] projection = {"_id", "title", "_data", "_size", "duration", "album", "album_id", "artist", "date_modified", "year", "is_ringtone", "is_music", "track"};
            // The bitrate column is requested only on API 30 and up, appended last, which makes it
            // index 13.
            if (Build.VERSION.SDK_INT >= 30) {
                projection = Arrays.copyOf(projection, projection.length + 1);
                projection[projection.length - 1] = "bitrate";
                isOsR = true;
            }
            cursor = context.getContentResolver().query(source, projection, "_size > 0", null, null);
            musics = new ArrayList<>();
            if (Logger.DEBUG) {
                Log.e("MusicSyncTask", "queryMusicFromMediaDataBase :" + (cursor != null ? cursor.getCount() : 0));
            }
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Music music = new Music();
                    music.setId(cursor.getInt(0));
                    music.setTitle(cursor.getString(1));
                    music.setPath(cursor.getString(2));
                    music.setSize(cursor.getLong(3));
                    music.setDuration(cursor.getInt(4));
                    music.setAlbum(cursor.getString(5));
                    music.setAlbumId(cursor.getLong(6));
                    music.setArtist(cursor.getString(7));
                    music.setTrackNumber(cursor.getInt(12));
                    music.setYear(cursor.getInt(9));
                    // A row counts as a ringtone only when it is flagged as a ringtone and not as
                    // music.
                    music.setRingtone(cursor.getInt(10) == 1 && cursor.getInt(11) == 0);
                    if (judge) {
                        long dateModified = cursor.getLong(8);
                        if (dateModified > 0) {
                            // Scale the timestamp up to 13 digits (milliseconds)
                            int dt = 12 - (int) Math.log10(dateModified);
                            // For example, 1234567890 has an integer log10 of 9, so dt is 3 and
                            // the value is multiplied by 1000. A value that already has 13 digits
                            // gives dt 0 and is left alone.
                            if (dt > 0) {
                                dateModified *= (long) ((int) Math.pow(10.0d, dt));
                            }
                            music.setDateModified(dateModified);
                        }
                    } else {
                        File file = new File(music.getPath());
                        if (file.isDirectory()) {
                            continue;
                        } else if (!file.exists()) {
                            continue;
                        } else {
                            music.setDateModified(file.lastModified());
                        }
                    }
                    if (isOsR) {
                        music.setBitrate(cursor.getInt(13));
                    }
                    music.setStatus(1);
                    music.setGenre("Unknown");
                    musics.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            musics = null;
        } finally {
            CloseUtils.close(cursor, null);
        }
        return musics;
    }
}
