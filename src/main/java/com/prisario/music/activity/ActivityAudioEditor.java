/*
 * Lets the user pick a start and end point inside one song, preview that range and save it as a
 * new audio file. start() checks the file extension and passes the song in a nested bundle;
 * initView pauses the shared player, wires the views, prepares a SoundClipper for preview playback
 * and loads the waveform on a background executor, keeping the controls disabled until it arrives.
 * The clip range lives in SoundWaveView, and every input path (buttons, typed times, label taps,
 * wave callbacks) updates the wave, the clipper's start and end and the start, end and length
 * texts together. Saving runs saveClip, an optional warning, then a name dialog, then
 * SaveClipTask, which writes the frames, inserts a new Music row and closes the activity on
 * success.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.soundclip.FastForwardTouchListener;
import com.prisario.music.model.soundclip.SoundClipEffect;
import com.prisario.music.model.soundclip.SoundClipper;
import com.prisario.music.model.soundclip.SoundFile;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.prisario.music.model.soundclip.writer.AudioWriter;
import com.prisario.music.model.soundclip.writer.FileWriter;
import com.prisario.music.model.soundclip.writer.MediaStoreWriter;
import com.lb.library.AndroidUtil;
import com.lb.library.ColorUtils;
import com.lb.library.EditTextUtils;
import com.lb.library.FileUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;

import app.theme.TaggedViewThemeApplier;
import app.database2.DatabaseManager;
import app.music.util.AdHelper;
import app.music.util.MusicPreferences;
import app.music.util.MusicUtils;
import app.music.util.StoragePaths;
import app.music.util.ThemeDialogs;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ActivityAudioEditor extends BaseActivity implements SoundClipper.OnPlaybackListener,
        SoundWaveView.OnClipChangedListener, View.OnClickListener, FastForwardTouchListener.OnFastForwardListener,
        TimeEditText.OnInputTimeChangedListener {
    private Toolbar toolbar;
    /**
     * Preview player for the selected range; initView creates it on every launch because music is
     * never null by then, and the click, pause and stop handlers call it without a null check on
     * that basis.
     */
    private SoundClipper clipper;
    /**
     * Holds the loaded SoundFile and the clip bounds in milliseconds and frames; save reads its
     * frame range and clip duration, so it is the one place the range is kept.
     */
    private SoundWaveView waveView;
    private TextView lengthText;
    private TimeEditText startTimeInput;
    private TimeEditText endTimeInput;
    private ImageView playButton;
    private ImageView startPlusButton;
    private ImageView startMinusButton;
    private ImageView endPlusButton;
    private ImageView endMinusButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private TextView startLabel;
    private TextView endLabel;
    private ImageView previousButton;
    private ImageView nextButton;

    /**
     * Song being edited, read from the intent bundle or replaced by Music.createUnknown(); its
     * path, title and tags feed the name dialog and the new entry built by SaveClipTask.
     */
    private Music music;
    /**
     * Cached pool shared by LoadSoundTask and SaveClipTask; it must exist before the load task is
     * queued in initView.
     */
    private Executor executor;

    /**
     * Unsupported extensions stop here with a toast and no activity is started; the song travels
     * as the "music" parcelable inside a bundle stored under "music_bundle", the same keys
     * initView reads back.
     */
    public static void start(Context context, Music music) {
        String extension = FileUtils.getExtension(music.getPath(), false);
        if (!SoundFile.isSupported(extension)) {
            ToastUtils.show(context, context.getString(R.string.format_not_support, extension));
            return;
        }
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        intent.putExtra("music_bundle", bundle);
        context.startActivity(intent);
    }

    @SuppressLint("ResourceType")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The shared player is paused so only the preview clipper sounds here, and it is then
        // handed a fresh SoundClipEffect.
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        AudioController.getInstance().notifyEffectChanged(new SoundClipEffect());

        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Clearing first keeps the menu from holding its items twice if the toolbar already had
        // some.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 保存
                if (R.id.menu_save == item.getItemId()) {
                    // The play button's enabled state is used as the test that a sound is loaded
                    // and no save is running, since setControlsEnabled turns it off at start-up
                    // and during a save and on again only after a load or save finishes.
                    clipper.stop();
                    if (playButton.isEnabled()) {
                        // A time still being typed is taken before the task reads the range.
                        if (startTimeInput.isFocused()) {
                            startTimeInput.commitInput();
                        } else if (endTimeInput.isFocused()) {
                            endTimeInput.commitInput();
                        }
                        // Frames and duration are copied into the task now, so the dialogs that
                        // follow do not read the wave again.
                        SaveClipTask task = new SaveClipTask(waveView.getSoundFile());
                        task.setStartFrame(waveView.getStartFrame());
                        task.setEndFrame(waveView.getEndFrame());
                        task.setDuration(waveView.getClipDuration());
                        saveClip(task);
                    }
                }
                return true;
            }
        });
        ToolbarUtils.autoSizeTitle(toolbar);

        waveView = (SoundWaveView) findViewById(R.id.audio_editor_wave);
        lengthText = (TextView) findViewById(R.id.audio_editor_length);
        startTimeInput = (TimeEditText) findViewById(R.id.audio_editor_start_time);
        endTimeInput = (TimeEditText) findViewById(R.id.audio_editor_end_time);
        playButton = (ImageView) findViewById(R.id.audio_editor_play);
        startPlusButton = (ImageView) findViewById(R.id.audio_editor_start_plus);
        startMinusButton = (ImageView) findViewById(R.id.audio_editor_start_minus);
        endPlusButton = (ImageView) findViewById(R.id.audio_editor_end_plus);
        endMinusButton = (ImageView) findViewById(R.id.audio_editor_end_minus);
        zoomInButton = (ImageView) findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.audio_editor_zoom_out);
        startLabel = (TextView) findViewById(R.id.audio_editor_start);
        endLabel = (TextView) findViewById(R.id.audio_editor_end);
        previousButton = (ImageView) findViewById(R.id.audio_editor_previous);
        nextButton = (ImageView) findViewById(R.id.audio_editor_next);
        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);
        previousButton.setOnTouchListener(new FastForwardTouchListener(this));
        nextButton.setOnTouchListener(new FastForwardTouchListener(this));

        // A selector tint lets the zoom buttons show their disabled look when updateZoomButtons
        // turns them off.
        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));

        startTimeInput.setOnInputTimeChangedListener(this);
        endTimeInput.setOnInputTimeChangedListener(this);
        waveView.setOnClipChangedListener(this);

        // The button carries both play and pause icons in one state drawable; onSeekStateChanged
        // sets its selected flag.
        playButton.setImageDrawable(ColorUtils.createStateDrawable(this,
                new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));

        // Everything stays disabled until LoadSoundTask delivers a SoundFile.
        setControlsEnabled(false);

        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if (bundle != null) {
            music = bundle.getParcelable("music");
        }
        // A placeholder song keeps later reads of path and title from needing a null check.
        if (music == null) {
            music = Music.createUnknown();
        }

        executor = Executors.newCachedThreadPool();

        boolean loadSound = false;

        if (music != null) {
            toolbar.setTitle(music.getTitle());
            clipper = new SoundClipper(music.getPath());
            clipper.setOnPlaybackListener(this);
            // Loading goes ahead only if prepare succeeds and a duration is known; a zero duration
            // on the Music is filled from the clipper, and if it is still zero the waveform is not
            // loaded and the error toast below is shown.
            loadSound = clipper.prepare();
            if (loadSound) {
                if (music.getDuration() == 0) {
                    music.setDuration(clipper.getDuration());
                }
                if (music.getDuration() != 0) {
                    LoadSoundTask loadSoundTask = new LoadSoundTask();
                    // Decoding happens off the main thread; its result arrives in
                    // LoadSoundTask.onPostExecute.
                    loadSoundTask.executeOnExecutor(executor, new String[]{music
                            .getPath()});
                } else {
                    loadSound = false;
                }
            }
        }
        if (!loadSound) {
            ToastUtils.show(getApplicationContext(), R.string.audio_editor_error);
        }
        // The interstitial is shown only on a fresh start, not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null) {
            AdHelper.showFeatureInterstitial(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    @Override
    public void onClick(View v) {
        // Label taps set a bound to the current playback position, plus and minus nudge a bound by
        // 10 within its limits, play toggles the preview and the zoom buttons refresh their own
        // enabled state.
        int sec = 0;
        switch (v.getId()) {
            case R.id.audio_editor_start:
                // This works only while playing, since the new start is the playback position; a
                // negative position is ignored without a message. The start must be strictly
                // before the right edge: position 5000 with right 12000 sets left to 5000 and
                // shows a length of 7000.
                if (clipper.isPlaying()) {
                    sec = clipper.getPosition();
                    if (sec >= 0) {
                        if (sec < waveView.getClipRightMilliseconds()) {
                            waveView.setClipLeft(sec, false);
                            // The clipper's end is reset to the wave's right edge along with the
                            // new start.
                            clipper.setStartMillis(sec);
                            clipper.setEndMillis(waveView.getClipRightMilliseconds());
                            startTimeInput.setText(MusicUtils.formatDuration(sec));
                            lengthText.setText(MusicUtils.formatDuration(waveView.getClipDuration()));
                        } else {
                            ToastUtils.show(this, R.string.audio_editor_start_error);
                        }
                    } else {
                        return;
                    }
                } else {
                    ToastUtils.show(this, R.string.audio_editor_no_playing);
                    return;
                }
                break;
            case R.id.audio_editor_end:
                if (clipper.isPlaying()) {
                    sec = clipper.getPosition();
                    if (sec >= 0) {
                        // The new end must be strictly after the left edge; otherwise a toast is
                        // shown and nothing changes.
                        if (sec > waveView.getClipLeftMilliseconds()) {
                            waveView.setClipRight(sec);
                            clipper.setEndMillis(sec);
                            endTimeInput.setText(MusicUtils.formatDuration(sec));
                            lengthText.setText(MusicUtils.formatDuration(waveView.getClipDuration()));
                        } else {
                            ToastUtils.show(this, R.string.audio_editor_end_error);
                        }
                    } else {
                        return;
                    }
                } else {
                    ToastUtils.show(this, R.string.audio_editor_no_playing);
                    return;
                }
                break;
            case R.id.audio_editor_start_plus:
                // The start moves up by 10 but not past the right edge: left 9995, right 10000
                // gives 10000. onClipLeftChanged is then called by hand to update the text field,
                // clipper and length.
                waveView.setClipLeft(Math.min(waveView.getClipRightMilliseconds(), waveView.getClipLeftMilliseconds() + 10),
                        false);
                onClipLeftChanged(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_start_minus:
                // The start moves down by 10 but not below 0.
                waveView.setClipLeft(Math.max(0, waveView.getClipLeftMilliseconds() - 10), false);
                onClipLeftChanged(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_end_plus:
                // The end moves up by 10 but not past the song's duration.
                waveView.setClipRight(Math.min(waveView.getDuration(), waveView.getClipRightMilliseconds() + 10));
                onClipRightChanged(waveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_end_minus:
                // The end moves down by 10 but not below the start.
                waveView.setClipRight(Math.max(waveView.getClipLeftMilliseconds(), waveView.getClipRightMilliseconds() - 10));
                onClipRightChanged(waveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_play:
                clipper.togglePlay();
                break;
            case R.id.audio_editor_zoom_in:
                waveView.zoomIn();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_out:
                waveView.zoomOut();
                updateZoomButtons();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the wave's zoom limits; called after each zoom step and once the sound has loaded.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * An empty or inverted frame range, or a duration of 39 or less, gets the error dialog.
     * Otherwise a clip shorter than the preferred warning duration gets the warning first while
     * warnings are enabled: a limit of 5000 and a clip of 3000 show it, a clip of 6000 goes
     * straight to the name dialog.
     */
    private void saveClip(SaveClipTask clipTask) {
        if (clipTask.startFrame >= clipTask.endFrame || clipTask.duration <= 39) {
            showErrorDialog();
            return;
        }
        boolean warningEnabled = MusicPreferences.getInstance().isClipWarningEnabled();
        boolean showWarning = clipTask.duration < MusicPreferences.getInstance().getClipWarningDuration() && warningEnabled;
        if (showWarning) {
            showOverwriteWarning(clipTask, true);
        } else {
            showNameDialog(clipTask);
        }
    }

    /**
     * Both buttons lead on to the name dialog; the positive one also turns the warning preference
     * off when resetWarning is true, which is what saveClip passes. Each listener opens the name
     * dialog before dismissing this one.
     */
    private void showOverwriteWarning(SaveClipTask clipTask, boolean resetWarning) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (resetWarning) {
                    MusicPreferences.getInstance().setClipWarningEnabled(false);
                }
                showNameDialog(clipTask);
                DialogHelper.dismiss(ActivityAudioEditor.this, builder);
            }
        };
        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                showNameDialog(clipTask);
                DialogHelper.dismiss(ActivityAudioEditor.this, builder);
            }
        };
        builder.title = getString(R.string.audio_editor_warning_title);// title
        builder.message = getString(R.string.audio_editor_warning);
        builder.positiveText = getString(R.string.audio_editor_warning_reset);
        builder.positiveListener = listener;
        builder.negativeText = getString(R.string.audio_editor_warning_cancel);
        builder.negativeListener = listener2;
        DialogUtils.show(this, builder);
    }

    private void showNameDialog(SaveClipTask task) {
        // The proposed name is a unique base name under StoragePaths.musicPath built from the song
        // title and the source extension, selected in full and capped at 120 characters; the same
        // extension is appended to the name the user confirms.
        final EditText input = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(input, TaggedViewThemeApplier.INSTANCE, "TAG_DIALOG_EDIT_TEXT");

        final String extension = FileUtils.getExtension(music.getPath(), true);
        input.setText(FileUtils.getBaseName(FileUtils.getUniquePath(StoragePaths.musicPath + music.getTitle() + extension,
                getString(R.string.audio_editor_extension))));
        Selection.selectAll(input.getText());
        EditTextUtils.setMaxLength(input, 120);
        KeyboardUtils.showSoftInput(input, this);

        final DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank name or an existing file shows a toast and returns before the dismiss
                // call, so the dialog stays open for another try. Otherwise the full path goes to
                // the task as params[0].
                String name = EditTextUtils.getText(input, false);
                if (MusicUtils.isBlank(name)) {
                    ToastUtils.show(getApplicationContext(), R.string.video_input_error);
                    return;
                }
                String newName = StoragePaths.musicPath + name + extension;
                if (FileUtils.exists(newName)) {
                    ToastUtils.show(getApplicationContext(), R.string.name_exist);
                    return;
                }
                task.executeOnExecutor(executor, newName);
                DialogHelper.dismiss(ActivityAudioEditor.this, builder);
            }
        };
        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogHelper.dismiss(ActivityAudioEditor.this, builder);
            }
        };

        builder.title = getString(R.string.save); // title
        builder.contentView = input;
        builder.softInputMode = 37;
        builder.positiveText = getString(R.string.save).toUpperCase();// save
        builder.positiveListener = listener;
        builder.negativeText = getString(R.string.cancel).toUpperCase();// cancel
        builder.negativeListener = listener2;
        // The keyboard opened by showSoftInput above is hidden however the dialog closes.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(input, ActivityAudioEditor.this);
            }
        };
        DialogUtils.show(this, builder);
    }

    /**
     * Only an OK button with no listener, so nothing follows the error.
     */
    private void showErrorDialog() {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(this);
        builder.title = getString(R.string.error); // title
        builder.message = getString(R.string.song_clip_error);
        builder.positiveText = getString(R.string.ok);// ok
        DialogUtils.show(this, builder);
    }

    /**
     * Preview playback stops when the activity leaves the foreground; onStop repeats the same
     * check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (clipper.isPlaying()) {
            clipper.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (clipper.isPlaying()) {
            clipper.stop();
        }
    }

    /**
     * Releases the clipper's player before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (clipper != null) {
            clipper.release();
        }
        super.onDestroy();
    }

    /**
     * When the user moves the playhead, the clipper's playable window becomes the region that
     * holds it. With a clip of 2000 to 8000, position 1000 gives 0 to 2000, position 5000 gives
     * 2000 to 8000 and position 9000 gives 8000 to Integer.MAX_VALUE; the seek follows.
     */
    @Override
    public void onPositionChanged(int position) {
        int start = waveView.getClipLeftMilliseconds();
        int end = waveView.getClipRightMilliseconds();
        if (position < start) {
            clipper.setStartMillis(0);
            clipper.setEndMillis(start);
        } else if (position < end) {
            clipper.setStartMillis(start);
            clipper.setEndMillis(end);
        } else {
            clipper.setStartMillis(end);
            clipper.setEndMillis(Integer.MAX_VALUE);
        }
        clipper.setPosition(position);
    }

    /**
     * When the flag turns false the window is put back to the clip bounds, undoing any wider
     * window set by onPositionChanged; when it turns true the shared player is paused if it is
     * playing. The play button's selected state and the wave both follow the flag.
     */
    @Override
    public void onSeekStateChanged(boolean isSeek) {
        if (!isSeek) {
            int start = waveView.getClipLeftMilliseconds();
            int end = waveView.getClipRightMilliseconds();
            clipper.setStartMillis(start);
            clipper.setEndMillis(end);
        } else if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        playButton.setSelected(isSeek);
        waveView.setSeek(isSeek);
    }

    /**
     * Scrubbing on the wave stops the preview.
     */
    @Override
    public void onScrubStateChanged(boolean show) {
        if (show) {
            clipper.stop();
        }
    }

    /**
     * Negative values are clamped to 0 before the field and clipper are updated. The shown length
     * is never below the wave's minimum range: with a minimum of 1000, left 3900 and right 4000
     * the text shows 1000, not 100.
     */
    @Override
    public void onClipLeftChanged(int left) {
        left = left < 0 ? 0 : left;
        startTimeInput.setText(MusicUtils.formatDuration(left));
        clipper.setStartMillis(left);

        int length = waveView.getClipRightMilliseconds() - left;
        lengthText.setText(MusicUtils.formatDuration((int) Math.max(waveView.getMinRangeTime(), length)));
    }

    /**
     * Mirrors onClipLeftChanged for the end: clamped to 0, written to the end field and clipper,
     * and the length floored at the minimum range.
     */
    @Override
    public void onClipRightChanged(int right) {
        right = right < 0 ? 0 : right;
        endTimeInput.setText(MusicUtils.formatDuration(right));
        clipper.setEndMillis(right);

        int length = right - waveView.getClipLeftMilliseconds();
        lengthText.setText(MusicUtils.formatDuration((int) Math.max(waveView.getMinRangeTime(), length)));
    }

    /**
     * Playback progress from the clipper is drawn on the wave.
     */
    @Override
    public void onProgressChanged(int position) {
        waveView.setProgress(position);
    }

    /**
     * Both buttons act only while playing; not playing shows a toast, and views other than these
     * two return quietly.
     */
    @Override
    public void onFastForward(View v) {
        if (v == previousButton) {
            if (clipper.isPlaying()) {
                clipper.rewind();
                return;
            }
        } else if (v == nextButton) {
            if (clipper.isPlaying()) {
                clipper.fastForward();
                return;
            }
        } else {
            return;
        }
        ToastUtils.show(this, R.string.audio_editor_no_playing);
    }

    /**
     * A typed start above the right edge is capped at it, and a typed end that is empty or below
     * the left edge snaps to the left edge; either correction is written back into the field. For
     * example left 3000 with an end of 2000 typed sets the end to 3000.
     */
    @Override
    public void onInputTimeChanged(TimeEditText view, String time, int milliseconds) {
        if (startTimeInput == view) {
            if (milliseconds > waveView.getClipRightMilliseconds()) {
                milliseconds = waveView.getClipRightMilliseconds();
                view.setText(MusicUtils.formatDuration(milliseconds));
            }
            waveView.setClipLeft(milliseconds, false);
            clipper.setStartMillis(milliseconds);
        } else if (endTimeInput == view) {
            if (TextUtils.isEmpty(time) || milliseconds < waveView.getClipLeftMilliseconds()) {
                milliseconds = waveView.getClipLeftMilliseconds();
                view.setText(MusicUtils.formatDuration(milliseconds));
            }
            waveView.setClipRight(milliseconds);
            clipper.setEndMillis(milliseconds);
        }
        int length = waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds();
        lengthText.setText(MusicUtils.formatDuration((int) Math.max(waveView.getMinRangeTime(), length)));
    }

    /**
     * Handles only views tagged "soundWaveView" and "inputText" with fixed colours whatever the
     * theme; false leaves other tags to the caller.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("soundWaveView".equals(tag)) {
            view.setBackgroundColor(0x99000000);
            SoundWaveView waveView = (SoundWaveView) view;
            waveView.setBaseLineColor(Color.WHITE);
            waveView.setOverlayColor(0x80000000);
            waveView.setOverlaySelectColor(0);
        } else if ("inputText".equals(tag)) {
            TextView textView = (TextView) view;
            textView.setTextColor(Color.WHITE);
            view.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 1));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Toggles every editing control together; the zoom buttons are left out because
     * updateZoomButtons drives them from the wave's zoom limits.
     */
    private void setControlsEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeInput.setEnabled(enabled);
        endTimeInput.setEnabled(enabled);
    }

    /**
     * One save job carrying the frame range and clip duration copied at save time and the
     * SoundFile to cut from; as an AsyncTask it can be executed only once.
     */
    private class SaveClipTask extends AsyncTask<String, Void, Boolean> {
        int startFrame;
        int endFrame;
        int duration;
        SoundFile soundFile;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        // Builds the entry for the clipped file from the source song's tags.
        private Music createMusic(File file, Music source) {
            Music newMusic = new Music();
            newMusic.setTitle(FileUtils.getBaseName(file.getAbsolutePath()));
            newMusic.setAlbum(source.getAlbum());
            newMusic.setArtist(source.getArtist());
            newMusic.setYear(source.getYear());
            newMusic.setGenre(source.getGenre());
            newMusic.setAlbumId(source.getAlbumId());
            newMusic.setDuration(duration);
            newMusic.setSize(file.length());
            newMusic.setDateModified(file.lastModified());
            newMusic.setPath(file.getAbsolutePath());
            return newMusic;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        /**
         * Controls are locked while the file is written.
         */
        @Override
        protected void onPreExecute() {
            setControlsEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The frame count is kept at 1 or more even if the range collapsed.
            int frameNum = endFrame - startFrame;
            frameNum = frameNum > 0 ? frameNum : 1;

            boolean copied = false;

            File dest = new File(params[0]);
            try {
                Music newMusic = createMusic(dest, music);

                AudioWriter writer;
                // On API 30 and later the clip is written through MediaStore with the source file
                // type; earlier versions use the file-path writer.
                if (Build.VERSION.SDK_INT >= 30) {
                    writer = new MediaStoreWriter(newMusic, soundFile.getFileType());
                } else {
                    writer = new FileWriter(newMusic);
                }

                // Success needs both the write and a database insert that does not return -1; on
                // any other outcome, including an exception, the destination file is deleted.
                if (soundFile.writeClip(writer, startFrame, frameNum)) {
                    copied = DatabaseManager.getInstance().insertMusic(newMusic) != -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!copied) {
                FileUtils.delete(dest);
            }
            return copied;
        }

        /**
         * Controls come back whatever the result; on success the player is told the playlist
         * changed and the activity closes.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (waveView != null) {
                setControlsEnabled(true);
            }
            ToastUtils.show(getApplicationContext(), result ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (result) {
                AudioController.getInstance().notifyPlaylistChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }
    }

    /**
     * Decodes the song into a SoundFile in the background. A null result shows the error toast and
     * leaves the controls disabled; otherwise the wave takes the file and both time fields are
     * limited to its duration.
     */
    private class LoadSoundTask extends AsyncTask<String, Void, SoundFile> {

        @Override
        protected SoundFile doInBackground(String... params) {
            return SoundFile.load(params[0]);
        }

        @Override
        protected void onPostExecute(SoundFile soundFile) {
            // Skips the update if the wave view is gone by the time the load finishes.
            if (waveView == null) {
                return;
            }
            if (soundFile != null) {
                waveView.setSoundFile(soundFile);
                updateZoomButtons();
                setControlsEnabled(true);
                startTimeInput.setMaxTime(waveView.getDuration());
                endTimeInput.setMaxTime(waveView.getDuration());
            } else {
                ToastUtils.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }
}
