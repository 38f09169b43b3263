/*
 * Subtitle settings panel for one video item, covering visibility, colour, size and timing offset,
 * plus entries for downloading or picking a subtitle. Visibility, colour and size go to
 * VideoPrefs, and each change posts a SubtitleSettingEvent. The offset lives on the MediaItem,
 * posts a SubtitleOffsetEvent and is saved to MediaDao after a delay. The dialog registers on the
 * EventBus in createContentView and unregisters in onDestroyView. In between it follows the
 * selected item, loaded subtitles and the lyric browser's exit.
 */
package video.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.view.ColorSelectView;
import com.prisario.mediaplayer.view.StepSeekBar;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.view.SelectBox;
import com.prisario.video.activity.VideoActivityLyricBrowser;
import com.prisario.video.activity.VideoActivityLyricList;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.ColorUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ValueUtils;
import com.lb.library.handler.TaskExecutor;
import com.lb.library.handler.TaskHandler;

import bus.EventBus;
import com.squareup.otto.Subscribe;
import app.database.MediaDao;
import media.player.event.SelectMediaChangedEvent;
import app.video.util.VideoPrefs;
import app.core.video.subtitle.event.SubtitleLoadEvent;
import app.core.video.subtitle.event.SubtitleOffsetEvent;
import app.core.video.subtitle.event.SubtitleSettingEvent;
import app.core.video.subtitle.loader.SubtitleLoader;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import com.lb.library.ObjectUtils;

/**
 * 字幕样式设置
 */
public class SubtitleSettingDialog extends BaseDialogFragment implements View.OnClickListener, TextWatcher, ThemeListener, ColorSelectView.OnColorChangedListener, SelectBox.OnSelectChangedListener, StepSeekBar.OnStepChangedListener {

    /**
     * Replaced whenever a SelectMediaChangedEvent arrives, so later actions work on the newly
     * selected item.
     */
    private MediaItem mediaItem;

    private ColorSelectView colorSelectView;
    private StepSeekBar sizeSeekBar;
    private EditText offsetEdit;
    private TextView titleView;
    private SelectBox subtitleSelectBox;
    private View settingContainer;

    public static SubtitleSettingDialog newInstance(MediaItem mediaItem) {
        SubtitleSettingDialog subtitleSettingDialog = new SubtitleSettingDialog();
        Bundle args = new Bundle();
        args.putParcelable("video", mediaItem);
        subtitleSettingDialog.setArguments(args);
        return subtitleSettingDialog;
    }

    /**
     * Maps the stored subtitle size to a seek bar step: 14→0, 16→1, 18→2. Any other value gives 3.
     * Until a size is picked, 18 (step 2) is used. onStepChanged holds the reverse mapping,
     * so the two must change together.
     */
    private int getSizeIndex() {
        int side = VideoPrefs.getInstance().getSubtitleSize();
        if (side == 14) {
            return 0;
        }
        if (side == 16) {
            return 1;
        }
        if (side == 18) {
            return 2;
        }
        return 3;
    }

    /**
     * Builds a white track with a theme-coloured progress drawable for the size seek bar.
     */
    private Drawable createProgressBackground() {
        return DrawableUtils.createProgressDrawable(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 8);
    }

    /**
     * Wraps the drawable before tinting so a tint list built from white and the theme colour
     * applies through DrawableCompat.
     */
    private Drawable tintDrawable(int res) {
        int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        Drawable dr = activity.getResources().getDrawable(res);
        dr = DrawableCompat.wrap(dr);
        DrawableCompat.setTintList(dr, ColorUtils.createColorStateList(Color.WHITE, color));
        return dr;
    }

    private void updateSubtitleName() {
        // Guard for calls made before createContentView has found the views.
        if (titleView == null) {
            return;
        }
        // Without a subtitle path the title shows the "none" text, and both the setting rows and
        // the visibility box are hidden.
        if (mediaItem.getLrcPath() == null) {
            titleView.setText(R.string.video_subtitle_none);
            settingContainer.setVisibility(View.GONE);
            subtitleSelectBox.setVisibility(View.GONE);
        } else {
            File subtitleFile = new File(mediaItem.getLrcPath());
            titleView.setText(subtitleFile.getName());
            settingContainer.setVisibility(View.VISIBLE);
            subtitleSelectBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the offset is unchanged, so re-parsing the text it just wrote posts no
     * second event. The new offset applies at once through the event. The database write is
     * re-posted under one key for the item 3000 ms later.
     */
    private void setSubtitleOffset(int pos) {
        if (mediaItem.getLrcOffset() != pos) {
            mediaItem.setLrcOffset(pos);
            EventBus.getInstance().post(SubtitleOffsetEvent.create());
            // Replacing under the same key means a burst of quick changes ends in one write, 3000
            // ms after the last one. The runnable reads the item's fields when it runs, so the
            // latest offset is the one saved.
            TaskHandler.replaceDelayed("updateSubtitleOffset" + mediaItem.getStatus(), new Runnable() {
                @Override
                public void run() {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The item's stored position is written along with the offset.
                            MediaDao.updateLrcOffset(mediaItem.getStatus(), mediaItem.getLrcOffset(), mediaItem.getLrcPosition());
                        }
                    });
                }
            }, 3000);
        }
    }

    /**
     * Gives all four labels the width of the widest measured text so the rows line up. If one
     * label measures 60 px and another 80 px, all of them get a minimum width of 80.
     */
    private void equalizeTextWidths(View view) {
        int[] ids = {R.id.subtitle_text_1, R.id.subtitle_text_2, R.id.subtitle_text_3, R.id.subtitle_text_4};
        TextView[] textViews = new TextView[ids.length];
        int width = 0;
        for (int i = 0; i < ids.length; i++) {
            textViews[i] = view.findViewById(ids[i]);
            width = (int) Math.max(width, textViews[i].getPaint().measureText(textViews[i].getText().toString()));
        }
        for (TextView textView : textViews) {
            textView.setMinWidth(width);
        }
    }

    @Override
    public void onSelectChanged(SelectBox view, boolean userTouch, boolean select) {
        // Touch and programmatic changes are handled alike; both write the preference and post the
        // event.
        VideoPrefs.getInstance().setSubtitleVisible(select);
        EventBus.getInstance().post(SubtitleSettingEvent.create());
    }

    @Override
    public void onColorChanged(int color) {
        VideoPrefs.getInstance().setSubtitleColor(color);
        EventBus.getInstance().post(SubtitleSettingEvent.create());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The argument item is only the starting point, since onSelectMediaChanged may swap it
            // later.
            mediaItem = getArguments().getParcelable("video");
        }
        View view = activity.getLayoutInflater().inflate(R.layout.video_dialog_layout_video_subtitle_setting, null);
        settingContainer = view.findViewById(R.id.subtitle_setting_container);
        colorSelectView = view.findViewById(R.id.subtitle_color_select);
        sizeSeekBar = view.findViewById(R.id.subtitle_size_select);
        offsetEdit = view.findViewById(R.id.subtitle_offset_time);
        // The offset is shown in seconds, so 1500 ms appears as "1.5". The text is set before the
        // watcher is added, so this first value does not reach onTextChanged.
        offsetEdit.setText(String.valueOf(mediaItem.getLrcOffset() / 1000f));
        offsetEdit.addTextChangedListener(this);
        titleView = view.findViewById(R.id.subtitle_title);
        subtitleSelectBox = view.findViewById(R.id.subtitle_select_box);
        // Called directly to fill the title and visibility before registering, so the current item
        // shows without waiting for an event.
        onSelectMediaChanged(SelectMediaChangedEvent.create(mediaItem));
        EventBus.getInstance().register(this);

        // Each control gets its stored value before its listener is attached, so these initial
        // settings neither write back nor post events.
        colorSelectView.setColor(VideoPrefs.getInstance().getSubtitleColor());
        colorSelectView.setOnColorChangedListener(this);
        subtitleSelectBox.setSelected(VideoPrefs.getInstance().isSubtitleVisible());
        subtitleSelectBox.setOnSelectChangedListener(this);
        sizeSeekBar.setProgress(getSizeIndex());
        sizeSeekBar.setOnStepChangedListener(this);

        equalizeTextWidths(view);

        view.findViewById(R.id.subtitle_download).setOnClickListener(this);
        view.findViewById(R.id.subtitle_local).setOnClickListener(this);
        view.findViewById(R.id.subtitle_offset_minus).setOnClickListener(this);
        view.findViewById(R.id.subtitle_offset_plus).setOnClickListener(this);
        view.findViewById(R.id.subtitle_container).setOnClickListener(this);

        // Starts loading a subtitle for the item. A non-null result for the same item later sets
        // its path through onSubtitleLoadResult.
        SubtitleLoader.load(mediaItem);
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onStepTouch(StepSeekBar view, boolean touch) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the container closes the panel.
            case R.id.subtitle_container:
                dismiss();
                break;
            case R.id.subtitle_download:
                dismiss();
                // Records whether playback was running before it is paused, so the player activity
                // keeps that state while the download dialog is open.
                if (activity instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) activity).setPlayingBeforeDialog(AudioController.getInstance().isPlaying());
                }
                AudioController.getInstance().pausePlayback();
                // The download dialog goes on the activity's fragment manager because this panel
                // has already been dismissed.
                SubtitleDownloadDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.subtitle_local:
                dismiss();
                VideoActivityLyricList.launch(activity, mediaItem, true);
                break;
            case R.id.subtitle_offset_plus:
                // Steps are 100 ms. For example, 1400 becomes 1500, and the text "1.5" then parses
                // back to 1500, which setSubtitleOffset ignores as unchanged.
                int value = mediaItem.getLrcOffset() + 100;
                setSubtitleOffset(value);
                offsetEdit.setText(String.valueOf(value / 1000f));
                break;
            case R.id.subtitle_offset_minus:
                // Below zero the text turns negative: 0 gives -100 and "-0.1". onTextChanged skips
                // negative values, so the offset set just before it stays in place.
                value = mediaItem.getLrcOffset() - 100;
                setSubtitleOffset(value);
                offsetEdit.setText(String.valueOf(value / 1000f));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in createContentView, so later events no longer reach the
        // dialog.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onLyricFinished(VideoActivityLyricBrowser.BrowserExitEvent event) {
        // Closes the panel when the lyric browser reports that it has exited.
        dismiss();
    }

    @Subscribe
    public void onSelectMediaChanged(SelectMediaChangedEvent event) {
        mediaItem = event.getMediaItem();
        updateSubtitleName();
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        // Results for any other item are ignored, and a null subtitle leaves the current name in
        // place.
        if (ObjectUtils.equals(mediaItem, event.getMediaItem())) {
            if (event.getSubtitle() != null) {
                mediaItem.setLrcPath(event.getSubtitle().getPath());
                updateSubtitleName();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String time = s.toString().trim();
        if (!TextUtils.isEmpty(time)) {
            boolean hasChanged = false;
            // A leading dot gets a zero in front, so ".5" becomes "0.5".
            if (time.startsWith(".")) {
                hasChanged = true;
                time = "0" + time;
            }

            String[] str = time.split("\\.");
            // Only one decimal digit is kept, so "1.25" becomes "1.2" and offsets move in 100 ms
            // steps.
            if (str.length > 1 && str[1].length() > 1) {
                hasChanged = true;
                str[1] = str[1].substring(0, 1);
                time = str[0] + "." + str[1];
            }

            // Rewritten text goes back into the field, which calls onTextChanged again with the
            // cleaned text, and the offset is set on that second pass. The cursor is moved to the
            // end.
            if (hasChanged) {
                offsetEdit.setText(time);
                offsetEdit.setSelection(time.length());
            } else {
                // Unparseable text falls back to -1, giving -1000, so it is skipped like any other
                // negative value.
                int pos = (int) (ValueUtils.parseFloat(time, -1) * 1000);
                if (pos >= 0) {
                    setSubtitleOffset(pos);
                }
            }
        } else {
            // Clearing the field resets the offset to 0.
            setSubtitleOffset(0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // The size seek bar gets a theme-based track and thumbs, and the select box a tint list
        // from white, the theme colour and the secondary text colour. The base class still runs
        // for both.
        if ("stepSeekBar".equals(tag)) {
            StepSeekBar seekBar = (StepSeekBar) view;
            seekBar.setProgressDrawable(createProgressBackground());
            seekBar.setBackgroundThumbDrawable(tintDrawable(R.drawable.video_step_seek_bar_bg));
            seekBar.setStepThumbDrawable(tintDrawable(R.drawable.video_play_seekbar_thumb));
        } else if ("subtitleSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(Color.WHITE, theme.getThemeColor(), theme.getSecondaryTextColor()));
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onStepChanged(StepSeekBar view, int step) {
        // Inverse of getSizeIndex: steps 0 to 2 give 14, 16 and 18, and every higher step gives
        // 22, which getSizeIndex maps back to 3.
        int size;
        if (step == 0) {
            size = 14;
        } else if (step == 1) {
            size = 16;
        } else if (step == 2) {
            size = 18;
        } else {
            size = 22;
        }
        VideoPrefs.getInstance().setSubtitleSize(size);
        EventBus.getInstance().post(SubtitleSettingEvent.create());
    }
}
