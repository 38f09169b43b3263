/*
 * Creates launcher shortcuts and turns incoming launch intents into playback.
 * createDefaultShortcuts publishes four fixed dynamic shortcuts a single time. addToHomeScreen
 * either starts loading a cover bitmap for a music set or shows a permission dialog whose positive
 * button clears a stored preference. createMusicSetShortcut pins a shortcut whose intent carries
 * the set as JSON. handleShortcutIntent reads those extras back, along with share and data-URI
 * intents, and hands video targets to VideoMainActivity and audio to playMusicFromUri.
 * playMusicFromUri resolves a path, scans files missing from the database, and then plays them
 * through AudioController.
 */
package app.music.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.MusicIcons;
import com.prisario.music.model.image.MusicSetCover;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.video.activity.VideoMainActivity;
import com.lb.library.IntentUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.FileUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;

import app.database2.DatabaseManager;
import app.music.sync.MusicScanManager;
import permission.vendor.HomeShortcutManager;
import permission.vendor.PermissionInfo;
import app.video.util.VideoIntentChecker;
import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ShortcutUtil {

    private static final String TAG = "ShortcutUtil";

    /**
     * Returns at once below API 25 (N_MR1). It also returns when any dynamic shortcut already
     * exists, so the four shortcuts are published only when none exist. Any exception is logged,
     * not thrown.
     */
    public static void createDefaultShortcuts(Context context) {
        if (!DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.N_MR1)) {
            return;
        }
        try {
            List<ShortcutInfoCompat> shortcutInfoList = ShortcutManagerCompat.getDynamicShortcuts(context);
            if (!shortcutInfoList.isEmpty()) {
                return;
            }
            // Capacity 4 matches the four shortcuts built below.
            shortcutInfoList = new ArrayList<>(4);

            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, "shortcut_shuffle_all")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_shuffle_all))
                    .setShortLabel(context.getString(R.string.shortcut_shuffle_all))
                    .setLongLabel(context.getString(R.string.shortcut_shuffle_all));
            // All four shortcuts open ActivityShortcutLauncher and differ only by action. setFlags
            // replaces all flags with CLEAR_TASK for the first two; the recently-added and search
            // intents keep default flags.
            builder.setIntent(new Intent(context, ActivityShortcutLauncher.class)
                    .setAction("com.prisario.music.ACTION_SHUFFLE")
                    .putExtra("hideEnterAd", true)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            shortcutInfoList.add(builder.build());

            builder = new ShortcutInfoCompat.Builder(context, "shortcut_continue_play")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_continue_play))
                    .setShortLabel(context.getString(R.string.shortcut_continue_play))
                    .setLongLabel(context.getString(R.string.shortcut_continue_play));
            builder.setIntent(new Intent(context, ActivityShortcutLauncher.class)
                    .setAction("com.prisario.music.ACTION_PLAY")
                    .putExtra("hideEnterAd", true)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            shortcutInfoList.add(builder.build());

            builder = new ShortcutInfoCompat.Builder(context, "shortcut_recent_added")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_recent_added))
                    .setShortLabel(context.getString(R.string.shortcut_recent_added))
                    .setLongLabel(context.getString(R.string.shortcut_recent_added));
            builder.setIntent(new Intent(context, ActivityShortcutLauncher.class)
                    .setAction("com.prisario.music.ACTION_RECENT_ADDED")
                    .putExtra("hideEnterAd", true));
            shortcutInfoList.add(builder.build());

            builder = new ShortcutInfoCompat.Builder(context, "shortcut_search_songs")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_search_songs))
                    .setShortLabel(context.getString(R.string.shortcut_search_songs))
                    .setLongLabel(context.getString(R.string.shortcut_search_songs));
            builder.setIntent(new Intent(context, ActivityShortcutLauncher.class)
                    .setAction("com.prisario.music.ACTION_SEARCH")
                    .putExtra("hideEnterAd", true));
            shortcutInfoList.add(builder.build());

            // Everything is added in one call after all four builds succeed, so an exception
            // during building adds none of them.
            ShortcutManagerCompat.addDynamicShortcuts(context, shortcutInfoList);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    // 请求添加到桌面
    public static void addToHomeScreen(Activity activity, MusicSet musicSet) {
        // Loads the cover when the permission state is neither 1 nor 2. It also loads when the
        // state is 2 and the stored shortcut-permission preference is false. In every other case
        // the permission dialog is shown instead.
        if (Logger.DEBUG) {
            Log.e(TAG, "addToHomeScreen:" + musicSet.getName());
        }
        final HomeShortcutManager manager = HomeShortcutManager.getInstance();
        final PermissionInfo shortcutInfo = manager.getPermissionInfo(activity, 16);
        if (shortcutInfo.getState() != 1
                && (shortcutInfo.getState() != 2 || !MusicPreferences.getInstance().isShortcutPermission())) {
            // The icon is a fifth of the screen width; for example, 1080px gives 216px.
            int iconSize = ScreenUtils.getScreenWidth(activity) / 5;
            MusicSetCover loadBean = new MusicSetCover(musicSet);
            ImageLoader.loadMusicSetBitmap(activity.getApplicationContext(), loadBean, musicSet, iconSize);
        } else {
            showPermissionDialog(activity, manager, shortcutInfo);
        }
    }

    // 创建歌曲集快捷方式
    public static void createMusicSetShortcut(Context context, MusicSet musicSet, Bitmap bitmap) {
        // With no bitmap supplied, the set's fallback type icon is drawn instead. If that also
        // returns null because allocation failed, a failure toast is shown and no shortcut is
        // requested.
        if (bitmap == null) {
            int iconSize = ScreenUtils.getScreenWidth(context) / 5;
            bitmap = drawableToBitmap(context,
                    MusicIcons.getTypeIconFallback(musicSet.getId(), false), iconSize);
        }
        if (bitmap == null) {
            ToastUtils.show(context, R.string.failed);
            return;
        }
        IconCompat icon = IconCompat.createWithBitmap(bitmap);

        // handleShortcutIntent reads "extra_type" and "extra_data" back from the ACTION_SHORTCUT
        // intent and passes them to ActivityShortcutLauncher.start.
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("hideEnterAd", true);
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", MusicSetUtil.musicSetToJson(musicSet));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {
            // When the set id is -6, the label is only the file-name part of the set name;
            // otherwise it is the whole name.
            String label = musicSet.getId() == -6 ? FileUtils.getFileName(musicSet.getName())
                    : musicSet.getName();
            intent.setAction("com.prisario.music.ACTION_SHORTCUT");
            // The shortcut id joins the set's id, name and description. Pinning the same set with
            // the same text reuses the id, while any change in name or description produces a
            // different id.
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context,
                    "music_set" + musicSet.getId() + musicSet.getName() + musicSet.getDes())
                    .setIcon(icon)
                    .setShortLabel(label)
                    .setIntent(intent)
                    .build();
            // A false result from the launcher leads to a failure toast. The null callback means
            // no confirmation is delivered after pinning.
            if (!ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null)) {
                ToastUtils.show(context, R.string.failed);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }


    /**
     * Draws the drawable scaled to size×size onto an opaque dark background, because RGB_565 has
     * no alpha channel. If allocation fails it returns null. If drawing fails after allocation, it
     * returns the bitmap as far as it was drawn. OutOfMemoryError is caught together with
     * exceptions.
     */
    private static Bitmap drawableToBitmap(Context context, int drawableRes, int size) {
        Bitmap tempBmp = null;
        try {
            tempBmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable sourceDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableRes);
            sourceDrawable.setBounds(0, 0, size, size);
            Canvas cv = new Canvas(tempBmp);
            cv.drawColor(0xff252525);
            sourceDrawable.draw(cv);
        } catch (Exception | OutOfMemoryError e) {
            Logger.error(TAG, e);
        }
        return tempBmp;
    }


    /**
     * Returns true when the intent is consumed. Intents that are null, have no action, or were
     * relaunched from recents return false, so reopening from history never replays them. Video
     * intents are forwarded first with all their extras. ACTION_SEND reads EXTRA_STREAM, the
     * shortcut action starts the launcher, and any other action uses the data URI.
     */
    public static boolean handleShortcutIntent(BaseActivity activity, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if (Logger.DEBUG) {
            Log.e(TAG, "handleShortcutIntent action:" + intent.getAction() + " data:" + intent.getData());
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (Logger.DEBUG) {
                Log.e(TAG, "handleShortcutIntent error: Start from recent");
            }
            return false;
        }
        if (VideoIntentChecker.isVideoIntent(intent)) {
            // 视频跳转自定义Action
            Intent videoIntent = new Intent(activity, VideoMainActivity.class);
            videoIntent.putExtras(intent);
            IntentUtils.startActivity(activity, videoIntent);
            return true;
        }
        Uri uri;
        switch (intent.getAction()) {
            case Intent.ACTION_SEND:
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri == null) {
                    // A share without a stream still counts as handled, although nothing plays.
                    return true;
                }
                break;
            case "com.prisario.music.ACTION_SHORTCUT":
                String type = intent.getStringExtra("extra_type");
                String data = intent.getStringExtra("extra_data");
                // The ad-pending flag is cleared only when both extras exist. The method returns
                // true even when they are missing.
                if (type != null && data != null) {
                    ActivityShortcutLauncher.start(activity, type, data);
                    // 取消标记
                    AdHelper.setAdPending(false);
                }
                return true;
            default:
                uri = intent.getData();
                if (uri == null) {
                    return false;
                }
                break;
        }
        // Only a share with a stream or an intent with a data URI reaches here. The result of
        // playMusicFromUri is ignored, so these always return true.
        playMusicFromUri(activity, uri);
        return true;
    }

    private static boolean playMusicFromUri(Context context, Uri uri) {
        String path = MusicUtils.getPathFromUri(context, uri);
        if (Logger.DEBUG) {
            Log.e(TAG, "Intent path:" + path);
        }
        if (path != null && StoragePaths.isVideoPath(path)) {
            Intent videoIntent = new Intent(context, VideoMainActivity.class);
            videoIntent.putExtra("videoPath", path);
            IntentUtils.startActivity(context, videoIntent);
            return true;
        }
        if (path == null) {
            ToastUtils.show(context, R.string.music_not_scanned);
            return false;
        }

        int musicId = DatabaseManager.getInstance().getMusicIdByPath(path);
        if (musicId == -1) {
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"audio/*"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            // Builds the Music from the content URI reported by the scanner. A
                            // null result shows the same toast as an unresolved path.
                            Music music = MusicScanManager.getInstance().scanSingleMusic(context, uri);
                            if (music == null) {
                                ToastUtils.show(context, R.string.music_not_scanned);
                            } else {
                                // Playback uses a fresh tracks set as the queue context, and the
                                // track is set before play is called.
                                AudioController.getInstance().setMusicFromSet(MusicSetUtil.newTracksSet(context), music);
                                AudioController.getInstance().play();
                            }
                        }
                    });
        } else {
            AudioController.getInstance().setMusicFromSet(MusicSetUtil.newTracksSet(context), new Music(musicId));
            AudioController.getInstance().play();
        }
        return true;
    }

    /**
     * Mirrors the SEND and default branches of handleShortcutIntent, with the same check on
     * launches from recents. It is true for any ACTION_SEND, even one without a stream, or for any
     * intent carrying a data URI. The shortcut action and video intents without data are not
     * matched.
     */
    public static boolean isActionMatched(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (Logger.DEBUG) {
                Log.e(TAG, "isActionMatched error: Start from recent");
            }
            return false;
        }
        return Intent.ACTION_SEND.equals(intent.getAction()) || intent.getData() != null;
    }

    /**
     * Only the positive button has a listener here. It requests the permission and then clears the
     * preference. After that, a later addToHomeScreen call with state 2 goes on to load the cover
     * instead of showing this dialog again.
     */
    private static void showPermissionDialog(Activity activity, HomeShortcutManager manager, PermissionInfo shortcutInfo) {
        DialogUtils.DialogBuilder dialogBuilder = ThemeDialogs.newThemeMenu(activity);
        dialogBuilder.title = activity.getString(R.string.permission_title);
        dialogBuilder.message = activity.getString(R.string.permission_shortcut, shortcutInfo.getName());
        dialogBuilder.positiveText = activity.getString(R.string.permission_open);
        dialogBuilder.negativeText = activity.getString(R.string.cancel);
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                manager.requestPermission(activity, shortcutInfo);
                MusicPreferences.getInstance().setShortcutPermission(false);
                DialogHelper.dismissAll();
            }
        };
        DialogUtils.show(activity, dialogBuilder);
    }
}
