package app.core.video.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.EditText;

import com.lb.library.FileUtils;
import com.lb.library.ScreenUtils;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.MediaDao;
import app.video.util.VideoPrefs;

/**
 * Helpers of the video lists for media sets and their items: the names shown for an item and a
 * queue, the play list of a folder, the "recently added" mark, sizes and the thumbnail size of
 * the list rows.
 */
public final class MediaSetUtils {

    /**
     * A video counts as recently added for three days after its file date.
     */
    private static final long RECENT_MILLIS = 3L * 24 * 60 * 60 * 1000;

    private MediaSetUtils() {
    }

    /**
     * The name a list shows for the item: its title, or its file name with the extension while
     * the "show suffix" setting is on.
     */
    public static String getDisplayName(MediaItem item) {
        if (item == null) {
            return "";
        }
        if (VideoPrefs.getInstance().isShowSuffix() && !TextUtils.isEmpty(item.getPath())) {
            return FileUtils.getFileName(item.getPath());
        }
        return TextUtils.isEmpty(item.getTitle()) ? FileUtils.getBaseName(item.getPath()) : item.getTitle();
    }

    /**
     * The videos of the item's folder, sorted as the folder list sorts them, to play the item
     * among them; the item alone when its folder holds no other shown video. Reads the database:
     * call off the main thread.
     */
    public static List<MediaItem> getPlayList(MediaItem item) {
        MediaSet folder = getFolderSet(item);
        List<MediaItem> items = MediaDao.getMediaItemsInSet(1, folder, true);
        if (items == null || items.isEmpty()) {
            items = new ArrayList<>(1);
            items.add(item);
        }
        return items;
    }

    /**
     * The name of the queue made from the set (the folder name for a folder set, the set's name
     * otherwise), or from the item's folder when there is no set or it has no name.
     */
    public static String getQueueName(MediaSet mediaSet, MediaItem item) {
        if (mediaSet != null && !TextUtils.isEmpty(mediaSet.getName())) {
            return mediaSet.getKey() == -6 ? new File(mediaSet.getName()).getName() : mediaSet.getName();
        }
        if (item != null && !TextUtils.isEmpty(item.getPath())) {
            File parent = new File(item.getPath()).getParentFile();
            if (parent != null) {
                return parent.getName();
            }
        }
        return "";
    }

    /**
     * The set a played item belongs to: the given set, or the item's folder when there is none.
     */
    public static MediaSet resolveMediaSet(MediaSet mediaSet, MediaItem item) {
        return mediaSet != null ? mediaSet : getFolderSet(item);
    }

    private static MediaSet getFolderSet(MediaItem item) {
        String folder = item == null ? null : FileUtils.getParentPath(item.getPath());
        MediaSet set = new MediaSet(-6);
        set.setName(folder);
        return set;
    }

    /**
     * Whether the item's file date lies within the last three days.
     */
    public static boolean isRecentlyAdded(MediaItem item) {
        return item != null && isRecent(item.getDate());
    }

    private static boolean isRecent(long date) {
        long age = System.currentTimeMillis() - date;
        return date > 0 && age >= 0 && age < RECENT_MILLIS;
    }

    /**
     * How many videos of the set were added recently (see {@link #isRecentlyAdded}). A folder
     * whose newest file is older than that has none and needs no database read.
     */
    public static int getRecentAddCount(MediaSet mediaSet) {
        if (mediaSet == null || (mediaSet.getKey() == -6 && !isRecent(mediaSet.getDate()))) {
            return 0;
        }
        int count = 0;
        for (MediaItem item : MediaDao.getMediaItemsInSet(1, mediaSet, false)) {
            if (isRecentlyAdded(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The bytes of the items' files together.
     */
    public static long getTotalSize(List<MediaItem> items) {
        long total = 0;
        if (items != null) {
            for (MediaItem item : items) {
                total += Math.max(0, item.getSize());
            }
        }
        return total;
    }

    /**
     * Width and height in pixels of a video thumbnail in the large list rows: two fifths of the
     * screen's shorter side, in the 4:3 shape of the small thumbnails.
     */
    public static int[] getThumbnailSize(Context context) {
        int width = ScreenUtils.getMinScreenSize(context) * 2 / 5;
        return new int[]{width, width * 3 / 4};
    }

    /**
     * Whether the private folder can be used: it moves files on shared storage, which from
     * Android 11 only an app allowed to manage all files may do.
     */
    public static boolean isPrivateVideoEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    /**
     * Asks the media scanner to read the file, so the system's media library sees it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * Tints the edit box's text cursor with the colour (from Android 10, where the cursor drawable
     * can be set; older systems keep their own cursor).
     */
    public static void setCursorColor(EditText editText, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            android.graphics.drawable.Drawable cursor = editText.getTextCursorDrawable();
            if (cursor != null) {
                cursor = cursor.mutate();
                cursor.setTint(color);
                editText.setTextCursorDrawable(cursor);
            }
        }
    }
}
