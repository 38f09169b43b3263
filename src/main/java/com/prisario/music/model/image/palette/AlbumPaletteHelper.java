package com.prisario.music.model.image.palette;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lb.library.CloseUtils;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.Logger;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.player.module.AudioController;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.music.util.StoragePaths;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Loads album pictures together with their colour palette.
 */
public class AlbumPaletteHelper {

    /**
     * Where the system keeps the album pictures, by album id.
     */
    private static final String ALBUM_ART_URI = "content://media/external/audio/albumart/";

    /**
     * The picture chosen for the song when it has one, else the system's picture of its album.
     */
    public static String getMusicImagePath(Music music) {
        if (music == null) {
            return null;
        }
        if (!TextUtils.isEmpty(music.getAlbumArtPath())) {
            return music.getAlbumArtPath();
        }
        return ALBUM_ART_URI + music.getAlbumId();
    }

    /**
     * The picture chosen for the set when it has one, else the system's picture of its album, else
     * null.
     */
    public static String getMusicSetImagePath(MusicSet set) {
        if (set == null) {
            return null;
        }
        if (!TextUtils.isEmpty(set.getAlbumNetPath())) {
            return set.getAlbumNetPath();
        }
        return set.getAlbumId() > 0 ? ALBUM_ART_URI + set.getAlbumId() : null;
    }

    /**
     * Copies the picture picked at {@code uri} into the app's own images folder and answers the
     * copy's path, so the user's file is never the one replaced or deleted later; null when the
     * picture can't be read.
     */
    public static String getImagePath(Context context, Uri uri) {
        String path = FileUtils.getUniquePath(StoragePaths.imagesPath + System.currentTimeMillis(), "_%d");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null || !FileUtils.prepareFile(path, true)) {
                return null;
            }
            out = new FileOutputStream(path);
            IoUtils.copy(in, out);
            return path;
        } catch (Exception e) {
            Logger.error("AlbumPaletteHelper", e);
            return null;
        } finally {
            CloseUtils.close(in, out);
        }
    }

    /**
     * True when the context is (or wraps) an activity that is finishing or destroyed, so no picture
     * should be loaded for it.
     */
    public static boolean isContextDestroyed(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * Loads the song's picture with its palette into the target; a song without a picture ends in
     * the target's onLoadFailed.
     */
    public static void loadPalette(Context context, Music music, Target<PaletteBitmap> target) {
        Glide.with(context.getApplicationContext()).as(PaletteBitmap.class).load(getMusicImagePath(music)).into(target);
    }

    /**
     * Gives the song or set of {@code data} the picture at {@code path} (a file path or an
     * address; null goes back to the system's picture): stores it in the database and hands it to
     * the songs in the play queue, in the background. {@code data.path} keeps the previous picture.
     */
    public static void applyAlbumPicture(final AlbumData data, final String path) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().updateAlbumPicture(data, path);
                AudioController controller = AudioController.getInstance();
                if (data.type == 0) {
                    controller.updateMusicAlbum(data.id, path);
                } else if (data.applyToMusic && data.set != null) {
                    List<Music> musics = DatabaseManager.getInstance().getMusics(data.set);
                    controller.updateMusicSetAlbum(musics, path);
                }
                controller.notifyPlaylistChanged();
            }
        });
    }
}
