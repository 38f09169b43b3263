/*
 * Puts one SQLite database behind a process-wide singleton and turns it into music-library
 * operations: grouped sets of tracks by folder, genre, album or artist, playlists and their
 * ordered members, counts, folder and track hiding, cover pictures, and effect presets with five
 * or ten band values. Each method that touches the database takes the shared connection from
 * openDatabase and returns it through closeDatabase in a finally block, and a counter closes the
 * connection only when the last user lets go. Most reads keep only visible tracks, meaning show =
 * 1 and a folder_path not listed in hide_folder, and repeat that filter inline. Multi-row writes
 * run inside one transaction and mark it successful only after every statement ran. Errors are
 * logged and the method falls back to its default result, such as an empty list, 0, -1, false or
 * null.
 */
package app.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.prisario.music.entity.Effect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.player.module.MusicUtil;
import com.lb.library.AppHolder;
import com.lb.library.CloseUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.FileUtils;
import com.lb.library.Logger;

import app.music.util.MusicPreferences;
import app.sort.MusicSetComparator;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static final String TAG = "DBManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a manager whose helper is not yet assigned.
     */
    private static volatile DatabaseManager instance;
    /**
     * Shared handle set by the first openDatabase call and closed by the matching last
     * closeDatabase call; it is only meant to be used between those two calls.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    /**
     * Number of callers currently holding the connection; openDatabase raises it and closeDatabase
     * lowers it, so every open must be paired with exactly one close.
     */
    private AtomicInteger openCount = new AtomicInteger();

    private DatabaseManager() {
    }

    /**
     * Builds the single manager lazily under a class lock, with a second null check inside the
     * lock so two threads racing past the first check still create only one instance.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    // The helper is set on a local manager before the volatile field is written,
                    // so the instance becomes visible only once it can open the database.
                    DatabaseManager manager = new DatabaseManager();
                    manager.helper = new DatabaseHelper(AppHolder.getInstance().getContext());
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Builds the ORDER BY clause for a set's track list from the sort column and reverse flag
     * stored for that set id. The sort column is pasted into the SQL text as stored in the
     * preferences, and it is used both by createMusicQuery and getPlaylistMusics.
     */
    public String getOrderClause(int playlistId) {
        String column = MusicPreferences.getInstance().getSortStyle(playlistId);
        boolean reverse = MusicPreferences.getInstance().isSortReverse(playlistId);
        boolean sortByNumeric = "count".equals(column) || "date".equals(column);
        // Numeric columns sort descending by default and text columns ascending, and the reverse
        // flag flips either one. For example, column "count" with reverse false gives desc true,
        // while column "artist" with reverse true also gives desc true.
        boolean desc = reverse && !sortByNumeric || !reverse && sortByNumeric;
        StringBuilder stringBuilder = new StringBuilder();
        boolean sortByTitle = "title".equals(column);
        stringBuilder.append(" order by ").append(column).append(" COLLATE LOCALIZED").append(desc ? " desc" : " asc");
        // When the main key is not the title, the title is added as a second key in the same
        // direction, so tracks with equal values still come out in a stable order.
        if (!sortByTitle) {
            stringBuilder.append(", title").append(" COLLATE LOCALIZED").append(desc ? " desc" : " asc");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the grouped-set SQL for a set type, or null for any type not listed here.
     * getMusicSets reads each result by position, so every query must keep column 0 as the group
     * name, column 1 as the track count, column 2 as an album id and column 3 as the picture path.
     * The picture comes from album_picture rows whose s_id equals the set type and whose s_name
     * equals the group name.
     */
    public String getSetQuery(int setType) {
        switch (setType) {
            case -14:
                // Starts from hide_folder and left joins the visible tracks, so every hidden
                // folder is listed even when none of its tracks are visible, and in that case
                // count(m.folder_path) is 0.
                return "select h.folder_path, count(m.folder_path), max(m.album_id), a.s_pic from hide_folder h left join musictbl m on  m.folder_path = h.folder_path and m.show = 1 left join album_picture a on m.folder_path = a.s_name and a.s_id = -6 group by h.folder_path order by h.folder_path";
            case -8:
                return "select genres, count(genres) music_count, max(album_id), a.s_pic from (select * from musictbl where show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.genres = a.s_name and a.s_id = -8 group by genres " + getGenreSortOrder();
            case -6:
                return "select folder_path, count(folder_path), max(album_id), a.s_pic from (select * from musictbl where show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.folder_path = a.s_name and a.s_id = -6 group by folder_path order by folder_path";
            case -5:
                return "select album, count(album) music_count, max(album_id), a.s_pic, max(date) from (select * from musictbl where show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.album = a.s_name and a.s_id = -5 group by album " + getAlbumSortOrder();
            case -4:
                // The inner query groups by artist and album to get one row per album with its
                // track count; the outer query sums those counts and counts the album rows. An
                // artist with two albums of 3 and 4 tracks gets music_count 7 and album_count 2.
                return "select artist, sum(c_id) music_count, max(a_id), a.s_pic, count(album) album_count from (select artist, album, count(music._id) c_id, max(album_id) a_id from (select * from musictbl where show = 1 and folder_path not in (select folder_path from hide_folder)) as music group by artist, album) as artisttbl left join album_picture a on artisttbl.artist = a.s_name and a.s_id = -4 group by artist " + getArtistSortOrder();
            default:
                return null;
        }
    }

    /**
     * Runs the getSetQuery SQL for one set type and turns each row into a MusicSet whose id is the
     * set type itself, so later calls such as getMusics can tell what kind of set it is and use
     * its name as the filter value.
     */
    public ArrayList<MusicSet> getMusicSets(int setType) {
        ArrayList<MusicSet> musicSets = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(getSetQuery(setType), null);
            if (cursor != null) {
                // Only the artist query returns album_count; for every other type the index is -1
                // and the album count is left unset.
                int albumCountColumn = cursor.getColumnIndex("album_count");
                while (cursor.moveToNext()) {
                    MusicSet musicSet = new MusicSet();
                    musicSet.setId(setType);
                    musicSet.setName(cursor.getString(0));
                    // For folder sets the full path stays as the name, which is the value the
                    // filters and hide_folder compare against, while the description holds just
                    // the last path element for display.
                    if (setType == -6) {
                        musicSet.setDes(FileUtils.getFileName(musicSet.getName()));
                    }
                    musicSet.setMusicCount(cursor.getInt(1));
                    musicSet.setAlbumId(cursor.getLong(2));
                    musicSet.setAlbumNetPath(cursor.getString(3));
                    if (albumCountColumn != -1) musicSet.setAlbumCount(cursor.getInt(albumCountColumn));
                    musicSets.add(musicSet);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        // The folder query orders by plain path text; the rows are sorted again here with the
        // comparator for folder sets, after the cursor and connection are released.
        if (setType == -6 && CollectionUtils.size(musicSets) > 0) {
            MusicSetComparator comparator = MusicSetComparator.createComparator(setType);
            if (comparator != null) comparator.sort(musicSets);
        }
        return musicSets;
    }

    /**
     * Lists an artist's albums with the same columns and album sort order as the -5 set query,
     * limited to that artist through the bound argument. Each set keeps the artist as its
     * description.
     */
    public ArrayList<MusicSet> getAlbumsByArtist(String artist) {
        ArrayList<MusicSet> musicSets = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery("select album, count(album) music_count, max(album_id), a.s_pic, max(date) from (select * from musictbl where artist = ? and show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.album = a.s_name and a.s_id = -5 group by album "
                    + getAlbumSortOrder(), new String[]{artist});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicSet set = new MusicSet();
                    set.setId(-5);
                    set.setName(cursor.getString(0));
                    set.setMusicCount(cursor.getInt(1));
                    set.setAlbumId(cursor.getLong(2));
                    set.setDes(artist);
                    set.setAlbumNetPath(cursor.getString(3));
                    musicSets.add(set);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return musicSets;
    }

    /**
     * Lists playlists with their visible-track counts, a cover album id and a custom picture, then
     * sorts them in memory. When includeDefault is false, playlists with _id 1 or lower are left
     * out.
     */
    public ArrayList<MusicSet> getPlaylists(boolean includeDefault) {
        ArrayList<MusicSet> playlistMusicSets = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = includeDefault ? "playlist" : "(select * from playlist where playlist._id > 1)";
            // The mapping rows are limited to visible tracks before the join, so the count counts
            // playlist entries whose track is still shown; a playlist with no such entries still
            // appears with count 0 because of the left join from list.
            sql = "select list.[_id], list.[name], list.[sort], list.setup_time, count(map.[p_id]), music.[album_id], album.[s_pic] from " + sql +
                    " as list left join (select * from music_playlist where m_id in (select _id from (select * from musictbl where show = 1 and folder_path not in (select folder_path from hide_folder)) as music)) as map on list.[_id] = map.[p_id] " +
                    "left join musictbl as music on music.[_id] = map.[m_id] " +
                    " left join album_picture album on list.name = album.s_name and list._id  = album.s_id " +
                    " group by list.[_id]";
            cursor = openDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicSet set = new MusicSet();
                    set.setId(cursor.getInt(0));
                    // Playlist 1 always gets its display name from the app resources; the stored
                    // name is ignored.
                    set.setName(set.getId() == 1 ? AppHolder.getInstance().getContext().getString(R.string.my_favorite) : cursor.getString(1));
                    set.setSort(cursor.getInt(2));
                    set.setDate(cursor.getLong(3));
                    // A setup_time below this threshold is replaced by the playlist id, so a list
                    // with id 3 and a stored time of 0 ends up with date 3.
                    if(set.getDate() < 100000000L){
                        set.setDate(set.getId());
                    }
                    set.setMusicCount(cursor.getInt(4));
                    set.setAlbumId(cursor.getLong(5));
                    set.setAlbumNetPath(cursor.getString(6));
                    playlistMusicSets.add(set);
                }
            }
            // The final order comes from the comparator for playlists, not from SQL, which has no
            // ORDER BY here.
            MusicSetComparator comparator = MusicSetComparator.createComparator(1);
            if (comparator != null) comparator.sort(playlistMusicSets);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return playlistMusicSets;
    }

    /**
     * Inserts a playlist with the next sort value and the current time, and returns a MusicSet
     * carrying its new id. If the insert throws, the exception is logged and the set is returned
     * with only its name and whatever was already set on it.
     */
    public MusicSet createPlaylist(String name) {
        MusicSet set = new MusicSet();
        set.setName(name);
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            cursor = database.rawQuery("select max(sort) from playlist", null);
            int sort = 0;
            // New playlists go after the existing ones; with a largest sort of 4 the new playlist
            // gets 5.
            if (cursor.moveToNext()) sort = cursor.getInt(0) + 1;
            set.setSort(sort);
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("sort", sort);
            // The creation time is stored as milliseconds in text form; getPlaylists and
            // loadPlaylistInfo read it back with getLong.
            values.put("setup_time", String.valueOf(System.currentTimeMillis()));
            int playlistId = (int) database.insert("playlist", null, values);
            cursor.close();
            // The id is read back as the largest playlist _id; the row id returned by insert is
            // used only when that query returns no row.
            cursor = database.rawQuery("select max(_id) from playlist", null);
            set.setId(cursor.moveToFirst() ? cursor.getInt(0) : playlistId);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return set;
    }

    /**
     * Returns true when at least one playlist already has exactly this name; false when none does
     * or the query fails.
     */
    public boolean playlistExists(String name) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            cursor = database.rawQuery("select count([_id]) from playlist where [name] = ?", new String[]{name});
            if (cursor != null && cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) return true;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return false;
    }

    /**
     * Looks up a track by the stored file path in the data column and returns its _id, or -1 when
     * no row matches or the query fails. Hidden tracks are matched too, because show is not
     * checked.
     */
    public int getMusicIdByPath(String path) {
        int id = -1;
        Cursor cursor = null;
        try {
            String mSelection = "data = ?";
            cursor = openDatabase().rawQuery("select [_id] from musictbl where " + mSelection, new String[]{path});
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return id;
    }

    /**
     * Builds the ORDER BY suffix for album lists, used by the -5 set query and getAlbumsByArtist;
     * the album name is always the second key.
     */
    public String getAlbumSortOrder() {
        String column = MusicPreferences.getInstance().getAlbumSortStyle();
        // A stored style of "count(musictbl._id)" is rewritten to the music_count alias that the
        // album queries actually select.
        if ("count(musictbl._id)".equals(column)) column = "music_count";
        boolean sortByNumeric = "music_count".equals(column) || "max(date)".equals(column);
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        // Counts and dates sort newest or largest first unless reversed. For style "max(date)"
        // with reverse false this returns " order by max(date) COLLATE LOCALIZED desc, album
        // COLLATE LOCALIZED desc".
        boolean desc = reverse && !sortByNumeric || !reverse && sortByNumeric;
        return " order by " + column + " COLLATE LOCALIZED" + (desc ? " desc" : " asc") + ", album" + " COLLATE LOCALIZED" + (desc ? " desc" : " asc");
    }

    /**
     * Builds the ORDER BY suffix for the artist set query; music_count and album_count are the
     * aliases that query defines, and the artist name is the tie-breaker.
     */
    public String getArtistSortOrder() {
        String column = MusicPreferences.getInstance().getArtistSortStyle();
        if ("count(musictbl._id)".equals(column)) column = "music_count";
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        // Both aggregate columns count as numeric and so sort descending unless the reverse flag
        // is set.
        boolean sortNumeric = "music_count".equals(column) || "album_count".equals(column);
        boolean desc = reverse && !sortNumeric || !reverse && sortNumeric;
        return " order by " + column + " COLLATE LOCALIZED" + (desc ? " desc" : " asc") + ", artist" + " COLLATE LOCALIZED" + (desc ? " desc" : " asc");
    }

    /**
     * Builds the ORDER BY suffix for the genre set query from two raw preference keys; the default
     * is by genre name ascending, and sorting by music_count defaults to descending.
     */
    public String getGenreSortOrder() {
        String column = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        boolean sortByCount = "music_count".equals(column);
        boolean desc = reverse && !sortByCount || !reverse && sortByCount;
        return " order by " + column + " COLLATE LOCALIZED" + (desc ? " desc" : " asc") + ", genres" + " COLLATE LOCALIZED" + (desc ? " desc" : " asc");
    }

    /**
     * Builds an empty MusicSet carrying only the id and loads its tracks through getMusics, so
     * this fits the id-only branches of createMusicQuery; branches that filter by name bind the
     * set's name, which is whatever the MusicSet constructor leaves there.
     */
    public ArrayList<Music> getMusicsInSet(int setId) {
        MusicSet set = new MusicSet(setId);
        return getMusics(set);
    }

    /**
     * Reads a playlist's visible entries by joining the mapping table to the track table, ordered
     * by the user's sort settings for that playlist rather than by the stored sort column.
     */
    public ArrayList<Music> getPlaylistMusics(MusicSet set) {
        ArrayList<Music> musicList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            // Here p_id comes from the mapping row and equals the requested playlist id, so
            // cursorToMusic marks tracks as favorites only when the playlist asked for is playlist
            // 1.
            cursor = database.rawQuery("select * from music_playlist" + " t left join " + "musictbl" + " on musictbl.[_id] = t.[m_id] where t.[p_id] = ? and musictbl.[show] = 1 " + getOrderClause(set.getId()), new String[]{String.valueOf(set.getId())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    musicList.add(cursorToMusic(cursor));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return musicList;
    }

    /**
     * Loads the tracks of any set: createMusicQuery picks the SQL and its bound arguments from the
     * set id, and every row becomes a Music through cursorToMusic.
     */
    public ArrayList<Music> getMusics(MusicSet set) {
        ArrayList<Music> musicList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            TagInfo info = createMusicQuery(set);
            cursor = database.rawQuery(info.getName(), info.getTags());
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    musicList.add(cursorToMusic(cursor));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return musicList;
    }

    /**
     * Every variant left joins the playlist-1 mappings as "list". This makes p_id 1 for tracks in
     * playlist 1 and null otherwise, and cursorToMusic reads it into the playlist id and the
     * favourite flag.
     */
    private TagInfo createMusicQuery(MusicSet set) {
        // The returned TagInfo carries the SQL text as its name and the bound arguments as its
        // tags; branches that bind nothing leave the tags unset.
        TagInfo info = new TagInfo();
        // Hidden tracks (show = 0) are listed without the hide_folder filter, newest state change
        // first; hideMusic writes that state_time.
        if (set.getId() == -15) {
            String name = "select music.*, list.p_id as p_id from (select * from musictbl where show = 0) as music left join (select DISTINCT([m_id]), [p_id] from music_playlist where music_playlist.p_id = 1) as list " +
                    "on music.[_id] = list.[m_id] order by state_time desc";
            info.setName(name);
            return info;
        }
        // Playlists and the -9 / -12 sets are read through the playlist mapping table
        if (set.getId() > 0 || set.getId() == -9 || set.getId() == -12) {
            StringBuilder playlistSQL = new StringBuilder("select music.*, list.p_id as p_id from music_playlist map left join");
            // The "%s" slot takes no extra condition here, so the mapping is joined to all visible
            // tracks.
            String name = String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music", "");
            playlistSQL.append(" " + name)
                    .append(" on music.[_id] = map.[m_id]" + " left join (select DISTINCT([m_id]), [p_id] from music_playlist where music_playlist.p_id = 1) as list ")
                    .append(" on music.[_id] = list.[m_id]" + " where map.[p_id] = ? and music._id is not null").append(" order by map.sort asc");
            info.setName(playlistSQL.toString());
            info.setTags(new String[]{String.valueOf(set.getId())});
            return info;
        }
        // Template for the remaining branches: the "%s" slot takes an extra track condition that
        // starts with "and", placed before the hide_folder check, and any "?" inside it must match
        // the tags set for that branch.
        String musicSQL = "select music.*, list.p_id as p_id from (select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join (select DISTINCT([m_id]), [p_id] from music_playlist where music_playlist.p_id = 1) as list on music.[_id] = list.[m_id] ";
        String name;
        int limitCount = 0;
        switch (set.getId()) {
            case -13:
                name = String.format(musicSQL, "and rate > 0") + getOrderClause(set.getId());
                break;
            case -11: {
                long limitTime = PlaylistLimit.getLimitTime();
                // With a time window, only tracks played at least once whose last play falls
                // within that window are kept; without one, any track with a positive play count
                // qualifies. The list is ordered by count and then by last play, not by user sort
                // settings.
                name = String.format(musicSQL, limitTime > 0 ? "and count > 0 and play_time > " + (System.currentTimeMillis() - limitTime) : "and count > 0")
                        + "order by count desc, play_time desc";
                // The track limit is applied below as a SQL LIMIT, and getMusicCount and
                // loadDefaultSetInfo clamp their counts to the same limit.
                limitCount = PlaylistLimit.getTrackLimitCount();
                break;
            }
            case -8:
                info.setName(String.format(musicSQL, "and genres = ?") + getOrderClause(set.getId()));
                info.setTags(new String[]{set.getName()});
                return info;
            case -6:
                info.setName(String.format(musicSQL, "and folder_path = ?") + getOrderClause(set.getId()));
                info.setTags(new String[]{set.getName()});
                return info;
            case -5:
                // Albums are matched by name alone unless the set also carries an artist, as sets
                // from getAlbumsByArtist can, in which case both must match and two arguments are
                // bound in that order.
                if (set.getArtist() == null) {
                    info.setName(String.format(musicSQL, "and album = ?") + getOrderClause(set.getId()));
                    info.setTags(new String[]{set.getName()});
                } else {
                    info.setName(String.format(musicSQL, "and album = ? and artist = ?") + getOrderClause(set.getId()));
                    info.setTags(new String[]{set.getName(), set.getArtist()});
                }
                return info;
            case -4:
                info.setName(String.format(musicSQL, "and artist = ?") + getOrderClause(set.getId()));
                info.setTags(new String[]{set.getName()});
                return info;
            case -3: {
                long limitTime = PlaylistLimit.getLimitTime();
                // The window compares the date column against now minus the limit time; with no
                // window the extra condition is empty and every visible track qualifies.
                name = String.format(musicSQL, limitTime > 0 ? "and date > " + (System.currentTimeMillis() - limitTime) : "")
                        + getOrderClause(set.getId());
                limitCount = PlaylistLimit.getTrackLimitCount();
                break;
            }
            case -2: {
                long limitTime = PlaylistLimit.getLimitTime();
                // Without a window only tracks with a nonzero play time are kept; order is last
                // play first, then title.
                name = String.format(musicSQL, limitTime > 0 ? "and play_time > " + (System.currentTimeMillis() - limitTime) : "and play_time > 0")
                        + "order by play_time desc, title";
                limitCount = PlaylistLimit.getTrackLimitCount();
                break;
            }
            default:
                name = String.format(musicSQL, "") + getOrderClause(set.getId());
                break;
        }
        // Only the -11, -3 and -2 branches set a limit; a limit of 0 or below appends nothing.
        if (limitCount > 0) name = name + " limit " + limitCount;
        info.setName(name);
        return info;
    }

    /**
     * Returns the number shown for a set without loading its rows, with the same filters
     * createMusicQuery uses, or 0 when the query fails. Any id not listed, including playlists
     * other than 1, returns the number of playlists.
     */
    public int getMusicCount(int playlistId) {
        boolean useTrackLimit = false;
        // The second "%s" slot sits after the hide_folder check, so cases that pass "group by"
        // make the subquery return one row per group.
        String arg = String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder) %s) as music", "", "");
        String sql;
        switch (playlistId) {
            case -15:
                // Counts every hidden track, with no hide_folder filter, matching the -15 track
                // query.
                sql = "select count(_id) from musictbl where show = 0";
                break;
            case -11:
                long limitTime = PlaylistLimit.getLimitTime();
                String critera = limitTime > 0 ? "and count > 0 and play_time > " + (System.currentTimeMillis() - limitTime) : "and count > 0";
                arg = String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder) %s) as music", critera, "");
                sql = "select count(_id) from " + arg;
                useTrackLimit = true;
                break;
            case -8:
                // Because the subquery is grouped, the outer count counts group rows; a library
                // with tracks in 5 genres returns 5, not its number of tracks.
                sql = "select count(_id) from " + String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder) %s) as music", "", "group by genres");
                break;
            case -6:
                sql = "select count(folder_path) from " + String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder) %s) as music", "", "group by folder_path");
                break;
            case -5:
                sql = "select count(album) from " + String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder) %s) as music", "", "group by album");
                break;
            case -4:
                sql = "select count(artist) from " + String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder) %s) as music", "", "group by artist");
                break;
            case -3:
                long dateLimitTime = PlaylistLimit.getLimitTime();
                String dateCritera = dateLimitTime > 0 ? "and date > " + (System.currentTimeMillis() - dateLimitTime) : "";
                arg = String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder) %s) as music", dateCritera, "");
                sql = "select count(_id) from " + arg;
                useTrackLimit = true;
                break;
            case -2:
                long playTimeLimitTime = PlaylistLimit.getLimitTime();
                String playTimeCritera = playTimeLimitTime > 0 ? "and play_time > " + (System.currentTimeMillis() - playTimeLimitTime) : "and play_time > 0";
                arg = String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder) %s) as music", playTimeCritera, "");
                sql = "select count(_id) from " + arg;
                useTrackLimit = true;
                break;
            case -1:
                sql = "select count(_id) from " + arg;
                break;
            case 1:
                // Counts playlist 1 entries whose track is visible.
                sql = "select count(_id) from music_playlist where p_id = '1' and m_id in (select _id from " + arg + ")";
                break;
            default:
                sql = "select count(_id) from playlist";
                break;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            // Only the three windowed cases are clamped; with a limit of 100 and 250 matches the
            // method returns 100, the same cap that createMusicQuery puts on the list.
            if (useTrackLimit) {
                int limitCount = PlaylistLimit.getTrackLimitCount();
                if (limitCount > 0 && count > limitCount) {
                    count = limitCount;
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return count;
    }

    /**
     * Hides a folder only when the set is a folder set (-6) and unhides one only when it comes
     * from the hidden-folder list (-14); any other pairing returns before the database is opened.
     * The set's name is the folder path.
     */
    public void setFolderHidden(MusicSet set, boolean hide) {
        if (hide && set.getId() != -6) return;
        if (!hide && set.getId() != -14) return;
        try {
            SQLiteDatabase database = openDatabase();
            if (hide) {
                // INSERT OR IGNORE skips the insert instead of failing when it would break a
                // constraint on hide_folder.
                database.execSQL("INSERT OR IGNORE INTO hide_folder (folder_path) values (?)", new String[]{set.getName()});
            } else {
                database.execSQL("DELETE FROM hide_folder WHERE folder_path = ?", new String[]{set.getName()});
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Batch form of setFolderHidden: the same id rules skip unsuitable sets one by one, and all
     * inserts or deletes share one transaction.
     */
    public void setFoldersHidden(List<MusicSet> sets, boolean hide) {
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            for (MusicSet set : sets) {
                // A set that does not fit the requested direction is skipped instead of stopping
                // the batch.
                if ((hide && set.getId() != -6) || (!hide && set.getId() != -14))
                    continue;
                if (hide) {
                    database.execSQL("INSERT OR IGNORE INTO hide_folder (folder_path) values (?)", new String[]{set.getName()});
                } else {
                    database.execSQL("DELETE FROM hide_folder WHERE folder_path = ?", new String[]{set.getName()});
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Builds an album (-5) or artist (-4) set with its visible-track count, cover album id and
     * custom picture. Any other id returns a set with just the id, the name and 0.
     */
    public MusicSet getMusicSetInfo(int id, String name) {
        MusicSet set = new MusicSet(id, name, 0);
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            String where = null;
            if (id == -5) {
                where = "and album = ?";
            } else if (id == -4) {
                where = "and artist = ?";
            } else {
                // The finally block still runs on this return, so the connection opened above is
                // released.
                return set;
            }
            cursor = database.rawQuery("select count(_id), max(album_id) from " + String.format("(select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music", where), new String[]{name});
            if (cursor != null && cursor.moveToFirst()) {
                set.setMusicCount(cursor.getInt(0));
                set.setAlbumId(cursor.getLong(1));
            }
            // The first cursor is closed before the variable is reused, since finally only closes
            // the cursor held at the end.
            CloseUtils.close(cursor, null);
            cursor = database.rawQuery("select s_pic from album_picture where s_name = ? and s_id = ?", new String[]{name, String.valueOf(id)});
            if (cursor != null) {
                if (cursor.moveToFirst()) set.setAlbumNetPath(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return set;
    }

    /**
     * Fills an existing set in place: ids above 0 are playlists and the rest are built-in or
     * grouped sets.
     */
    public void loadMusicSetInfo(MusicSet set) {
        if (set.getId() > 0) {
            loadPlaylistInfo(set);
        } else {
            loadDefaultSetInfo(set);
        }
    }

    /**
     * Reloads one playlist's name, sort, date, visible-track count, album id and picture into the
     * given set. It uses the same joins as getPlaylists, restricted to this id; the id is bound
     * twice, once for the playlist row and once for its mapping rows.
     */
    private void loadPlaylistInfo(MusicSet set) {
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery("select list.[_id], list.[name], list.[sort], list.setup_time, count(map.[p_id]), music.[album_id], album.[s_pic] from (select * from playlist where _id = ?) as list left join (select * from music_playlist where p_id = ? and m_id in (select _id from (select * from musictbl where show = 1 and folder_path not in (select folder_path from hide_folder)) as music)) as map on list.[_id] = map.[p_id] left join musictbl as music on music.[_id] = map.[m_id]  left join album_picture album on list.name = album.s_name and list._id  = album.s_id  group by list.[_id]",
                    new String[]{String.valueOf(set.getId()), String.valueOf(set.getId())});
            if (cursor != null && cursor.moveToFirst()) {
                if (set.getId() == 1) {
                    // The favorite playlist keeps its localized name unless one is already set
                    if (set.getName() == null) {
                        set.setName(AppHolder.getInstance().getContext().getString(R.string.my_favorite));
                    }
                } else {
                    set.setName(cursor.getString(1));
                }
                set.setSort(cursor.getInt(2));
                set.setDate(cursor.getLong(3));
                // Same rule as in getPlaylists: a setup_time under the threshold is replaced by
                // the playlist id.
                if (set.getDate() < 100000000L) {
                    set.setDate(set.getId());
                }
                set.setMusicCount(cursor.getInt(4));
                set.setAlbumId(cursor.getLong(5));
                set.setAlbumNetPath(cursor.getString(6));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
    }

    /**
     * Fills in count, cover album id and picture for a non-playlist set through one aggregate
     * query. Windowed sets are capped at the track limit, so the count matches the length of the
     * list createMusicQuery returns.
     */
    private void loadDefaultSetInfo(MusicSet set) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            TagInfo info = new TagInfo();
            // Stays -1 for sets without a track limit, which keeps the clamp below inactive.
            int limitCount = -1;
            // The album_picture join has two placeholders, set id then name, that come after any
            // placeholder in the "%s" condition in the SQL text, so condition values must come
            // first in the tags.
            String countSQL = "select count(music._id), max(music.album_id), album.s_pic from (select * from musictbl where show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join album_picture as album on album.s_id = ? and album.s_name = ?";
            switch (set.getId()) {
                case -15:
                    info.setName("select count(music._id), max(music.album_id), album.s_pic from (select * from musictbl where show = 0) as music left join album_picture as album on album.s_id = ? and album.s_name = ?");
                    info.setTags(new String[]{String.valueOf(set.getId()), set.getName()});
                    break;
                case -13:
                    info.setName(String.format(countSQL, "and rate > 0"));
                    info.setTags(new String[]{String.valueOf(set.getId()), set.getName()});
                    break;
                case -11: {
                    long limitTime = PlaylistLimit.getLimitTime();
                    String critera = limitTime > 0 ? "and count > 0 and play_time > " + (System.currentTimeMillis() - limitTime) : "and count > 0";
                    limitCount = PlaylistLimit.getTrackLimitCount();
                    info.setName(String.format(countSQL, critera));
                    info.setTags(new String[]{String.valueOf(set.getId()), set.getName()});
                    break;
                }
                case -8:
                    info.setName(String.format(countSQL, "and genres = ?"));
                    // Bound order follows the text: the genre in the condition, then the set id
                    // and the name for the picture join.
                    info.setTags(new String[]{set.getName(), String.valueOf(set.getId()), set.getName()});
                    break;
                case -6:
                    info.setName(String.format(countSQL, "and folder_path = ?"));
                    info.setTags(new String[]{set.getName(), String.valueOf(set.getId()), set.getName()});
                    break;
                case -5:
                    if (set.getArtist() == null) {
                        info.setName(String.format(countSQL, "and album = ?"));
                        info.setTags(new String[]{set.getName(), String.valueOf(set.getId()), set.getName()});
                    } else {
                        info.setName(String.format(countSQL, "and album = ? and artist = ?"));
                        // Four arguments in text order: album and artist for the condition, then
                        // set id and album name for the picture join.
                        info.setTags(new String[]{set.getName(), set.getArtist(), String.valueOf(set.getId()), set.getName()});
                    }
                    break;
                case -4:
                    info.setName(String.format(countSQL, "and artist = ?"));
                    info.setTags(new String[]{set.getName(), String.valueOf(set.getId()), set.getName()});
                    break;
                case -3: {
                    long limitTime = PlaylistLimit.getLimitTime();
                    String dateCritera = limitTime > 0 ? "and date > " + (System.currentTimeMillis() - limitTime) : "";
                    limitCount = PlaylistLimit.getTrackLimitCount();
                    info.setName(String.format(countSQL, dateCritera));
                    info.setTags(new String[]{String.valueOf(set.getId()), set.getName()});
                    break;
                }
                case -2: {
                    long limitTime = PlaylistLimit.getLimitTime();
                    String playTimeCritera = limitTime > 0 ? "and play_time > " + (System.currentTimeMillis() - limitTime) : "and play_time > 0";
                    limitCount = PlaylistLimit.getTrackLimitCount();
                    info.setName(String.format(countSQL, playTimeCritera));
                    info.setTags(new String[]{String.valueOf(set.getId()), set.getName()});
                    break;
                }
                default:
                    info.setName(String.format(countSQL, ""));
                    info.setTags(new String[]{String.valueOf(set.getId()), set.getName()});
                    break;
            }
            cursor = database.rawQuery(info.getName(), info.getTags());
            if (cursor != null && cursor.moveToFirst()) {
                set.setMusicCount(cursor.getInt(0));
                set.setAlbumId(cursor.getLong(1));
                set.setAlbumNetPath(cursor.getString(2));
            }
            // With a limit of 50 and 80 matching tracks the set shows 50.
            if (limitCount > 0 && set.getMusicCount() > limitCount) {
                set.setMusicCount(limitCount);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
    }

    /**
     * Refuses an id of -1 or a playlist id below 1, then goes through the batch path with a
     * one-track list.
     */
    public boolean addMusicToPlaylist(int musicId, int playlistId) {
        if (musicId == -1 || playlistId < 1) return false;
        List<Music> list = new ArrayList<>();
        list.add(new Music(musicId));
        return addMusicsToPlaylist(list, playlistId);
    }

    /**
     * Wraps the playlist id in a bare MusicSet so the single-set path can be reused.
     */
    public boolean addMusicsToPlaylist(List<Music> list, int playlistId) {
        MusicSet set = new MusicSet(playlistId);
        return addMusicsToSet(list, set);
    }

    /**
     * Adds to one set through the multi-set sync with a one-element list.
     */
    public boolean addMusicsToSet(List<Music> list, MusicSet set) {
        return syncMusicsToSets(list, CollectionUtils.listOf(set));
    }

    /**
     * Adds each listed track to every given set unless it is already a member there, in one
     * transaction, and returns true when at least one row was added. An empty or null list or set
     * list returns false before the database is opened.
     */
    public boolean syncMusicsToSets(List<Music> list, List<MusicSet> sets) {
        if (CollectionUtils.size(list) == 0 || CollectionUtils.size(sets) == 0) return false;
        boolean hasChanged = false;
        // Duplicates are removed first so one call never inserts the same track twice into a
        // playlist.
        list = MusicUtil.removeDuplicates(list);
        // A preference value of 1 appends new tracks after the current ones; any other value puts
        // them before.
        boolean addToEnd = MusicPreferences.getInstance().getPlaylistAddPosition() == 1;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            HashSet<Music> oldSet = new HashSet<>();
            for (MusicSet set : sets) {
                // Collects the set's current members; membership is then tested through Music's
                // equals and hashCode on objects built from the ids.
                cursor = database.rawQuery("select m_id from " + "music_playlist" + " where " + "p_id" + " = " + set.getId(), null);
                oldSet.clear();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        oldSet.add(new Music(cursor.getInt(0)));
                    }
                    cursor.close();
                }
                // The helper call comes first in each "||" so it runs for every set; with
                // hasChanged on the left, the sets after the first change would be skipped.
                hasChanged = addToEnd ? appendMissingMusics(database, list, oldSet, set.getId()) || hasChanged : prependMissingMusics(database, list, oldSet, set.getId()) || hasChanged;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
        return hasChanged;
    }

    /**
     * Inserts the tracks missing from the set with increasing sort values, in list order. The
     * database handle is passed in so the inserts join the caller's transaction and the connection
     * count is not touched.
     */
    private boolean appendMissingMusics(SQLiteDatabase database, List<Music> musics, HashSet<Music> set, int id) {
        int sort = 1;
        boolean added = false;
        Cursor cursor = null;
        try {
            // The starting point is the largest sort in the whole mapping table, not just this
            // playlist; with a maximum of 10 and three new tracks they get 11, 12 and 13.
            cursor = database.rawQuery("select max(sort) from " + "music_playlist", null);
            if (cursor != null && cursor.moveToNext()) {
                sort = cursor.getInt(0);
            }
            CloseUtils.close(cursor);
            cursor = null;
            for (Music music : musics) {
                // Tracks already in the set are skipped and use up no sort value.
                if (!set.contains(music)) {
                    sort++;
                    database.execSQL("insert into music_playlist (m_id, p_id, sort) values (?,?,?)", new String[]{String.valueOf(music.getId()), String.valueOf(id), String.valueOf(sort)});
                    added = true;
                }
            }
        } finally {
            CloseUtils.close(cursor);
        }
        return added;
    }

    /**
     * Mirror of appendMissingMusics that places new tracks before the current ones, working
     * downward from the smallest sort in the whole mapping table.
     */
    private boolean prependMissingMusics(SQLiteDatabase database, List<Music> musics, HashSet<Music> set, int id) {
        int sort = 1;
        boolean added = false;
        Cursor cursor = null;
        try {
            // The smallest sort is read once; each inserted track then takes the next lower value.
            cursor = database.rawQuery("select min(sort) from " + "music_playlist", null);
            if (cursor != null && cursor.moveToNext()) {
                sort = cursor.getInt(0);
            }
            CloseUtils.close(cursor);
            cursor = null;
            // The list is walked backwards so it keeps its order at the front: with a minimum of 5
            // and new tracks A, B and C, C gets 4, B 3 and A 2.
            for (int i = musics.size() - 1; i >= 0; i--) {
                Music music = musics.get(i);
                if (!set.contains(music)) {
                    sort--;
                    database.execSQL("insert into music_playlist (m_id, p_id, sort) values (?,?,?)", new String[]{String.valueOf(music.getId()), String.valueOf(id), String.valueOf(sort)});
                    added = true;
                }
            }
        } finally {
            CloseUtils.close(cursor);
        }
        return added;
    }

    /**
     * Rewrites the sort column of a playlist's mapping rows so they follow the order of the given
     * list. A null list or a playlist id of 0 or below does nothing.
     */
    public void updatePlaylistOrder(List<Music> musics, int playlistId) {
        if (musics == null || playlistId <= 0) return;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            cursor = database.rawQuery("SELECT _id, m_id FROM " + "music_playlist" + " WHERE " + "p_id" + " = " + playlistId, null);
            if (cursor == null) return;
            // Maps each track id to its mapping row _id; if a track appears twice in the playlist,
            // the row read last wins.
            SparseIntArray ids = new SparseIntArray(cursor.getCount());
            while (cursor.moveToNext()) {
                ids.put(cursor.getInt(1), cursor.getInt(0));
            }
            String[] params = new String[2];
            // Positions are numbered from 1, so a three-track list gets sort values 1, 2 and 3 in
            // list order, which the "order by map.sort asc" in createMusicQuery then follows.
            int sort = 1;
            for (Music music : musics) {
                params[0] = sort + "";
                params[1] = ids.get(music.getId()) + "";
                database.execSQL("update music_playlist set [sort] = ? where [_id] = ?", params);
                sort = sort + 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Renames a playlist or a grouped set. For albums, artists and genres this rewrites that
     * column on every matching track and renames the custom picture row. Any other id returns
     * before the database is opened.
     */
    public void renameSet(MusicSet set, String name) {
        TagInfo mediaInfo = new TagInfo();
        TagInfo pictureInfo = new TagInfo();
        if (set.getId() > 0) {
            mediaInfo.setName("update playlist set name = ? where _id = ?");
            mediaInfo.setTags(new String[]{name, String.valueOf(set.getId())});
            // Playlist pictures are keyed by playlist id, so matching s_id alone finds the row to
            // rename.
            pictureInfo.setName("update album_picture set s_name = ? where s_id = ?");
            pictureInfo.setTags(new String[]{name, String.valueOf(set.getId())});
        } else if (set.getId() == -5) {
            mediaInfo.setName("update musictbl set album = ? where album = ?");
            mediaInfo.setTags(new String[]{name, set.getName()});
            // Grouped pictures share the set type as s_id, so the old name is needed as well to
            // pick the right row.
            pictureInfo.setName("update album_picture set s_name = ? where s_id = ? and s_name = ?");
            pictureInfo.setTags(new String[]{name, String.valueOf(set.getId()), set.getName()});
        } else if (set.getId() == -4) {
            mediaInfo.setName("update musictbl set artist = ? where artist = ?");
            mediaInfo.setTags(new String[]{name, set.getName()});
            pictureInfo.setName("update album_picture set s_name = ? where s_id = ? and s_name = ?");
            pictureInfo.setTags(new String[]{name, String.valueOf(set.getId()), set.getName()});
        } else if (set.getId() == -8) {
            mediaInfo.setName("update musictbl set genres = ? where genres = ?");
            mediaInfo.setTags(new String[]{name, set.getName()});
            pictureInfo.setName("update album_picture set s_name = ? where s_id = ? and s_name = ?");
            pictureInfo.setTags(new String[]{name, String.valueOf(set.getId()), set.getName()});
        } else {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            // Both updates share one transaction so tracks and picture are renamed together.
            database.beginTransaction();
            database.execSQL(mediaInfo.getName(), mediaInfo.getTags());
            database.execSQL(pictureInfo.getName(), pictureInfo.getTags());
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Maps a Music to a full musictbl row for inserts. String.valueOf turns a null title, album,
     * artist or path into the text "null" instead of storing SQL NULL.
     */
    private ContentValues toContentValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("_id", "" + music.getId());
        values.put("title", String.valueOf(music.getTitle()));
        values.put("album", String.valueOf(music.getAlbum()));
        values.put("artist", String.valueOf(music.getArtist()));
        values.put("data", String.valueOf(music.getPath()));
        values.put("size", music.getSize() + "");
        values.put("duration", music.getDuration());
        values.put("album_id", music.getAlbumId() + "");
        // folder_path is derived from the file path's parent directory, and it is what the
        // hide_folder filter and folder sets compare against.
        values.put("folder_path", new File(music.getPath()).getParent());
        values.put("date", music.getDateModified());
        values.put("year", music.getYear());
        values.put("is_ringtone", music.isRingtone() ? 1 : 0);
        values.put("genres", music.getGenre());
        values.put("track", music.getTrackNumber());
        // Bit rate is written only when positive, so an unknown rate leaves the column to its
        // default.
        if (music.getBitrate() > 0) values.put("bit_rate", music.getBitrate());
        return values;
    }

    /**
     * Reads every track column by name, which lets the same method serve "select *", "music.*" and
     * the p_id alias from createMusicQuery.
     */
    private Music cursorToMusic(Cursor cursor) {
        Music music = new Music();
        music.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        music.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        music.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
        music.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        music.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        music.setPath(cursor.getString(cursor.getColumnIndex("data")));
        music.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
        music.setAlbumArtPath(cursor.getString(cursor.getColumnIndex("album_pic")));
        music.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
        music.setPlayTime(cursor.getLong(cursor.getColumnIndex("play_time")));
        music.setDateAdded(cursor.getLong(cursor.getColumnIndex("date")));
        // The modified date is copied from the same date column; there is no separate column for
        // it.
        music.setDateModified(music.getDateAdded());
        music.setYear(cursor.getInt(cursor.getColumnIndex("year")));
        music.setGenre(cursor.getString(cursor.getColumnIndex("genres")));
        music.setRingtone(cursor.getInt(cursor.getColumnIndex("is_ringtone")) == 1);
        music.setLyricPath(cursor.getString(cursor.getColumnIndex("lrc")));
        music.setTrackNumber(cursor.getInt(cursor.getColumnIndex("track")));
        music.setStatus(cursor.getInt(cursor.getColumnIndex("show")));
        music.setStateTime(cursor.getInt(cursor.getColumnIndex("state_time")));
        music.setBitrate(cursor.getInt(cursor.getColumnIndex("bit_rate")));
        music.setSampleRate(cursor.getInt(cursor.getColumnIndex("sample_rate")));
        // p_id is the one optional column: queries without it leave the playlist id and favorite
        // flag unset. In createMusicQuery it is 1 for members of playlist 1 and null otherwise.
        int index = cursor.getColumnIndex("p_id");
        if (index != -1) {
            music.setPlaylistId(cursor.getInt(index));
            music.setFavorite(cursor.getInt(index) == 1);
        }
        return music;
    }

    /**
     * Inserts one track and returns the new row id; -1 comes back both when insert reports failure
     * and when an exception is caught.
     */
    public long insertMusic(Music music) {
        try {
            return openDatabase().insert("musictbl", null, toContentValues(music));
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
        return -1L;
    }

    /**
     * Inserts or replaces many tracks in one transaction and returns false only after a caught
     * SQLException. An empty or null list returns true without opening the database.
     */
    public boolean insertMusics(List<Music> list) {
        if (list == null || list.isEmpty()) return true;
        SQLiteDatabase database = openDatabase();
        boolean isSuccess = true;
        try {
            database.beginTransaction();
            for (Music music : list) {
                // CONFLICT_REPLACE deletes any existing row that clashes on a unique key before
                // inserting, so rescanning a known track overwrites its row.
                database.insertWithOnConflict("musictbl", null, toContentValues(music), SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error(TAG, e);
            isSuccess = false;
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
        return isSuccess;
    }

    /**
     * Adds one to a track's play count in SQL, so concurrent calls each count; negative ids are
     * ignored.
     */
    public void increasePlayCount(int musicId) {
        if (musicId < 0) return;
        try {
            openDatabase().execSQL("update musictbl set count = count + 1 where _id = " + musicId);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Records when a track was last played; negative ids are ignored.
     */
    public void updatePlayTime(int musicId, long playTime, int duration) {
        if (musicId < 0) return;
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put("play_time", playTime);
            // The duration is only overwritten when a positive value is known.
            if (duration > 0) values.put("duration", duration);
            database.update("musictbl", values, musicId == 0 ? null : "_id=" + musicId, null);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Stores a new effect in the table for its device and writes the new id back onto the effect.
     * Bands 0 to 4 are always stored; bands 5 to 9 only for device 1.
     */
    public void insertEffect(Effect effect) {
        Cursor cursor = null;
        try {
            int device = effect.getDevice();
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put("name", effect.getName());
            values.put("b1", effect.getBand(0));
            values.put("b2", effect.getBand(1));
            values.put("b3", effect.getBand(2));
            values.put("b4", effect.getBand(3));
            values.put("b5", effect.getBand(4));
            if (device == 1) {
                values.put("b6", effect.getBand(5));
                values.put("b7", effect.getBand(6));
                values.put("b8", effect.getBand(7));
                values.put("b9", effect.getBand(8));
                values.put("b10", effect.getBand(9));
            }
            // A sort of 0 or below leaves the column to its default.
            if (effect.getSort() > 0) values.put("sort", effect.getSort());
            database.insert(getEffectTable(device), null, values);
            // The id is recovered as the largest _id with this name, so the row just inserted is
            // found even when other rows share the name.
            cursor = database.rawQuery("select max(_id) from " + getEffectTable(device) + " where name = ?", new String[]{String.valueOf(effect.getName())});
            if (cursor != null && cursor.moveToNext()) effect.setId(cursor.getInt(0));
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
    }

    /**
     * Rewrites an existing effect's band values, matched by id in its device's table. The name is
     * changed only when one is given.
     */
    public void updateEffect(Effect effect) {
        try {
            int device = effect.getDevice();
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            if (effect.getName() != null) values.put("name", effect.getName());
            values.put("b1", effect.getBand(0));
            values.put("b2", effect.getBand(1));
            values.put("b3", effect.getBand(2));
            values.put("b4", effect.getBand(3));
            values.put("b5", effect.getBand(4));
            if (device == 1) {
                values.put("b6", effect.getBand(5));
                values.put("b7", effect.getBand(6));
                values.put("b8", effect.getBand(7));
                values.put("b9", effect.getBand(8));
                values.put("b10", effect.getBand(9));
            }
            database.update(getEffectTable(device), values, "_id = ?", new String[]{String.valueOf(effect.getId())});
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    // Device 1 uses the ten-band effect table
    private String getEffectTable(int mode) {
        return 1 == mode ? "effect_ten" : "effect";
    }

    /**
     * Builds an Effect from the current row, reading ten bands for device 1 and five otherwise;
     * the columns read must exist in that device's table.
     */
    private Effect cursorToEffect(Cursor cursor, int device) {
        Effect effect = new Effect();
        effect.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        effect.setName(cursor.getString(cursor.getColumnIndex("name")));
        effect.setDevice(device);
        // Any preset value above 0 marks a built-in preset.
        effect.setPreset(cursor.getInt(cursor.getColumnIndex("preset")) > 0);
        effect.setBand(0, cursor.getInt(cursor.getColumnIndex("b1")));
        effect.setBand(1, cursor.getInt(cursor.getColumnIndex("b2")));
        effect.setBand(2, cursor.getInt(cursor.getColumnIndex("b3")));
        effect.setBand(3, cursor.getInt(cursor.getColumnIndex("b4")));
        effect.setBand(4, cursor.getInt(cursor.getColumnIndex("b5")));
        if (1 == device) {
            effect.setBand(5, cursor.getInt(cursor.getColumnIndex("b6")));
            effect.setBand(6, cursor.getInt(cursor.getColumnIndex("b7")));
            effect.setBand(7, cursor.getInt(cursor.getColumnIndex("b8")));
            effect.setBand(8, cursor.getInt(cursor.getColumnIndex("b9")));
            effect.setBand(9, cursor.getInt(cursor.getColumnIndex("b10")));
        }
        return effect;
    }

    /**
     * Loads every effect of one device table in row order, or an empty list on failure.
     */
    public List<Effect> getEffects(int device) {
        List<Effect> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery("select * from" + " " + getEffectTable(device), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursorToEffect(cursor, device));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Loads one effect by id from the device's table and returns null only when both the requested
     * row and the fallback row are missing or the query fails.
     */
    public Effect getEffect(int id, int device) {
        Effect effect = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            cursor = database.rawQuery("select * from" + " " + getEffectTable(device) + " where " + "_id" + " = " + id, null);
            if (cursor.moveToNext()) {
                effect = cursorToEffect(cursor, device);
            }
            cursor.close();
            // Fall back to the effect with id 5 when the requested one is missing
            if (effect == null) {
                cursor = database.rawQuery("select * from" + " " + getEffectTable(device) + " where " + "_id" + " = " + 5, null);
                if (cursor.moveToNext()) {
                    effect = cursorToEffect(cursor, device);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return effect;
    }

    /**
     * Returns true when the device's table has at least one effect with exactly this name.
     */
    public boolean effectExists(String name, int device) {
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery("select * from " + getEffectTable(device) + " where name = ?", new String[]{name});
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return false;
    }

    /**
     * Stores the user's own playlist order. The playlist sort preference is set back to "default"
     * and not reversed first, then each playlist's sort value is written in one transaction.
     */
    public void updatePlaylistSort(List<MusicSet> sets) {
        if (!"default".equals(MusicPreferences.getInstance().getString("playlist_sort", "default"))) {
            MusicPreferences.getInstance().putString("playlist_sort", "default");
        }
        if (MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false)) {
            MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", false);
        }
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            for (MusicSet set : sets) {
                // Only real playlists, with ids above 0, have rows to update.
                if (set.getId() > 0) {
                    database.execSQL("update playlist set [sort] = ? where [_id] = ?", new String[]{set.getSort() + "", set.getId() + ""});
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Applies a track's new show status and stamps the change time, then removes it from every
     * playlist.
     */
    public void hideMusic(Music music) {
        try {
            SQLiteDatabase database = openDatabase();
            // state_time records when the status changed; the -15 list orders by it and
            // cleanDatabase uses it to purge rows with show = 2.
            database.execSQL("UPDATE musictbl SET show = " + music.getStatus() + ", state_time = " + System.currentTimeMillis() + " WHERE _id = " + music.getId());
            // Playlist memberships are deleted outright, so showing the track again does not bring
            // them back.
            database.execSQL("DELETE FROM music_playlist WHERE m_id = " + music.getId());
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Batch form of hideMusic in one transaction; an empty or null list does nothing.
     */
    public void hideMusics(List<Music> musics) {
        if (musics == null || musics.isEmpty()) return;
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            for (Music music : musics) {
                database.execSQL("UPDATE musictbl SET show = " + music.getStatus() + ", state_time = " + System.currentTimeMillis() + " WHERE _id = " + music.getId());
                database.execSQL("DELETE FROM music_playlist WHERE m_id = " + music.getId());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Stores the lyric file path for one track.
     */
    public void updateLrc(int musicId, String lrcPath) {
        try {
            SQLiteDatabase database = openDatabase();
            database.execSQL("UPDATE musictbl SET [lrc] = ? WHERE [_id] = ?", new String[]{lrcPath, String.valueOf(musicId)});
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the custom picture path stored for a set type and name, or null when there is none.
     */
    public String getAlbumPicture(int setId, String albumName) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            cursor = database.rawQuery("select s_pic from album_picture where s_id = ? and s_name = ?", new String[]{String.valueOf(setId), albumName});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return null;
    }

    /**
     * Stores a custom picture. Type 0 writes it onto one track; otherwise it inserts or updates
     * the album_picture row for the set id and name, and can also copy the path onto matching
     * tracks.
     */
    public void updateAlbumPicture(AlbumData data, String filePath) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            // Type 0 targets a single track by its id
            if (data.type == 0) {
                // The finally block still releases the connection after this early return.
                database.execSQL("update musictbl set [album_pic] = ? where [_id] = ?", new String[]{filePath, String.valueOf(data.id)});
                return;
            }
            // A count check picks between update and insert; both statements bind path, set id and
            // name in the same order.
            cursor = database.rawQuery("select count([_id]) from album_picture where [s_id] = ? and [s_name] = ?", new String[]{String.valueOf(data.id), data.name});
            boolean exists = cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0;
            String sql = exists ? "update album_picture set [s_pic] = ? where [s_id] = ? and [s_name] = ?" : "insert into album_picture ([s_pic], [s_id], [s_name]) values (?, ?, ?)";
            database.execSQL(sql, new String[]{filePath, String.valueOf(data.id), data.name});
            // Copying the picture onto tracks is only done for album, artist and genre sets,
            // matched by the column of the same kind; other ids leave the tracks alone.
            if (data.applyToMusic) {
                if (data.id == -5) {
                    database.execSQL("update musictbl set [album_pic] = ? where [album] = ?", new String[]{filePath, data.name});
                } else if (data.id == -4) {
                    database.execSQL("update musictbl set [album_pic] = ? where [artist] = ?", new String[]{filePath, data.name});
                } else if (data.id == -8) {
                    database.execSQL("update musictbl set [album_pic] = ? where [genres] = ?", new String[]{filePath, data.name});
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
    }

    /**
     * Returns true when any track or any set picture still refers to the given path.
     */
    public boolean hasAlbumPicture(String picturePath) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            cursor = database.rawQuery("select _id from musictbl where [album_pic] = ? limit 1", new String[]{picturePath});
            if (cursor != null) {
                if (cursor.getCount() > 0) exists = true;
                cursor.close();
            }
            // The second table is only searched when no track refers to the path.
            if (!exists) {
                cursor = database.rawQuery("select _id from album_picture where [s_pic] = ? limit 1", new String[]{picturePath});
                if (cursor != null) {
                    if (cursor.getCount() > 0) exists = true;
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return exists;
    }

    /**
     * Updates stored tracks after a rescan, with the SparseArray keyed by each track's old id.
     * Rows are found by file path, given the new id, album id, date, status and state time, and
     * playlist mappings follow the id change, all in one transaction.
     */
    public void updateMusicIds(SparseArray<Music> musics) {
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            String[] params = new String[1];
            int size = musics.size();
            for (int i = 0; i < size; ++i) {
                // keyAt and valueAt walk the array by index, so every entry is visited once.
                int oldId = musics.keyAt(i);
                Music music = musics.valueAt(i);
                values.clear();
                values.put("_id", music.getId());
                values.put("album_id", music.getAlbumId());
                values.put("date", music.getDateModified());
                values.put("show", music.getStatus());
                values.put("state_time", music.getStateTime());
                if (music.getBitrate() > 0) values.put("bit_rate", music.getBitrate());
                params[0] = music.getPath();
                // CONFLICT_IGNORE skips a row whose update would break a constraint, such as
                // another row already holding the new id, instead of stopping the batch.
                database.updateWithOnConflict("musictbl", values, "data=?", params, SQLiteDatabase.CONFLICT_IGNORE);
                // Mappings only need to move when the id actually changed; old id 12 with new id
                // 40 repoints every mapping with m_id 12 to 40.
                if (music.getId() != oldId) {
                    values.clear();
                    values.put("m_id", music.getId());
                    params[0] = oldId + "";
                    database.updateWithOnConflict("music_playlist", values, "m_id=?", params, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Sets play_time to 0 for each listed track in one transaction, which takes them out of the -2
     * list.
     */
    public void resetPlayTime(List<Music> list) {
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("play_time", 0);
            for (Music music : list) {
                database.update("musictbl", values, "_id=" + music.getId(), null);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Deletes an effect by id from its device's table.
     */
    public void deleteEffect(Effect effect) {
        try {
            int mode = effect.getDevice();
            SQLiteDatabase database = openDatabase();
            database.delete(getEffectTable(mode), "_id = ?", new String[]{String.valueOf(effect.getId())});
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes a user playlist, its mappings and its saved sort settings; ids of 1 or lower are
     * refused, so playlist 1 is never deleted.
     */
    public void deletePlaylist(MusicSet set) {
        if (set.getId() <= 1) return;
        try {
            SQLiteDatabase database = openDatabase();
            String id = String.valueOf(set.getId());
            database.delete("playlist", "_id = ?", new String[]{id});
            database.delete("music_playlist", "p_id = ?", new String[]{id});
            MusicPreferences.getInstance().resetSortSettings(set.getId());
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Batch form of deletePlaylist: ids of 1 or lower are skipped and all deletes share one
     * transaction.
     */
    public void deletePlaylists(List<MusicSet> sets) {
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            for (MusicSet set : sets) {
                String id = String.valueOf(set.getId());
                if (set.getId() <= 1) continue;
                database.delete("playlist", "_id = ?", new String[]{id});
                database.delete("music_playlist", "p_id = ?", new String[]{id});
                MusicPreferences.getInstance().resetSortSettings(set.getId());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Tidies the database in one transaction, and the order of the three statements matters.
     */
    public void cleanDatabase() {
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            // Removes duplicate memberships, keeping only the newest mapping row for each track
            // and playlist pair.
            database.execSQL("delete from music_playlist where [_id] not in (select max([_id]) from music_playlist group by [m_id], [p_id])");
            // Purges tracks with show = 2 whose state changed more than 30 days ago; 30 * 24 * 60
            // * 60 * 1000 is 2,592,000,000 ms.
            database.execSQL("delete from musictbl where show = 2 and state_time < " + (System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L));
            // Runs after the purge so that mappings pointing at the tracks just deleted, or at any
            // other missing track, are removed too.
            database.execSQL("delete from music_playlist where [m_id] not in (select [_id] from musictbl)");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Writes a track's editable fields back by id and returns the number of rows changed, or -1
     * after an error.
     */
    public int updateMusic(Music music) {
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues mValues = new ContentValues();
            mValues.put("title", music.getTitle());
            mValues.put("data", music.getPath());
            mValues.put("size", music.getSize() + "");
            mValues.put("duration", music.getDuration());
            mValues.put("album", music.getAlbum());
            mValues.put("album_id", music.getAlbumId() + "");
            mValues.put("artist", music.getArtist());
            mValues.put("genres", music.getGenre());
            mValues.put("show", music.getStatus());
            mValues.put("state_time", music.getStateTime());
            return database.update("musictbl", mValues, "_id=?", new String[]{music.getId() + ""});
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
        return -1;
    }

    /**
     * Removes one track from one playlist; any duplicate entries of that pair go too.
     */
    public void removeMusicFromPlaylist(int musicId, int playlistId) {
        try {
            SQLiteDatabase database = openDatabase();
            database.delete("music_playlist", "m_id = ? and p_id = ?", new String[]{String.valueOf(musicId), String.valueOf(playlistId)});
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes the listed tracks from a playlist by looking up each track's mapping row id first,
     * in one transaction.
     */
    public void removeMusics(List<Music> musics, int playlistId) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            cursor = database.rawQuery("SELECT _id, m_id FROM " + "music_playlist" + " WHERE " + "p_id" + " = " + playlistId, null);
            if (cursor != null) {
                // Keyed by track id with the mapping row id as value; a track present twice keeps
                // only the last row read, so one call removes one of its entries.
                SparseIntArray ids = new SparseIntArray(cursor.getCount());
                while (cursor.moveToNext()) {
                    ids.put(cursor.getInt(1), cursor.getInt(0));
                }
                for (Music music : musics) {
                    database.delete("music_playlist", "_id = ?", new String[]{String.valueOf(ids.get(music.getId()))});
                }
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Sets the play count to 0 for each listed track in one transaction, which takes them out of
     * the -11 list.
     */
    public void resetPlayCount(List<Music> list) {
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            for (Music music : list) {
                database.execSQL("update musictbl set count = 0 where _id = " + music.getId());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Empties a set: playlists lose all mappings, -2 zeroes every play time, -11 zeroes every play
     * count, and any other set is left unchanged. These are the columns the -2 and -11 queries
     * filter on.
     */
    public void clearSet(MusicSet set) {
        try {
            SQLiteDatabase database = openDatabase();
            if (set.getId() > 0) {
                database.delete("music_playlist", "p_id = ?", new String[]{String.valueOf(set.getId())});
            } else {
                ContentValues values = new ContentValues();
                if (set.getId() == -2) {
                    values.put("play_time", 0);
                    database.update("musictbl", values, "play_time != 0", null);
                } else if (set.getId() == -11) {
                    values.put("count", 0);
                    database.update("musictbl", values, "count != 0", null);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Replaces a playlist's contents with the given list in one transaction, dropping null entries
     * first.
     */
    public void replacePlaylistMusics(List<Music> musics, int playlistId) {
        CollectionUtils.removeNull(musics);
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();
            // All old mappings go before the new ones are written, so the playlist ends up holding
            // exactly the list, numbered 1, 2, 3 in list order.
            database.execSQL("delete from music_playlist where p_id = " + playlistId);
            String[] params = new String[3];
            params[0] = null;
            params[1] = playlistId + "";
            params[2] = null;
            int sort = 1;
            for (Music music : musics) {
                params[0] = music.getId() + "";
                params[2] = sort + "";
                database.execSQL("insert into music_playlist (m_id, p_id, sort) values (?,?,?)", params);
                sort = sort + 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.endTransaction(database);
            closeDatabase();
        }
    }

    /**
     * Loads every stored track, hidden ones included, keyed by file path; a later row with the
     * same path replaces an earlier one. Playlist id and favorite flag stay unset because the
     * query has no p_id column.
     */
    public Map<String, Music> getAllMusicMap() {
        Map<String, Music> musicSet = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery("select * from " + "musictbl", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Music music = cursorToMusic(cursor);
                    musicSet.put(music.getPath(), music);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return musicSet;
    }

    // Reference-counted open; falls back to a readable database if a writable one is unavailable
    public synchronized SQLiteDatabase openDatabase() {
        // The helper is asked for a database only when the count goes from 0 to 1; nested calls
        // while it is already open get the same handle back.
        if (openCount.incrementAndGet() == 1) {
            try {
                database = helper.getWritableDatabase();
            } catch (Exception e) {
                database = helper.getReadableDatabase();
            }
        }
        return database;
    }

    /**
     * Lowers the count and closes the handle only when it reaches 0, so a connection still in use
     * by another caller stays open. Close errors are logged only in debug builds.
     */
    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            try {
                if (database != null) database.close();
            } catch (Exception e) {
                if (Logger.DEBUG) Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Copies the effect_ten rows with _id above 23 into the five-band table, taking their first
     * five bands and sort, and skips names that table already has.
     */
    public void copyEffects() {
        try {
            SQLiteDatabase database = openDatabase();
            database.execSQL("insert into effect (name, b1, b2, b3, b4, b5, sort) select name, b1, b2, b3, b4, b5, sort from effect_ten where _id > 23 and name not in (select name from effect)");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Counts tracks with show = 1 over the whole table, without the hide_folder filter; returns 0
     * on failure.
     */
    public int countVisibleMusic() {
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery("select count(_id) from musictbl where show = ?", new String[]{String.valueOf(1)});
            if (cursor != null && cursor.moveToFirst()) return cursor.getInt(0);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            CloseUtils.close(cursor);
            closeDatabase();
        }
        return 0;
    }
}
