/*
 * Imports MediaStore playlists added since the last recorded time into the app database. Each
 * playlist is created by name, and only members that are known songs are copied. It always returns
 * null, so callers get no counts from it.
 */
package app.music.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.CloseUtils;
import com.lb.library.Logger;
import app.database2.DatabaseManager;
import app.music.util.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

public class PlaylistScanTask implements ScanTask {
    @Override
    public ScanResult scan(Context context, boolean isFull) {
        ArrayList<MusicSet> mediaStorePlaylists = new ArrayList<>();
        // The saved time is a high-water mark. Only playlists with a larger date_added are read,
        // and the largest value seen is stored back even when nothing is imported.
        long maxTime = MusicPreferences.getInstance().getMaxPlaylistTime();
        Cursor cursor = null;
        try {
            String[] projection = {"_id", "name", "date_added"};
            cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, "date_added>" + maxTime, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicSet playlist = new MusicSet();
                    playlist.setId(cursor.getInt(0));
                    playlist.setName(cursor.getString(1));
                    maxTime = Math.max(cursor.getLong(2), maxTime);
                    // A playlist is skipped if its name already exists in the database or repeats
                    // an earlier row. Matching is by name, not by id.
                    if (!DatabaseManager.getInstance().playlistExists(playlist.getName()) && !containsSet(mediaStorePlaylists, playlist)) {
                        mediaStorePlaylists.add(playlist);
                    }
                }
                // The cursor is closed here because the variable is reused below. The finally
                // block closes only the last cursor assigned.
                cursor.close();
            }
            MusicPreferences.getInstance().setMaxPlaylistTime(maxTime);
            if (mediaStorePlaylists.isEmpty()) {
                return null;
            }
            List<Music> playlistMusics = new ArrayList<>();
            List<Music> allMusics = DatabaseManager.getInstance().getMusicsInSet(-1);
            String[] memberProjection = {"audio_id"};
            for (MusicSet playlist : mediaStorePlaylists) {
                int playlistId = DatabaseManager.getInstance().createPlaylist(playlist.getName()).getId();
                // The list is reused, so it is cleared for each playlist to keep members from
                // carrying over.
                playlistMusics.clear();
                Uri memberUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId());
                cursor = context.getContentResolver().query(memberUri, memberProjection, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Music music = new Music();
                        // A member is kept only if allMusics contains a Music built from nothing
                        // but its audio id.
                        music.setId(cursor.getInt(0));
                        if (allMusics.contains(music)) {
                            playlistMusics.add(music);
                        }
                    }
                    cursor.close();
                    // Members are added only when the member query returns a cursor. Otherwise the
                    // playlist stays empty.
                    DatabaseManager.getInstance().addMusicsToPlaylist(playlistMusics, playlistId);
                }
            }
            return null;
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            return null;
        } finally {
            CloseUtils.close(cursor);
        }
    }

    private static boolean containsSet(ArrayList<MusicSet> playlists, MusicSet playlist) {
        for (MusicSet existingPlaylist : playlists) {
            if (existingPlaylist.getName() != null && existingPlaylist.getName().equals(playlist.getName())) {
                return true;
            }
        }
        return false;
    }
}
