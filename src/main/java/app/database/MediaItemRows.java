package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.lb.library.FileUtils;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The one place that maps mediatbl columns to MediaItem fields, for reading rows and for inserting
 * them, with the mapping that the writing tasks (MediaItemsUpdate, LyricsUpdate, MostPlayHelper)
 * use: each column goes to the field of its name in camel case, except _id = status,
 * o_id = mediaId and lrc = lrcPath (the subtitle path).
 */
public class MediaItemRows {

    /**
     * Every mediatbl column of a row (alias m) and whether the item is in the favourites
     * (playlist 1).
     */
    public static final String COLUMNS = "m.*, exists (select 1 from playlist_map f where f.p_id = 1 and f.m_id = m._id) as favorite";

    /**
     * Reads COLUMNS from mediatbl; queries add their own where, join and order clauses.
     */
    public static final String SELECT = "select " + COLUMNS + " from mediatbl m";

    /**
     * The where clause that keeps the rows shown in lists (show 0 is hidden).
     */
    public static final String VISIBLE = "m.show <> 0";

    private final Cursor cursor;
    private final int id;
    private final int oId;
    private final int type;
    private final int title;
    private final int path;
    private final int size;
    private final int duration;
    private final int date;
    private final int width;
    private final int height;
    private final int albumId;
    private final int album;
    private final int artist;
    private final int genres;
    private final int year;
    private final int track;
    private final int ringtone;
    private final int playTime;
    private final int startTime;
    private final int lrc;
    private final int lrcOffset;
    private final int lrcPosition;
    private final int favorite;
    private final int mapId;

    /**
     * Looks the columns up once. A cursor may lack some of them: favorite comes from SELECT, and
     * map_id (the playlist_map row, read into position) only from playlist queries.
     */
    public MediaItemRows(Cursor cursor) {
        this.cursor = cursor;
        id = cursor.getColumnIndex("_id");
        oId = cursor.getColumnIndex("o_id");
        type = cursor.getColumnIndex("type");
        title = cursor.getColumnIndex("title");
        path = cursor.getColumnIndex("path");
        size = cursor.getColumnIndex("size");
        duration = cursor.getColumnIndex("duration");
        date = cursor.getColumnIndex("date");
        width = cursor.getColumnIndex("width");
        height = cursor.getColumnIndex("height");
        albumId = cursor.getColumnIndex("album_id");
        album = cursor.getColumnIndex("album");
        artist = cursor.getColumnIndex("artist");
        genres = cursor.getColumnIndex("genres");
        year = cursor.getColumnIndex("year");
        track = cursor.getColumnIndex("track");
        ringtone = cursor.getColumnIndex("ringtone");
        playTime = cursor.getColumnIndex("play_time");
        startTime = cursor.getColumnIndex("start_time");
        lrc = cursor.getColumnIndex("lrc");
        lrcOffset = cursor.getColumnIndex("lrc_offset");
        lrcPosition = cursor.getColumnIndex("lrc_position");
        favorite = cursor.getColumnIndex("favorite");
        mapId = cursor.getColumnIndex("map_id");
    }

    /**
     * Reads the cursor's current row.
     */
    public MediaItem read() {
        MediaItem item = new MediaItem();
        item.setStatus(cursor.getInt(id));
        item.setMediaId(cursor.getInt(oId));
        item.setMediaType(cursor.getInt(type));
        item.setTitle(text(title, ""));
        item.setPath(text(path, ""));
        item.setSize(cursor.getLong(size));
        item.setDuration(cursor.getInt(duration));
        item.setDate(cursor.getLong(date));
        item.setWidth(cursor.getInt(width));
        item.setHeight(cursor.getInt(height));
        item.setAlbumId(cursor.getLong(albumId));
        item.setAlbum(text(album, ""));
        item.setArtist(text(artist, ""));
        item.setGenre(text(genres, null));
        item.setYear(cursor.getInt(year));
        item.setTrack(cursor.getInt(track));
        item.setRingtone(cursor.getInt(ringtone) != 0);
        item.setPlayTime(cursor.getLong(playTime));
        item.setStartTime(cursor.getInt(startTime));
        item.setLrcPath(text(lrc, null));
        item.setLrcOffset(cursor.getInt(lrcOffset));
        item.setLrcPosition(cursor.getInt(lrcPosition));
        if (favorite >= 0) {
            item.setFavorite(cursor.getInt(favorite) != 0);
        }
        if (mapId >= 0) {
            item.setPosition(cursor.getInt(mapId));
        }
        return item;
    }

    private String text(int column, String fallback) {
        String value = cursor.getString(column);
        return value == null ? fallback : value;
    }

    /**
     * Reads every remaining row; the cursor is left for the caller to close.
     */
    public static List<MediaItem> readAll(Cursor cursor) {
        List<MediaItem> items = new ArrayList<>(cursor.getCount());
        MediaItemRows rows = new MediaItemRows(cursor);
        while (cursor.moveToNext()) {
            items.add(rows.read());
        }
        return items;
    }

    /**
     * The values of a new row for the item, written through the same mapping that read() undoes.
     * The row is visible and its folder_path is the parent of its path; _id is left to the
     * database.
     */
    public static ContentValues toValues(MediaItem item) {
        ContentValues values = new ContentValues();
        values.put("o_id", item.getMediaId());
        values.put("type", item.getMediaType());
        values.put("title", item.getTitle());
        values.put("path", item.getPath());
        values.put("folder_path", FileUtils.getParentPath(item.getPath()));
        values.put("size", item.getSize());
        values.put("duration", item.getDuration());
        values.put("date", item.getDate());
        values.put("width", item.getWidth());
        values.put("height", item.getHeight());
        values.put("album_id", item.getAlbumId());
        values.put("album", item.getAlbum());
        values.put("artist", item.getArtist());
        values.put("genres", item.getGenre());
        values.put("year", item.getYear());
        values.put("track", item.getTrack());
        values.put("ringtone", item.isRingtone() ? 1 : 0);
        values.put("play_time", item.getPlayTime());
        values.put("start_time", item.getStartTime());
        values.put("lrc", item.getLrcPath());
        values.put("lrc_offset", item.getLrcOffset());
        values.put("lrc_position", item.getLrcPosition());
        values.put("show", 1);
        return values;
    }
}
