package com.lb.library.image.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.CancelSignal;
import com.lb.library.IoUtils;
import com.lb.library.http.HttpLoader;
import com.lb.library.image.ImageLoader;
import com.lb.library.image.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Decodes an image whose uri is an http(s) address. Unless skipDiskCache is set, the download is
 * kept in ImageLoader.getCacheDir under the MD5 of the uri and later loads read that file.
 */
public class NetworkDecoder extends BitmapDecoder {

    private static final int TIMEOUT = 15 * 1000;

    @Override
    public Bitmap decode(Context context, ImageRequest request, CancelSignal signal) {
        Bitmap bitmap = null;
        if (signal.isCancelled()) {
            return bitmap;
        }
        try {
            if (request.skipDiskCache) {
                byte[] data = HttpLoader.load(request.uri, TIMEOUT, TIMEOUT, (in, url) -> readBytes(in));
                if (data == null || signal.isCancelled()) {
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                applyOptions(options, request);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } else {
                File file = getCacheFile(context, request.uri);
                if (!file.exists() && !download(request.uri, file)) {
                    return null;
                }
                if (signal.isCancelled()) {
                    return null;
                }
                String path = file.getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                applyOptions(options, request);
                bitmap = BitmapFactory.decodeFile(path, options);
                // A cached file that no longer decodes is dropped so the next load fetches it again.
                if (bitmap == null) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Downloads into a temporary file first, so an interrupted download never looks like a
     * complete cache entry.
     */
    private static boolean download(String uri, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        final File temp = new File(file.getAbsolutePath() + ".tmp");
        Boolean done = HttpLoader.load(uri, TIMEOUT, TIMEOUT, (in, url) -> {
            try (OutputStream out = new FileOutputStream(temp)) {
                IoUtils.copy(in, out);
            }
            return Boolean.TRUE;
        });
        if (done != null && temp.renameTo(file)) {
            return true;
        }
        temp.delete();
        return false;
    }

    private static File getCacheFile(Context context, String uri) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
        String name = String.format("%032x", new BigInteger(1, digest));
        return new File(ImageLoader.getCacheDir(context), name);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(in, out);
        return out.toByteArray();
    }
}
