/*
 * Lets the user edit a song's lyric as LRC text and saves it as a UTF-8 .lrc file named after the
 * song's title. newInstance turns the current lyric into "[mm:ss.xx]" lines and stores them with
 * the song in the arguments. createContentView reads them back into the editor. On OK, non-empty
 * text is written on a background thread. The main thread then clears the search cache, binds the
 * file to the song and shows a result toast.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lb.library.EditTextUtils;
import com.lb.library.FileUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.LyricLine;
import com.prisario.music.entity.LyricText;
import com.prisario.music.entity.Music;

import com.prisario.music.model.lrc.LrcManager;
import com.prisario.music.model.lrc.LrcSearcher;

import app.core.skin.theme.Theme;
import app.database2.BackgroundExecutor;
import app.music.util.StoragePaths;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Edits a song's lyric as LRC text, starting from the lyric it has now (when given), and saves it
 * as a .lrc file in the lyrics folder, which then becomes the song's lyric.
 */
public class LrcEditDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The song the lyric is saved for, read from the "music" argument in createContentView.
     */
    private Music music;
    /**
     * Initial editor text from toLrc; null leaves the editor empty.
     */
    private String presetText;
    private EditText editText;

    /**
     * @param preset the song's current lyric, or null to start empty
     */
    public static LrcEditDialog newInstance(Music music, LyricText preset) {
        LrcEditDialog dialog = new LrcEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("preset", toLrc(preset));
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The lyric as LRC lines, "[mm:ss.xx]text" (untimed lyrics as plain lines); null for no lyric.
     */
    private static String toLrc(LyricText lyric) {
        // Null or zero lines gives null rather than "", so the editor starts empty instead of
        // holding a lone newline.
        if (lyric == null || lyric.getLineCount() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lyric.getLineCount(); i++) {
            LyricLine line = lyric.getLine(i);
            // Negative begin times are clamped to zero so the tag never shows a minus sign.
            long time = Math.max(0, line.getBeginTime());
            if (lyric.getState() != LyricText.STATE_PLAIN) {
                // Minutes, seconds and hundredths. For example, 83450 ms gives 83450/60000 = 1,
                // 83450/1000%60 = 23 and 83450/10%100 = 45, so "[01:23.45]". Minutes above 99
                // print with more digits. Plain lyrics get no tag at all.
                builder.append(String.format(Locale.US, "[%02d:%02d.%02d]", time / 60000, time / 1000 % 60, time / 10 % 100));
            }
            builder.append(line.getText() == null ? "" : line.getText()).append('\n');
        }
        return builder.toString();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            presetText = getArguments().getString("preset");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_edit, container, false);
        editText = view.findViewById(R.id.lrc_edit_text);
        if (presetText != null) {
            editText.setText(presetText);
        }
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            final String text = EditTextUtils.getText(editText, true);
            // With empty text the toast shows and the method returns before dismiss(), so the
            // dialog stays open for correction. Every other click, Cancel included, falls through
            // to dismiss().
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                return;
            }
            save(text);
        }
        dismiss();
    }

    /**
     * Writes the text to "<lyrics folder>/<title>.lrc" in the background and binds it to the song.
     */
    private void save(final String text) {
        // The song and the application context are captured now because dismiss() runs right after
        // save(). The write and its result callback may finish after the dialog and its activity
        // are gone.
        final Music target = music;
        final android.content.Context context = activity.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Characters not allowed in file names are replaced with "_", so "AC/DC: Live"
                // becomes "AC_DC_ Live". A song with no title falls back to its id. An existing
                // file with the same name is written over.
                String name = target.getTitle() == null ? String.valueOf(target.getId())
                        : target.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_");
                final String path = StoragePaths.lyricsPath + name + ".lrc";
                boolean saved = false;
                // If the file cannot be prepared, nothing is written, saved stays false and the
                // failure toast shows.
                if (FileUtils.prepareFile(path, true)) {
                    Writer writer = null;
                    try {
                        writer = new OutputStreamWriter(new FileOutputStream(new File(path)), StandardCharsets.UTF_8);
                        writer.write(text);
                        saved = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed close can mean the buffered text never reached the
                                // file, so the save counts as failed.
                                saved = false;
                            }
                        }
                    }
                }
                final boolean success = saved;
                // Binding the lyric and showing the toast run on the main thread, after the write
                // has finished.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // The file may have been rewritten under the same path.
                            LrcSearcher.clearCache();
                            // The new file becomes the song's lyric. This only happens when the
                            // whole write and close succeeded.
                            LrcManager.setLyric(target, path);

                        }
                        ToastUtils.show(context, success ? R.string.succeed : R.string.failed);
                    }
                });
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // editText is null if the dialog is dismissed before its content view was created.
        if (editText != null) {
            KeyboardUtils.hideSoftInput(editText, activity);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views tagged "dialogEditText" take the theme's text and accent colours and are reported
        // as handled. Other tags go to the base class.
        if ("dialogEditText".equals(tag)) {
            EditTextUtils.setColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
