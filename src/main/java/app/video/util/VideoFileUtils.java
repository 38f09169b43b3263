/*
 * Helpers for a video's date text, its rename field and sharing a file. Every method is static and
 * independent.
 */
package app.video.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.lb.library.Logger;
import com.lb.library.ToastUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFileUtils {
    /**
     * Creates a new formatter per call, since SimpleDateFormat instances are not thread-safe; it
     * uses the default locale and time zone.
     */
    public static String formatDateTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(millis));
    }

    /**
     * setFilters replaces any filters already on the field. The 120-character length filter runs
     * first. The second filter drops the whole inserted chunk if it contains any of \ / : * ? " .
     * < > |, so pasting "a.b" inserts nothing, and it shows a toast listing that set. Returning
     * null accepts the input unchanged.
     */
    public static void addRenameFilters(EditText editText, Context context) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120), new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher matcher = Pattern.compile("[\\\\/:*?\"\\.<>|]").matcher(source.toString());
                if (!matcher.find()) {
                    return null;
                }
                ToastUtils.show(context, String.format(context.getString(R.string.video_rename_input_fliter), new Object[]{"[\\\\/:*?\"\\.<>|]"}));
                return "";
            }
        }});
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Fires when the text reaches the 120-character cap, and again on every later change
            // while it stays there.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 120) {
                    ToastUtils.show(context, R.string.video_input_so_long_tips);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 268435456 is FLAG_ACTIVITY_NEW_TASK, so any context can start the share. On API 24+, flags 3
     * grant read and write access to the content URI. Older versions, or a null URI, use a file
     * URI. No chooser is shown. Any failure is logged and a toast is shown.
     */
    public static void shareFile(Context context, String url) {
        try {
            File file = new File(url);
            Intent share = new Intent("android.intent.action.SEND");
            share.setFlags(268435456);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                share.addFlags(3);
            }
            if (uri == null) {
                uri = Uri.fromFile(file);
            }
            share.putExtra("android.intent.extra.STREAM", uri);
            share.setType("text/*");
            context.startActivity(share);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            Log.e("Share", "" + e);
            ToastUtils.show(context, R.string.video_share_failed, 0);
        }
    }
}
