/*
 * Creates MusicSet objects for fixed set ids with localized names, turns counts into "N word"
 * labels from the application's plural resources, and converts a MusicSet to and from JSON.
 * parseMusicSet reads exactly the field names musicSetToJson writes, so a field added to one must
 * be added under the same name to the other. Both conversions log any exception and return null.
 */
package app.music.util;

import android.content.Context;

import com.prisario.music.entity.MusicSet;
import com.lb.library.AppHolder;
import com.lb.library.Logger;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;

import org.json.JSONObject;

public class MusicSetUtil {

    public static MusicSet newFavoriteSet(Context context) {
        // Ids used by these factories: 1 favorites, -1 tracks, -11 most played, -3 recent add, -2
        // recent play; -3 is also the id MusicPreferences gives its own legacy sort fallback.
        return new MusicSet(1, context.getString(R.string.my_favorite), 0);
    }

    public static MusicSet newTracksSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.tracks), 0);
    }

    public static MusicSet newMostPlayedSet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static MusicSet newRecentAddSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet newRecentPlaySet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static String formatSongCount(int count) {
        // Example: count 3 gives "3 " followed by the resource's plural form for 3; the resources
        // come from the application held by AppHolder, so no Context argument is needed.
        return count + " " + AppHolder.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_song, count);
    }

    public static String formatTrackCount(int count) {
        return count + " " + AppHolder.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_track, count);
    }

    private static String formatAlbumCount(int count) {
        return count + " " + AppHolder.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_album, count);
    }

    public static MusicSet parseMusicSet(String setJson) {
        try {
            JSONObject object = new JSONObject(setJson);
            // Absent fields take defaults: id 0, name "", des and album_net_path null, counts 0.
            MusicSet set = new MusicSet(object.optInt("id"));
            set.setName(object.optString("name", ""));
            set.setDes(object.optString("des", null));
            set.setAlbumId(object.optLong("album_id", 0));
            set.setAlbumNetPath(object.optString("album_net_path", null));
            set.setMusicCount(object.optInt("music_count", 0));
            set.setAlbumCount(object.optInt("album_count", 0));
            return set;
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
        }
        return null;
    }

    public static String musicSetToJson(MusicSet set) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", set.getId());
            object.put("name", set.getName());
            // With Android's org.json, putting a null value removes the key, so a null description
            // is simply absent and parseMusicSet reads it back as null.
            object.put("des", set.getDes());
            object.put("album_id", set.getAlbumId());
            object.put("album_net_path", set.getAlbumNetPath());
            object.put("music_count", set.getMusicCount());
            object.put("album_count", set.getAlbumCount());
            return object.toString();
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
        }
        return null;
    }

    public static String getSetDescription(MusicSet set) {
        String songcount = trackCountLabel(set.getMusicCount());
        // Only id -4 prefixes an album count, e.g. 2 albums and 15 tracks give "2 word · 15 word";
        // the count label uses the track plural, not the song plural.
        if (set.getId() == -4) {
            return formatAlbumCount(set.getAlbumCount()) + " · " + songcount;
        } else {
            return songcount;
        }
    }

    public static String trackCountLabel(int count) {
        return formatTrackCount(count);
    }

    public static String getSetDisplayName(MusicSet set) {
        // For id -6 the name holds a path and only its last segment is shown, e.g.
        // "/storage/Music/Rock" shows as "Rock".
        if (set.getId() == -6) return new File(set.getName()).getName();
        return set.getName();
    }
}
