/*
 * Static Android helpers for the music player, with no shared state between calls. They format
 * durations and titles, build Intents and PendingIntents for the playback service and launcher,
 * pick a ViewPager page transformer from a stored index, and resolve content Uris to file paths
 * through MediaStore. They also adjust window flags and view heights, and share tracks or show an
 * update dialog. The file and sharing helpers catch their own exceptions and report failure
 * through null, an idle state or a toast rather than throwing.
 */
package app.music.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.viewpager.transformer.AccordionTransformer;
import com.prisario.music.view.viewpager.transformer.CenterScaleInverseTransformer;
import com.prisario.music.view.viewpager.transformer.CenterScaleTransformer;
import com.prisario.music.view.viewpager.transformer.CubeTransformer;
import com.prisario.music.view.viewpager.transformer.FadeScaleTransformer;
import com.prisario.music.view.viewpager.transformer.FadeSlideTransformer;
import com.prisario.music.view.viewpager.transformer.HorizontalScaleTransformer;
import com.prisario.music.view.viewpager.transformer.PageTransformer;
import com.prisario.music.view.viewpager.transformer.RotateXTransformer;
import com.prisario.music.view.viewpager.transformer.RotateYLeftTransformer;
import com.prisario.music.view.viewpager.transformer.RotateYRightTransformer;
import com.prisario.music.view.viewpager.transformer.ScaleFadeTransformer;
import com.prisario.music.view.viewpager.transformer.ShrinkFadeTransformer;
import com.prisario.music.view.viewpager.transformer.SideScaleTransformer;
import com.prisario.music.view.viewpager.transformer.ZoomFadeTransformer;
import com.lb.library.CloseUtils;
import com.lb.library.DeviceUtils;
import com.lb.library.LocaleUtils;
import com.lb.library.Logger;
import com.lb.library.MarketUtils;
import com.lb.library.StringUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicUtils {

    /**
     * Splits milliseconds into whole seconds plus two decimal digits of hundredths. For example
     * 12345 gives d=12, i=345, i/10=34, so the result is "12.34". For 5034, i/10 is 3, which is
     * below 10, so ".0" is inserted and the result is "5.03".
     */
    public static String formatDuration(int duration) {
        int d = duration / 1000;
        int i = duration % 1000;
        return d + (i / 10 < 10 ? ".0" : ".") + i / 10;
    }

    /**
     * Only sets with id 1, -2 or -11 get a title; every other id returns an empty string. In a
     * Chinese locale the set name is appended directly, and otherwise it is separated by a space
     * and passed through StringUtils.formatName.
     */
    public static String getClearTitle(Context context, MusicSet musicSet) {
        if (musicSet.getId() != 1 && musicSet.getId() != -2 && musicSet.getId() != -11) {
            return "";
        }
        String str = context.getString(R.string.clear);
        if (LocaleUtils.isChinese(context)) {
            return str + musicSet.getName();
        }
        return str + " " + StringUtils.formatName(musicSet.getName());
    }

    /**
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach the service even when the package is in
     * the stopped state.
     */
    public static Intent createServiceIntent(Context context, String intentAction) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(intentAction);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return intent;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when this intent is started from a non-activity context.
     * The boolean extra hideEnterAd is always set to true.
     */
    public static Intent createLauncherIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("hideEnterAd", true);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return intent;
    }

    /**
     * Colors the first match of query within a lowercased copy of source; the span offsets are
     * applied to the original text. For example, source "Hello World" with query "wor" gives
     * start=6 and end=9, so "Wor" is colored. An empty query, no match, or an out-of-range end
     * returns source unchanged.
     */
    public static CharSequence highlightText(String source, String query, int color) {
        if (StringUtils.isEmpty(query)) {
            return source;
        }
        String lowerSource = source.toLowerCase();
        int start = lowerSource.indexOf(query);
        int end = start + query.length();
        int len = source.length();
        if (start < 0 || start >= end || end > len) {
            return source;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(source);
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Reads the saved page effect index on each call, so a newly chosen effect applies to the next
     * transformer built.
     */
    public static PageTransformer createCurrentPageAdapter() {
        return createPageAdapter(MusicPreferences.getInstance().getPageEffectIndex());
    }

    /**
     * Indexes 1 to 13 map to specific transformers. Any other value, including 0 and negatives,
     * falls back to ShrinkFadeTransformer.
     */
    public static PageTransformer createPageAdapter(int type) {
        switch (type) {
            case 1:
                return new HorizontalScaleTransformer();
            case 2:
                return new FadeScaleTransformer();
            case 3:
                return new SideScaleTransformer();
            case 4:
                return new FadeSlideTransformer();
            case 5:
                return new AccordionTransformer();
            case 6:
                return new RotateYLeftTransformer();
            case 7:
                return new RotateYRightTransformer();
            case 8:
                return new ScaleFadeTransformer();
            case 9:
                return new ZoomFadeTransformer();
            case 10:
                return new CubeTransformer();
            case 11:
                return new RotateXTransformer();
            case 12:
                return new CenterScaleTransformer();
            case 13:
                return new CenterScaleInverseTransformer();
            default:
                return new ShrinkFadeTransformer();
        }
    }

    /**
     * From Oreo on, the service must be started as a foreground service, and the started service
     * must then call startForeground promptly. Earlier versions use a plain service PendingIntent.
     */
    public static PendingIntent createServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (DeviceUtils.isOreoOrLater()) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    /**
     * Reports CALL_STATE_IDLE when no TelephonyManager is available, and also when the query
     * throws, for example for lack of permission. As a result, callers never see an exception from
     * this method.
     */
    public static int getCallState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getCallState();
            }
            return TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            Logger.error("jdoe", e);
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    /**
     * Returns true for null, empty, or only characters removed by trim (code points up to U+0020).
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        } else {
            return "".equals(str.trim());
        }
    }

    /**
     * Returns true when the install time equals the last update time, meaning the app has not been
     * updated since it was installed. If the package lookup fails, packageInfo stays null and the
     * result is false.
     */
    public static boolean isFirstInstall(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Logger.error("jdoe", e);
        }
        if (packageInfo != null && packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
            return true;
        }
        return false;
    }

    /**
     * Returns a file-scheme Uri's path directly without a query. Content Uris are queried for the
     * _data column first, then looked up by name and size. The method returns null when nothing
     * matches or anything throws, and the finally block closes the cursor on every return path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                if (index != -1) {
                    return cursor.getString(index);
                }
                // No _data column: look the file up in MediaStore by its name and size
                int index2 = cursor.getColumnIndex("_display_name");
                int sizeIndex = cursor.getColumnIndex("_size");
                if (index2 != -1 && sizeIndex != -1) {
                    String name = cursor.getString(index2);
                    long size = cursor.getLong(sizeIndex);
                    // Audio media is searched before video, so a file present in both tables
                    // resolves to the audio entry.
                    String path2 = queryMediaPath(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, name, size);
                    if (path2 == null) {
                        path2 = queryMediaPath(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, size);
                    }
                    return path2;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.close(cursor);
        }
    }

    /**
     * Returns the _data value of the first MediaStore row whose display name and size both equal
     * the given values, or null if there is none. Size is passed as a string because selection
     * arguments are strings.
     */
    private static String queryMediaPath(Context context, Uri uri, String name, long size) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver2 = context.getContentResolver();
            cursor = contentResolver2.query(uri, new String[]{"_data"}, "_display_name=? and _size = ?", new String[]{name, String.valueOf(size)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.close(cursor);
        }
    }

    /**
     * Heights are only valid after layout, so the work waits for the anchor's next global layout.
     * Every view with layout params is then set to the tallest view's height. An empty list leaves
     * every view untouched.
     */
    public static void equalizeHeights(View anchor, List<View> views) {
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once. Otherwise, the relayout triggered
                // by setLayoutParams below would call it again.
                anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int maxHeight = 0;
                for (View view : views) {
                    if (view.getHeight() > maxHeight) {
                        maxHeight = view.getHeight();
                    }
                }
                for (View view : views) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params != null) {
                        params.height = maxHeight;
                        view.setLayoutParams(params);
                    }
                }
            }
        });
    }

    /**
     * Display cutout modes exist only from API 28. The copied attributes must be written back
     * through setAttributes for the change to take effect.
     */
    public static void setCutoutShortEdges(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Does nothing when the activity has no window.
     */
    public static void setKeepScreenOn(Activity activity, boolean on) {
        Window window = activity.getWindow();
        if (window != null) {
            if (on) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Does nothing for a null track or an empty path.
     */
    public static void shareMusic(Context context, Music music) {
        if (music == null || TextUtils.isEmpty(music.getPath())) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri = null;
            // From Android N, exposing a file Uri to another app throws, so a FileProvider content
            // Uri is used instead. A path outside the provider's configured roots makes
            // getUriForFile throw, which lands in the catch and shows the failure toast.
            if (DeviceUtils.isAtLeastN()) {
                File file = new File(music.getPath());
                uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
            }
            // Below N the uri is still null here, so a plain file Uri is used.
            if (uri == null) {
                uri = Uri.fromFile(new File(music.getPath()));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("audio/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtils.show(context, R.string.share_failed);
            Logger.error("jdoe", e);
        }
    }

    /**
     * Builds one Uri per track in list order, using the same FileProvider-or-file rule as
     * shareMusic. A null list or a track with a null path throws inside the try, and the user sees
     * the share-failed toast.
     */
    public static void shareMusicList(Context context, List<Music> list) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<>();
            for (Music music : list) {
                Uri uri = null;
                if (DeviceUtils.isAtLeastN()) {
                    File file = new File(music.getPath());
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(music.getPath()));
                }
                uris.add(uri);
                // At most 9 files are shared at once
                if (uris.size() >= 9) {
                    break;
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("audio/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtils.show(context, R.string.share_failed);
            Logger.error("jdoe", e);
        }
    }

    /**
     * The dialog is tagged "UpdateVersion". The positive button calls DialogHelper.dismissAll
     * before opening the market page for this app's package name. The negative button has no
     * listener set here.
     */
    public static void showUpdateDialog(Activity activity) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.tag = "UpdateVersion";
        builder.title = activity.getString(R.string.update_for_resource);
        builder.message = activity.getString(R.string.update_for_resource_msg);
        builder.positiveText = activity.getString(R.string.update_now);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogHelper.dismissAll();
                MarketUtils.openMarket(activity, MarketUtils.getMarketUrl(activity.getPackageName()));
            }
        };
        DialogUtils.show(activity, builder);
    }
}
