/*
 * Static helpers around media items: they highlight a search keyword, check stored lock settings
 * and network state, and test whether an item or folder matches what AudioController is playing.
 * They also build share intents for one or several files and register a new file with MediaStore.
 * Lock checks read VideoPrefs. The playing-item checks fall back to a MediaDao query when the
 * controller reports status -1. Sharing uses a FileProvider content URI from Android N on and a
 * file URI otherwise.
 */
package app.video.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.FileProvider;

import app.database.MediaDao;
import app.core.skin.theme.Theme;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.DeviceUtils;
import com.lb.library.FileUtils;
import com.lb.library.StringUtils;
import com.lb.library.ToastUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaShareUtils {
    public static void onEmptyClick(Theme skinConfig, Object obj, View v) {
    }

    /**
     * Only str is lower-cased, so key must already be lower-case to match, and only the first
     * occurrence is coloured. For "My Video" and "vid", the span covers 3 to 6. A null or empty
     * key, or no match, returns str unchanged.
     */
    public static CharSequence highlightKeyword(String str, String key, int color) {
        if (StringUtils.isEmpty(key)) {
            return str;
        }
        int start = str.toLowerCase().indexOf(key);
        if (start < 0) {
            return str;
        }
        int end = start + key.length();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not coloured.
        stringBuilder.setSpan(new ForegroundColorSpan(color), start, end, 33);
        return stringBuilder;
    }

    public static boolean hasSafeLockPassword() {
        // Either a pattern or a numeric password counts as a lock.
        return !TextUtils.isEmpty(VideoPrefs.getInstance().getSafePatternPassword()) || !TextUtils.isEmpty(VideoPrefs.getInstance().getSafeNumberPassword());
    }

    public static boolean hasSecurityQuestion() {
        // Needs both question and answer to be non-empty.
        return !TextUtils.isEmpty(VideoPrefs.getInstance().getSecurityQuestion()) && !TextUtils.isEmpty(VideoPrefs.getInstance().getSecurityAnswer());
    }

    /**
     * True if any network reports CONNECTED. A missing service or a null array gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A current item with status -1 is replaced by the first item of set -2 from MediaDao; if that
     * set is empty, the result is false. Items are compared by path string, so a null path on
     * mediaItem throws NullPointerException.
     */
    public static boolean isCurrentlyPlaying(MediaItem mediaItem) {
        MediaItem mi = AudioController.getInstance().getCurrentMediaItem();
        if (mi.getStatus() == -1) {
            MediaSet local = new MediaSet(-2);
            List<MediaItem> items = MediaDao.getMediaItemsInSet(1, local, false);
            if (items.isEmpty()) {
                return false;
            }
            mi = (MediaItem) items.get(0);
        }
        String path = mi.getPath();
        return mediaItem.getPath().equals(path);
    }

    /**
     * Uses the same fallback as isCurrentlyPlaying, then matches the set by comparing its name
     * with the parent path of the current item's file.
     */
    public static boolean isCurrentSet(MediaSet set) {
        MediaItem mi = AudioController.getInstance().getCurrentMediaItem();
        if (mi.getStatus() == -1) {
            MediaSet local = new MediaSet(-2);
            List<MediaItem> items = MediaDao.getMediaItemsInSet(1, local, false);
            if (items.isEmpty()) {
                return false;
            }
            mi = (MediaItem) items.get(0);
        }
        String path = FileUtils.getParentPath(mi.getPath());
        return set.getName().equals(path);
    }

    public static void shareMediaItem(Context context, MediaItem mediaItem) {
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getPath())) {
            try {
                Intent intent = new Intent("android.intent.action.SEND");
                Uri uri = null;
                if (DeviceUtils.isAtLeastN()) {
                    File file = new File(mediaItem.getPath());
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(mediaItem.getPath()));
                }
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.setType(mediaItem.isAudio() ? "audio/*" : "video/*");
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
            } catch (Exception e) {
                ToastUtils.show(context, R.string.share_failed);
                e.printStackTrace();
            }
        }
    }

    public static void shareMediaItems(Context context, List<MediaItem> mediaItems) {
        try {
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            ArrayList arrayList = new ArrayList();
            Iterator it = mediaItems.iterator();
            boolean result = true;
            while (it.hasNext()) {
                MediaItem mediaItem = (MediaItem) it.next();
                if (result && mediaItem.isVideo()) {
                    result = false;
                }
                Uri uri = null;
                if (DeviceUtils.isAtLeastN()) {
                    File file = new File(mediaItem.getPath());
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(mediaItem.getPath()));
                }
                arrayList.add(uri);
                // Checked after adding, so the list stops at exactly 9 URIs.
                if (arrayList.size() >= 9) {
                    break;
                }
            }
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
            intent.setType(result ? "audio/*" : "video/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtils.show(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    /**
     * Inserts a row into the external MediaStore files table, then broadcasts a scan request for
     * the returned URI. Exceptions from the insert are not caught here and reach the caller.
     */
    public static void scanMediaFile(Activity activity, String displayName, int mediaType, String path) {
        ContentValues values = new ContentValues();
        values.put("title", displayName);
        // MediaStore stores date_added in seconds, hence the division by 1000.
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("media_type", Integer.valueOf(mediaType));
        values.put("_data", path);
        Uri uri = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        mediaScanIntent.setData(uri);
        activity.sendBroadcast(mediaScanIntent);
    }
}
