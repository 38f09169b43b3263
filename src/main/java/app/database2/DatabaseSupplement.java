/*
 * Keeps the music table in step with files and media metadata, on a single background executor.
 * start() guards a small state machine so at most one extra pass waits behind a running one; the
 * state field is read and written under the instance lock. run() may first run checkDatabaseData,
 * which marks missing files and refreshes modification times. It always runs
 * supplementDataToDatabase, which reads rows with placeholder genres or an unset bit rate, fills
 * genres from MediaStore and bit rate and sample rate from the file via getAudioInfo, and writes
 * them back in one transaction.
 */
package app.database2;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.AppHolder;
import com.lb.library.CloseUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.FileUtils;
import com.lb.library.Logger;
import com.lb.library.ValueUtils;
import com.lb.library.TimeTracker;
import com.lb.library.handler.TaskExecutor;

import app.music.util.MusicPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseSupplement implements Runnable {
    /**
     * volatile so that the unlocked read in getInstance sees a fully built object.
     */
    private static volatile DatabaseSupplement instance;
    /**
     * Written by start only when no pass is running or queued, and cleared by run after
     * checkDatabaseData, so a queued extra pass never repeats that check.
     */
    private boolean needsCheck;
    // 0: idle, 1: running, 2: running and another pass requested
    private int state;

    /**
     * One musictbl row as read by queryMusicToSupplement and written by updateMusicData; a bitRate
     * or sampleRate below 0 is not written back.
     */
    private static final class MusicRow {
        int bitRate;
        String data;
        String genres;
        int id;
        int sampleRate;
    }

    private DatabaseSupplement() {
    }

    /**
     * Visits entries from getMusicsInSet(-1) whose status is 1. A missing file sets status 2; an
     * existing file whose modification time differs from the stored one by more than 60000 ms (one
     * minute) gets the new time. For example, stored 1,000,000 and file 1,050,000 differ by 50,000
     * and are skipped, while a file time of 1,070,000 is recorded. Changed entries go, keyed by
     * id, to one updateMusicIds call, which is skipped when nothing changed.
     */
    private void checkDatabaseData() {
        if (Logger.DEBUG) {
            Log.e("DatabaseSupplement", "checkDataOfDatabase :");
        }
        List<Music> musicsInSet = DatabaseManager.getInstance().getMusicsInSet(-1);
        SparseArray<Music> sparseArray = new SparseArray<>();
        Iterator<Music> it = musicsInSet.iterator();
        while (it.hasNext()) {
            Music next = it.next();
            if (next.getStatus() == 1) {
                File file = new File(next.getPath());
                if (!file.exists()) {
                    next.setStatus(2);
                } else {
                    long lastModified = file.lastModified();
                    if (Math.abs(lastModified - next.getDateModified()) <= 60000) {
                        continue;
                    }
                    next.setDateModified(lastModified);
                }
                sparseArray.put(next.getId(), next);
            }
        }
        if (sparseArray.size() > 0) {
            DatabaseManager.getInstance().updateMusicIds(sparseArray);
        }
    }

    /**
     * Fills result[0] with the bit rate and result[1] with the sample rate from the chosen track's
     * MediaFormat, each clamped to at least 0. A key the format lacks leaves its slot as it was.
     * Any Exception while opening or reading also leaves result untouched, and the extractor is
     * released on both the normal and the failing path.
     */
    private void readAudioFormat(String path, int[] result) {
        MediaExtractor mediaExtractor = null;
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(path);
            int trackCount = mediaExtractor.getTrackCount();
            MediaFormat mediaFormat = null;
            int trackIndex = 0;
            // Uses the only track, else the first audio track, else the last track
            while (true) {
                if (trackIndex < trackCount) {
                    mediaFormat = mediaExtractor.getTrackFormat(trackIndex);
                    if (trackCount <= 1) {
                        break;
                    }
                    String mime = mediaFormat.getString("mime");
                    if (mime != null && mime.startsWith("audio")) {
                        break;
                    }
                    trackIndex++;
                } else {
                    break;
                }
            } if (mediaFormat != null) {
                if (mediaFormat.containsKey("bitrate")) {
                    result[0] = Math.max(0, mediaFormat.getInteger("bitrate"));
                } if (mediaFormat.containsKey("sample-rate")) {
                    result[1] = Math.max(0, mediaFormat.getInteger("sample-rate"));
                }
            } if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                } catch (Exception e) {
                    Logger.error(DatabaseSupplement.class.getSimpleName(), e);
                }
            }
        } catch (Exception e) {
            if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                } catch (Exception releaseError) {
                    Logger.error(DatabaseSupplement.class.getSimpleName(), releaseError);
                }
            }
        } catch (Throwable throwable) {
            if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                } catch (Exception releaseError) {
                    Logger.error(DatabaseSupplement.class.getSimpleName(), releaseError);
                }
            }
            // Errors that are not Exceptions are rethrown after the release.
            throw throwable;
        }
    }


    /**
     * Fallback for the bit rate only: writes result[0] when the retriever reports a value and
     * never touches result[1]. Failures are logged and result stays as it was.
     */
    private void readMetadataInfo(String path, int[] result) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            // 20: MediaMetadataRetriever.METADATA_KEY_BITRATE
            String extractMetadata = mediaMetadataRetriever.extractMetadata(20);
            if (extractMetadata != null) {
                result[0] = ValueUtils.parseInt(extractMetadata, 0);
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    Logger.error(DatabaseSupplement.class.getSimpleName(), e);
                }
            }
        }
    }

    /**
     * Lazy singleton using double-checked locking on the class object.
     */
    public static DatabaseSupplement getInstance() {
        if (instance == null) {
            synchronized (DatabaseSupplement.class) {
                if (instance == null) {
                    instance = new DatabaseSupplement();
                }
            }
        } return instance;
    }

    /**
     * Looks up the first genre name MediaStore links to this audio id on the external volume. A
     * null cursor, no rows, a query error, an empty name or the literal text "null" all yield
     * "unknown".
     */
    private String queryGenreName(ContentResolver contentResolver, int audioId) {
        Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", audioId);
        Cursor cursor = null;
        String genre = null;
        try {
            cursor = contentResolver.query(uri, new String[]{"name"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                genre = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            CloseUtils.close(cursor);
        }
        if (TextUtils.isEmpty(genre) || "null".equals(genre)) {
            return "unknown";
        }
        return genre;
    }


    /**
     * Returns rows whose show is not 2 and whose genres hold one of the two placeholder spellings
     * ('Unknow' is the column default in createMusicTableSql). When checkQuality is true it also
     * returns rows whose bit_rate is -1. openDatabase is paired with closeDatabase in finally, and
     * on a query error the rows read so far are returned.
     */
    private List<MusicRow> queryMusicToSupplement(boolean checkQuality) {
        List<MusicRow> arrayList = new ArrayList<>();
        Cursor cursor = null;
        // The %s puts the bit-rate clause inside the parentheses, so it is ORed with the genre
        // test while show != 2 still applies to both.
        String format = String.format("SELECT _id, data, genres, bit_rate, sample_rate FROM musictbl WHERE show != 2 and (genres IN (?,?) %s)", checkQuality ? "or bit_rate = -1" : ""); try {
            cursor = DatabaseManager.getInstance().openDatabase().rawQuery(format, new String[]{"Unknow", "Unknown"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicRow musicRow = new MusicRow();
                    musicRow.id = cursor.getInt(0);
                    musicRow.data = cursor.getString(1);
                    musicRow.genres = cursor.getString(2);
                    musicRow.bitRate = cursor.getInt(3);
                    musicRow.sampleRate = cursor.getInt(4);
                    arrayList.add(musicRow);
                }
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            CloseUtils.close(cursor);
            DatabaseManager.getInstance().closeDatabase();
        } return arrayList;
    }

    /**
     * Does nothing unless an Application and its ContentResolver exist. Bit-rate probing runs only
     * when the device is not reported as low end and the show_quality_logo preference is on. Each
     * row first gets audio info when it needs it and its file exists, then a MediaStore genre when
     * it has a placeholder. All rows, including those whose genre was already known, are then
     * written, and playlist listeners are notified once. An empty query result writes and notifies
     * nothing.
     */
    private void supplementDataToDatabase() {
        boolean checkQuality;
        Application application = AppHolder.getInstance().getApplication();
        if (application != null) {
            ContentResolver contentResolver = application.getContentResolver();
            if (contentResolver != null) {
                if (DeviceUtils.isLowEndDevice() || !MusicPreferences.getInstance().getBoolean("show_quality_logo", false)) {
                    checkQuality = false;
                } else {
                    checkQuality = true;
                } List<MusicRow> queryMusicToSupplement = queryMusicToSupplement(checkQuality);
                if (Logger.DEBUG) {
                    Log.e("DatabaseSupplement", "supplementDataToDatabase :" + queryMusicToSupplement.size());
                }
                if (!queryMusicToSupplement.isEmpty()) {
                    for (MusicRow musicRow : queryMusicToSupplement) {
                        // A row whose file is missing keeps bitRate -1, so updateMusicData leaves
                        // its bit_rate and sample_rate columns unchanged.
                        if (checkQuality && musicRow.bitRate == -1 && FileUtils.exists(musicRow.data)) {
                            int[] audioInfo = getAudioInfo(musicRow.data);
                            musicRow.bitRate = audioInfo[0]; musicRow.sampleRate = audioInfo[1];
                        } if ("Unknow".equals(musicRow.genres) || "Unknown".equals(musicRow.genres)) {
                            musicRow.genres = queryGenreName(contentResolver, musicRow.id);
                        }
                    } updateMusicData(queryMusicToSupplement);
                    AudioController.getInstance().notifyPlaylistChanged();
                }
            }
        }
    }

    /**
     * While a pass runs (state 1), this only raises state to 2 so run loops once more; a further
     * request at state 2 is dropped. In both cases the needsCheck argument is ignored. From idle
     * it records needsCheck and sets state 1 inside the lock, then queues run on the single
     * executor outside it.
     */
    public void start(boolean needsCheck) {
        synchronized (this) {
            int state = getState(); if (state == 1) {
                setState(2); return;
            } if (state == 2) {
                return;
            } this.needsCheck = needsCheck; setState(1);
        }
        TaskExecutor.getSingleExecutor().execute(this);
    }

    /**
     * Returns {bitRate, sampleRate}, both starting at 0. MediaExtractor is tried first, and
     * MediaMetadataRetriever fills result[0] only if the extractor gave no bit rate. For example,
     * a format with sample-rate 44100 but no bitrate key, plus a retriever value of "320000",
     * gives {320000, 44100}.
     */
    public int[] getAudioInfo(String path) {
        int[] result = {0, 0};
        readAudioFormat(path, result);
        if (result[0] == 0) {
            readMetadataInfo(path, result);
        } return result;
    }

    public synchronized int getState() {
        return this.state;
    }

    public synchronized void setState(int state) {
        this.state = state; 
    }

    /**
     * Writes genres for every row, and writes bit_rate and sample_rate only when they are 0 or
     * more, with one update per _id inside a single transaction. setTransactionSuccessful is
     * reached only if every update ran without throwing. Errors are logged, not thrown, and
     * closeDatabase in finally matches the openDatabase call.
     */
    public void updateMusicData(List<MusicRow> list) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            for (MusicRow musicRow : list) {
                contentValues.clear();
                contentValues.put("genres", musicRow.genres);
                if (musicRow.bitRate >= 0) {
                    contentValues.put("bit_rate", Integer.valueOf(musicRow.bitRate));
                } if (musicRow.sampleRate >= 0) {
                    contentValues.put("sample_rate", Integer.valueOf(musicRow.sampleRate));
                } database.update("musictbl", contentValues, "_id = " + musicRow.id, null);
            } database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            CloseUtils.endTransaction(database);
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    public void run() {
        do {
            setState(1);
            TimeTracker.start();
            if (this.needsCheck) {
                checkDatabaseData();
                this.needsCheck = false;
            } supplementDataToDatabase();
            TimeTracker.end("DatabaseSupplement");
            synchronized (this) {
                if (getState() == 1) {
                    setState(0);
                }
            }
        } while (getState() == 2);
    }
}
