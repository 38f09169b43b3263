/*
 * Shows a track's file facts and lets the user edit its title, album, artist and genre.
 * onCreateView fills the read-only fields and the four edit boxes from the Music argument. It
 * shows bit rate and sample rate either from the object or, when either is -1, from a background
 * read posted back to the main thread. On OK, onClick checks all four fields and writes them into
 * the Music object; on BackgroundExecutor it then saves the object to the database, updates
 * AudioController's copy and announces a playlist change. onDismiss hides the soft keyboard for
 * all four fields.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.EditTextUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.StringUtils;
import com.lb.library.TimeUtils;
import com.lb.library.ToastUtils;
import com.lb.library.MainHandler;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.database2.DatabaseSupplement;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class MusicDetailDialog extends BaseDialogFragment implements View.OnClickListener {
    private Music music;
    /**
     * Null until onCreateView runs; showAudioInfo returns early while it is null.
     */
    private TextView sampleRateText;
    private TextView bitrateText;
    private EditText nameEdit;
    private EditText albumEdit;
    private EditText artistEdit;
    private EditText genreEdit;

    public static MusicDetailDialog newInstance(Music music, String title) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @SuppressLint("SetTextI18n")
    private void showAudioInfo(int bit, int sample) {
        if (sampleRateText == null) return;
        if (sample <= 0) {
            sampleRateText.setText("unknown");
        } else {
            sampleRateText.setText(sample + " Hz");
        }

        if (bit <= 0) {
            bitrateText.setText("unknown");
        } else if (bit < 1000) {
            bitrateText.setText(bit + " bps");
        } else {
            bitrateText.setText(bit / 1000 + " kbps");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            String album = EditTextUtils.getText(albumEdit, true);
            String name = EditTextUtils.getText(nameEdit, true);
            String artist = EditTextUtils.getText(artistEdit, true);
            String genre = EditTextUtils.getText(genreEdit, true);
            // A blank field shows a toast and returns before dismiss, so the dialog stays open and
            // nothing is written.
            if (StringUtils.isEmpty(album) || StringUtils.isEmpty(name)
                    || StringUtils.isEmpty(artist) || StringUtils.isEmpty(genre)) {
                ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                return;
            }
            // The Music object is changed on the main thread before the background task, so the
            // database save and player update both see the new values.
            music.setAlbum(album);
            music.setTitle(name);
            music.setArtist(artist);
            music.setGenre(genre);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The database is written first, then AudioController's copy is updated and a
                    // playlist change is notified.
                    DatabaseManager.getInstance().updateMusic(music);
                    AudioController.getInstance().updateMusic(music);
                    AudioController.getInstance().notifyPlaylistChanged();
                    ToastUtils.show(activity, R.string.audio_editor_succeed);
                }
            });
        }
        // Reached after a valid OK and for the cancel button, which has no other handling.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            title = getArguments().getString("title", null);
        }
        View view = inflater.inflate(R.layout.dialog_music_detail, container, false);
        if (title != null) {
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(TimeUtils.formatDuration(music.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(activity, music.getSize()));
        ((TextView) view.findViewById(R.id.tv_music_detail_date)).setText(TimeUtils.format(music.getDateAdded(), "yyyy-MM-dd HH:mm"));
        bitrateText = (TextView) view.findViewById(R.id.tv_music_detail_bit);
        sampleRateText = (TextView) view.findViewById(R.id.tv_music_detail_sample);
        nameEdit = (EditText) view.findViewById(R.id.music_edit_name);
        albumEdit = (EditText) view.findViewById(R.id.music_edit_album);
        artistEdit = (EditText) view.findViewById(R.id.music_edit_artist);
        genreEdit = (EditText) view.findViewById(R.id.music_edit_genre);
        EditTextUtils.setMaxLength(nameEdit, 120);
        EditTextUtils.setMaxLength(albumEdit, 120);
        EditTextUtils.setMaxLength(artistEdit, 120);
        EditTextUtils.setMaxLength(genreEdit, 120);
        nameEdit.setText(music.getTitle());
        albumEdit.setText(music.getAlbum());
        artistEdit.setText(music.getArtist());
        genreEdit.setText(music.getGenre());
        // Puts the cursor at the end of the title so typing appends to it; skipped when the title
        // is empty.
        if (nameEdit.getText() != null && nameEdit.getText().length() > 0) {
            nameEdit.setSelection(nameEdit.getText().length());
        }
        // -1 marks a value not yet read; both must be known for them to be shown right away.
        if (music.getBitrate() != -1 && music.getSampleRate() != -1) {
            showAudioInfo(music.getBitrate(), music.getSampleRate());
        } else {
            // bit rate and sample rate are unknown yet: read them in the background
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // info[0] is the bit rate and info[1] the sample rate, as the setters below
                    // use them; both are stored on the Music object before being shown.
                    final int[] info = DatabaseSupplement.getInstance().getAudioInfo(music.getPath());
                    music.setBitrate(info[0]);
                    music.setSampleRate(info[1]);
                    // The text views are updated on the main thread via MainHandler, not on the
                    // background thread.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showAudioInfo(info[0], info[1]);
                        }
                    });
                }
            });
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard for each field, since any of them may have held focus.
        KeyboardUtils.hideSoftInput(nameEdit, activity);
        KeyboardUtils.hideSoftInput(albumEdit, activity);
        KeyboardUtils.hideSoftInput(artistEdit, activity);
        KeyboardUtils.hideSoftInput(genreEdit, activity);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only edit boxes tagged dialogMessage get the text and theme colours here; other views
        // with that tag fall through to the base class.
        if ("dialogMessage".equals(tag)
                && view instanceof EditText) {
            EditText editText = (EditText) view;
            EditTextUtils.setColors(editText, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
