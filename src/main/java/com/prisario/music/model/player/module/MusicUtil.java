/*
 * Helpers for song lists and the system audio store: saveToMediaStore upserts a song's row keyed
 * by its file path, isSameMusic defines identity by id plus tag, and indexOfMusic builds on it to
 * find a song's position. placeGiftMusic splices a promotional entry, marked by id -5, into the
 * queue and reports the index to play, while removeDuplicates and getSongCountText tidy lists and
 * labels for display.
 */
package com.prisario.music.model.player.module;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.util.Pair;

import com.prisario.appwall.GiftEntity;
import com.prisario.music.entity.Music;
import com.lb.library.CloseUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MusicUtil {
    private static final Set<String> losslessFormats = new HashSet<>();
    static {
        losslessFormats.add("ape");
        losslessFormats.add("wav");
        losslessFormats.add("flac");
        losslessFormats.add("aiff");
    }

    /**
     * Upserts by file path: the query on DATA finds an existing row, which is updated and whose
     * _ID is copied into music; otherwise a new row is inserted and the id parsed from the
     * returned Uri. Returns false when the insert yields no Uri or any step throws; the cursor is
     * closed either way.
     */
    public static boolean saveToMediaStore(Context context, Music music) {
        ContentValues data = new ContentValues();
        data.put(MediaStore.MediaColumns.TITLE, music.getTitle());
        data.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(music.getPath()).getName());
        data.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        data.put(MediaStore.MediaColumns.DATA, music.getPath());
        data.put(MediaStore.MediaColumns.SIZE, music.getSize());
        data.put(MediaStore.Audio.AudioColumns.DURATION, music.getDuration());
        data.put(MediaStore.Audio.AudioColumns.ALBUM, music.getAlbum());
        data.put(MediaStore.Audio.AudioColumns.ALBUM_ID, music.getAlbumId());
        data.put(MediaStore.Audio.AudioColumns.ARTIST, music.getArtist());
        data.put(MediaStore.MediaColumns.DATE_MODIFIED, music.getDateModified());
        data.put("is_music", true);
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{music.getPath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                resolver.update(uri, data, MediaStore.Audio.AudioColumns._ID + "=?", new String[]{String.valueOf(id)});
                music.setId(id);
            } else {
                Uri result = resolver.insert(uri, data);
                if (result == null) {
                    return false;
                }
                music.setId((int) ContentUris.parseId(result));
            }
            return true;
        } catch (Exception e) {
            Logger.error("MusicUtil", e);
        } finally {
            CloseUtils.close(cursor);
        }
        return false;
    }

    /**
     * Two nulls count as the same song and one null never matches; otherwise both id and tag must
     * be equal, compared with ==.
     */
    public static boolean isSameMusic(Music music1, Music music2) {
        if (music1 == null) {
            return music2 == null;
        } else if (music2 == null) {
            return false;
        }
        return music1.getId() == music2.getId() && music1.getTag() == music2.getTag();
    }

    public static String getSongCountText(Context context, int stringId, int count) {
        String text = context.getResources().getString(stringId, count);
        // Counts of 0 and 1 both take the singular, so a formatted "1 songs" becomes "1 song";
        // only the literal text "songs" is replaced.
        if (count <= 1) {
            text = text.replace("songs", "song");
        }
        return text;
    }

    public static int getDefaultPosition(Music music) {
        return 0;
    }

    /**
     * Linear scan using isSameMusic; returns 0 when music is null or absent, the same value as a
     * match at the first position.
     */
    public static int indexOfMusic(List<Music> musicList, Music music) {
        if (music != null) {
            for (int i = 0; i < musicList.size(); i++) {
                Music itemMusic = musicList.get(i);
                if (isSameMusic(itemMusic, music)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Mutates the given list in place. If the current index already holds the gift entry, it is
     * refreshed from entity, or removed when entity is null, and the index is kept. Otherwise a
     * non-null entity yields a new gift entry: with 6 songs it is inserted at index 3 and (3,
     * list) returned; with 2 songs it is appended and (2, list) returned. Null comes back for an
     * empty list, or when entity is null and no gift entry is current.
     */
    public static Pair<Integer, List<Music>> placeGiftMusic(Pair<Integer, List<Music>> currentInfo, GiftEntity entity) {
        int currentPlayIndex = currentInfo.first;
        List<Music> musicList = currentInfo.second;
        int listSize = CollectionUtils.size(musicList);
        if (listSize == 0) {
            return null;
        }

        // id -5 marks the gift entry inside the list
        if (currentPlayIndex >= 0 && currentPlayIndex < listSize) {
            Music music = musicList.get(currentPlayIndex);
            if (music.getId() == -5) {
                if (entity != null) {
                    music.setTitle(entity.getTitle());
                    music.setAlbum(entity.getDescription());
                    music.setAlbumArtPath(entity.getIconUrl());
                } else {
                    musicList.remove(currentPlayIndex);
                }
                return new Pair<>(currentPlayIndex, musicList);
            }
        }
        if (entity != null) {
            Music music = new Music(-5);
            music.setTitle(entity.getTitle());
            music.setAlbum(entity.getDescription());
            music.setAlbumArtPath(entity.getIconUrl());
            int gitfIndex;
            if (musicList.size() >= 4) {
                gitfIndex = 3;
                musicList.add(gitfIndex, music);
            } else {
                musicList.add(music);
                gitfIndex = musicList.size() - 1;
            }
            return new Pair<>(gitfIndex, musicList);
        }
        return null;
    }

    public static List<Music> removeDuplicates(List<Music> musicList) {
        // Duplicates are decided by Music's equals and hashCode; the LinkedHashSet keeps the first
        // occurrence of each in the original order.
        Set<Music> set = new LinkedHashSet<>(musicList);
        return new ArrayList<>(set);
    }
}
