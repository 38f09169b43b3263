/*
 * Saves the app's playlists into timestamped SQLite backup files and restores them into the live
 * library. backup reads each playlist with its song paths and album picture through one joined
 * query, writes them through BackupDatabase and then keeps only the five newest backup files.
 * restore matches backed-up playlists by name, creating missing ones, and maps song paths to the
 * ids of songs in the library. It then drops links already present and inserts the rest after the
 * highest existing sort value. A static running flag is set at the start of both operations and
 * read through isRunning.
 */
package app.music.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database2.DatabaseManager;
import app.music.util.StoragePaths;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.lb.library.CloseUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaylistBackup {

    /**
     * Set true at the start of backup and restore and set false before each of their return
     * statements.
     */
    private static boolean running;

    /**
     * A (musicId, playlistId) pair; equals compares both ids, which is what removeAll and contains
     * rely on to drop pairs already stored in music_playlist.
     */
    private static class MusicPlaylistLink {

        public int musicId;
        public int playlistId;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            return o != null
                    && MusicPlaylistLink.class == o.getClass()
                    && musicId == ((MusicPlaylistLink) o).musicId
                    && playlistId == ((MusicPlaylistLink) o).playlistId;
        }
    }

    /**
     * One playlist as held in a backup: its display name, its album picture and its song paths in
     * playlist order.
     */
    static class BackupData {

        public String albumPicture;
        public String name;
        public List<String> musicPaths = new ArrayList<>();

        @Override
        public String toString() {
            return "BackupData{"
                    + "name='"
                    + name
                    + '\''
                    + ", albumPicture='"
                    + albumPicture
                    + '\''
                    + ", list="
                    + musicPaths
                    + '}';
        }
    }

    /**
     * Builds backup_<current millis>.db, the same prefix and suffix that listBackupFiles filters
     * on.
     */
    private static String createBackupName() {
        return "backup_" + System.currentTimeMillis() + ".db";
    }

    /**
     * Relies on listBackupFiles returning the newest file first, so removing from the tail deletes
     * the oldest. With 7 files, the two oldest go, each with any SQLite "-journal" file beside it.
     */
    private static void trimOldBackups() {
        List<File> list = listBackupFiles();
        while (list.size() > 5) {
            File oldest = list.remove(list.size() - 1);
            FileUtils.delete(oldest);
            FileUtils.delete(
                    new File(
                            oldest.getParent(),
                            oldest.getName() + "-journal"));
        }
    }

    /**
     * Runs synchronously on the calling thread. Returns false if the playlists cannot be read or
     * if save reports failure. Old backups are trimmed only after a successful save, so a failed
     * save never costs an older file.
     */
    public static boolean backup(Context context) {
        running = true;
        List<BackupData> playlists = readPlaylists();
        // Null means the playlists could not be read, so nothing is saved and nothing is trimmed.
        if (playlists == null) {
            running = false;
            return false;
        }
        // The BackupContext places the new database file under StoragePaths.backupPath.
        BackupDatabase backupDatabase =
                new BackupDatabase(
                        new BackupContext(context, StoragePaths.backupPath),
                        createBackupName());
        boolean result = backupDatabase.save(playlists);
        if (result) {
            trimOldBackups();
        }
        running = false;
        return result;
    }

    /**
     * Restores in two passes over the backup file. loadPlaylists first makes sure each named
     * playlist exists, then loadPlaylistMusics supplies the song paths to link. If
     * getMusicsInSet(-1) returns no songs, it returns false before opening the backup, since no
     * path could match.
     */
    public static boolean restore(Context contex, File dbFile) {
        running = true;
        List<Music> allMusics = DatabaseManager.getInstance().getMusicsInSet(-1);
        if (allMusics.isEmpty()) {
            running = false;
            return false;
        }
        BackupDatabase backupDatabase =
                new BackupDatabase(new BackupContext(contex, dbFile.getParent()), dbFile.getName());
        List<BackupData> backupDatas = backupDatabase.loadPlaylists();
        // syncPlaylists may create playlists, and the list it returns includes them, so the name
        // lookups below can find them.
        List<MusicSet> playlists = syncPlaylists(backupDatas);
        backupDatas.clear();
        backupDatas = backupDatabase.loadPlaylistMusics();
        List<MusicPlaylistLink> newLinks = new ArrayList<>();
        for (BackupData list : backupDatas) {
            int setId = findSetId(list.name, playlists);
            if (setId == -1) {
                continue;
            }
            int length = list.musicPaths.size();
            for (int i = 0; i < length; i++) {
                // Songs are matched by exact file path. A path not found in the library is
                // skipped, including the null path that an empty playlist contributes.
                int musicId = findMusicId(list.musicPaths.get(i), allMusics);
                if (musicId == -1) {
                    continue;
                }
                MusicPlaylistLink musicPlaylistLink = new MusicPlaylistLink();
                musicPlaylistLink.playlistId = setId;
                musicPlaylistLink.musicId = musicId;
                newLinks.add(musicPlaylistLink);
            }
            list.musicPaths.clear();
            list.name = null;
        }
        backupDatas.clear();
        playlists.clear();
        allMusics.clear();
        // Pairs already in music_playlist are removed before writing; writeMusicPlaylistLinks
        // filters once more inside its own transaction.
        List<MusicPlaylistLink> allLinks = readMusicPlaylistLinks();
        if (allLinks == null) {
            running = false;
            return false;
        }
        newLinks.removeAll(allLinks);
        boolean result = writeMusicPlaylistLinks(newLinks);
        running = false;
        return result;
    }

    /**
     * Linear scan that returns the id of the first set whose name equals the given one, or -1 if
     * none matches.
     */
    private static int findSetId(String name, List<MusicSet> list) {
        for (MusicSet musicSet : list) {
            if (musicSet.getName().equals(name)) return musicSet.getId();
        }
        return -1;
    }

    /**
     * Returns the id of the first song whose path equals the given one, or -1. Songs with a null
     * path never match.
     */
    private static int findMusicId(String path, List<Music> list) {
        for (Music music : list) {
            if (music.getPath() != null && music.getPath().equals(path)) return music.getId();
        }
        return -1;
    }

    /**
     * The query returns one row per playlist-song pair, ordered by playlist and then by song sort,
     * so each playlist's rows arrive together. A new BackupData starts whenever the id changes:
     * rows (3,A,x), (3,A,y), (5,B,z) give A with [x,y] and B with [z]. The left joins keep
     * playlists with no songs, and such a playlist gets a single null path. Returns null on any
     * exception. The cursor and database are closed either way.
     */
    private static List<BackupData> readPlaylists() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        List<BackupData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select p.[_id], p.[name], m.[data], ap.[s_pic] from playlist p left join music_playlist mp on p.[_id] = mp.[p_id] left join musictbl m on m.[_id] = mp.[m_id] left join album_picture ap on p.[_id] = ap.[s_id] order by p.[sort], p.[_id], mp.[sort], mp.[_id]", null);
            if (cursor != null) {
                BackupData backupData = null;
                int id = -1;
                while (cursor.moveToNext()) {
                    if (backupData == null || cursor.getInt(0) != id) {
                        backupData = new BackupData();
                        id = cursor.getInt(0);
                        // playlist 1 is the favorites list
                        backupData.name = id == 1 ? "My favorite" : cursor.getString(1);
                        backupData.albumPicture = cursor.getString(3);
                        list.add(backupData);
                    }
                    backupData.musicPaths.add(cursor.getString(2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.close(cursor);
            DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * Returns every (m_id, p_id) pair in music_playlist, or null if the query throws. The database
     * is closed through DatabaseManager in both cases.
     */
    private static List<MusicPlaylistLink> readMusicPlaylistLinks() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        List<MusicPlaylistLink> list = new ArrayList<>();
        try {
            cursor = database.rawQuery("select [m_id], [p_id] from music_playlist", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicPlaylistLink list2 = new MusicPlaylistLink();
                    list2.musicId = cursor.getInt(0);
                    list2.playlistId = cursor.getInt(1);
                    list.add(list2);
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
            DatabaseManager.getInstance().closeDatabase();
        }
        return null;
    }

    /**
     * Lists the backup_*.db files in the backup directory, newest modification time first. A
     * missing or empty directory gives an empty list, because listFiles may return null.
     */
    public static List<File> listBackupFiles() {
        List<File> list = new ArrayList<>();
        File[] fileArr =
                new File(StoragePaths.backupPath)
                        .listFiles(
                                new FileFilter() {
                                    @Override
                                    public boolean accept(File pathname) {
                                        String name = pathname.getName();
                                        return name.startsWith("backup_") && name.endsWith(".db");
                                    }
                                });
        if (!(fileArr == null || fileArr.length == 0)) {
            Collections.addAll(list, fileArr);
        }
        Collections.sort(
                list,
                new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // The long difference is reduced to its sign rather than cast to int,
                        // since a cast could overflow and reverse the order for times far apart.
                        long diff = f2.lastModified() - f1.lastModified();
                        if (diff > 0) {
                            return 1;
                        } else if (diff < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
        return list;
    }

    /**
     * Inserts the links in one transaction while holding the DatabaseManager class lock. An empty
     * list returns true without opening the database. Returns true only after the transaction is
     * marked successful; any exception ends it without a commit and returns false.
     */
    private static boolean writeMusicPlaylistLinks(final List<MusicPlaylistLink> newLinks) {
        if (newLinks.isEmpty()) return true;
        synchronized (DatabaseManager.class) {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = null;
            try {
                database.beginTransaction();
                List<MusicPlaylistLink> exisingLinks = new ArrayList<>();
                // Restored songs sort after every existing link, in their backed-up order.
                int sort = 0;
                cursor = database.rawQuery("select m_id, p_id, sort from music_playlist", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MusicPlaylistLink musicPlaylistLink = new MusicPlaylistLink();
                        musicPlaylistLink.musicId = cursor.getInt(0);
                        musicPlaylistLink.playlistId = cursor.getInt(1);
                        // Example: if the highest existing sort is 12, two new links are inserted
                        // with sort 13 and 14.
                        sort = Math.max(sort, cursor.getInt(2));
                        exisingLinks.add(musicPlaylistLink);
                    }
                }
                // Re-checks against the links read inside this transaction, so pairs stored since
                // readMusicPlaylistLinks are not inserted twice. This also removes them from the
                // caller's list.
                CollectionUtils.removeIf(
                        newLinks,
                        new CollectionUtils.Predicate<MusicPlaylistLink>() {
                            @Override
                            public boolean test(MusicPlaylistLink obj) {
                                return exisingLinks.contains(obj);
                            }
                        });
                for (MusicPlaylistLink musicPlaylistLink : newLinks) {
                    database.execSQL(
                            "insert into music_playlist (m_id, p_id, sort) values (?,?,?)",
                            new String[] {
                                String.valueOf(musicPlaylistLink.musicId),
                                String.valueOf(musicPlaylistLink.playlistId),
                                String.valueOf(++sort)
                            });
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloseUtils.close(cursor);
                CloseUtils.endTransaction(database);
                DatabaseManager.getInstance().closeDatabase();
            }
            return false;
        }
    }

    /**
     * Renames playlist 1 in memory to the name that backups store for it, so name comparison
     * matches it. It then creates any backed-up playlist missing by name and sets each matched or
     * created playlist's album picture from the backup, overwriting the current one. The returned
     * list includes the newly created playlists.
     */
    private static List<MusicSet> syncPlaylists(List<BackupData> list) {
        List<MusicSet> allPlaylists = DatabaseManager.getInstance().getPlaylists(true);
        for (MusicSet musicSet : allPlaylists) {
            // playlist 1 is the favorites list
            if (musicSet.getId() == 1) {
                musicSet.setName("My favorite");
            }
        }
        for (BackupData backupData : list) {
            boolean exist = false;
            MusicSet me = null;
            for (MusicSet musicSet2 : allPlaylists) {
                if (musicSet2.getName().equals(backupData.name)) {
                    exist = true;
                    me = musicSet2;
                    break;
                }
            }
            if (!exist) {
                me = DatabaseManager.getInstance().createPlaylist(backupData.name);
                allPlaylists.add(me);
            }
            AlbumData albumData = new AlbumData(1, me.getId(), me.getName(), "");
            DatabaseManager.getInstance().updateAlbumPicture(albumData, backupData.albumPicture);
        }
        return allPlaylists;
    }

    /**
     * Returns the static flag that backup and restore set while they run.
     */
    public static boolean isRunning() {
        return running;
    }
}
