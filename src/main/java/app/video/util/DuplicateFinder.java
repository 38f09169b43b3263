/*
 * Groups media items whose files appear identical. findDuplicates builds a key for each item with
 * computeFileKey and collects items that share a key in a HashMap. It returns one MediaItemGroup
 * for each key held by two or more items. The key hashes only a leading part of each file, so
 * bytes past that part are not compared.
 */
package app.video.util;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaItemGroup;
import com.prisario.mediaplayer.player.module.PlayerItemHelper;
import com.lb.library.CloseUtils;
import com.lb.library.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateFinder {
    public static List<MediaItemGroup> findDuplicates(List<MediaItem> videoItems) {
        List<MediaItem> list;
        Map<String, List<MediaItem>> map = new HashMap<>();
        for (int i = 0; i < videoItems.size(); i++) {
            String key = computeFileKey(videoItems.get(i).getPath());
            if (map.containsKey(key)) {
                list = map.get(key);
                if (list == null) {
                    continue;
                }
                list.add(videoItems.get(i));
            } else {
                list = PlayerItemHelper.asList(videoItems.get(i));
            }
            map.put(key, list);
        }
        List<MediaItemGroup> groups = new ArrayList<>();
        List<String> keys = new ArrayList<>(map.keySet());
        // Group order follows HashMap iteration, not input order, and a key held by a single item
        // yields no group.
        for (int i2 = 0; i2 < map.size(); i2++) {
            String key = keys.get(i2);
            list = map.get(key);
            if (list != null && list.size() > 1) {
                MediaItemGroup mediaItemGroup = new MediaItemGroup(key, list.size(), list.get(0), list);
                groups.add(mediaItemGroup);
            }
        }
        return groups;
    }

    // Key built from the file length, the number of chunks read (at most 81) and the MD5 of those chunks
    public static String computeFileKey(String path) {
        long length = 0L;
        int i = 0;
        String digest = null;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(path);
            length = file.length();
            byte[] buffer = new byte[8192];
            MessageDigest instance = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                instance.update(buffer, 0, read);
                i++;
                // i counts the chunks already hashed, and the loop stops after the 81st, so at
                // most 81 × 8192 = 663,552 bytes are hashed. For example, a 20,000-byte file reads
                // 8192, 8192 and 3616 bytes, which gives "20000-3-" followed by its MD5.
                if (i > 80) {
                    break;
                }
            }
            // %032x left-pads the unsigned digest to 32 hex digits, because BigInteger drops
            // leading zeros.
            digest = String.format("%032x", new BigInteger(1, instance.digest()));
        } catch (Exception e) {
            Logger.error("MD5Utils", e);
            // On failure the digest embeds the path, so the key can only equal another item's key
            // for the same path. A missing file gives length 0 and count 0.
            digest = "unreadable:" + path;
        } finally {
            CloseUtils.close(fileInputStream);
        }
        return length + "-" + i + "-" + digest;
    }
}
