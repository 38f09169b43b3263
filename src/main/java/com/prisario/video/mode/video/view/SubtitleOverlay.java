/*
 * Edits how subtitles show for the current video: color, bold, size step and timing offset, with
 * entry points to download a subtitle or pick a local one. Style changes are saved to VideoPrefs
 * and then announced with SubtitleSettingEvent. Offset changes reach applySubtitleOffset from the
 * plus and minus buttons and from the text watcher, which reads the field as seconds with one
 * decimal. mediaItem is the shared state: onMusicChanged replaces it and refreshes the offset
 * field and subtitle name, and event subscriptions exist only between onResume and onPause.
 * createView reads mediaItem before anything sets it there, so an item must already be present
 * when it runs.
 */
package com.prisario.video.mode.video.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.view.ColorSelectView;
import com.prisario.mediaplayer.view.StepSeekBar;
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
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import video.dialog.SubtitleDownloadDialog;
import app.database.MediaDao;
import app.core.video.event.item.VideoChangedEvent;
import app.core.video.subtitle.event.SubtitleLoadEvent;
import app.core.video.subtitle.event.SubtitleOffsetEvent;
import app.core.video.subtitle.event.SubtitleSettingEvent;
import app.video.util.VideoPrefs;
import com.squareup.otto.Subscribe;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import com.lb.library.ObjectUtils;

public class SubtitleOverlay extends VideoTipView implements View.OnClickListener, ColorSelectView.OnColorChangedListener,
        SelectBox.OnSelectChangedListener, StepSeekBar.OnStepChangedListener, TextWatcher {
    private View container;
    private ColorSelectView colorSelect;
    private StepSeekBar sizeSeekBar;
    private TextView titleText;
    private EditText offsetEdit;
    private SelectBox selectBox;
    /**
     * Item whose offset and subtitle path are shown and edited; it is replaced on each
     * VideoChangedEvent.
     */
    private MediaItem mediaItem;

    public SubtitleOverlay(VideoPlayActivity videoActivity) {
        super(videoActivity);
    }

    private int getSizeIndex() {
        // With no saved style the size is 18. Sizes 14, 16 and 18 map to steps 0 to 2 and any
        // other size to step 3, so a stored 20 shows as step 3, which onStepChanged would save as
        // 22.
        int size = VideoPrefs.getInstance().hasSubtitleStyle() ? VideoPrefs.getInstance().getSubtitleSize() : 18;
        if (size == 14) {
            return 0;
        } else if (size == 16) {
            return 1;
        } else if (size == 18) {
            return 2;
        }
        return 3;
    }

    private Drawable createProgressDrawable() {
        return DrawableUtils.createProgressDrawable(0xffffffff, ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 8);
    }

    private Drawable createTintedDrawable(int drawableId) {
        int primaryColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        // The drawable is wrapped with DrawableCompat so that the ColorUtils state list built from
        // white and the theme color tints the returned drawable.
        Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(drawableId));
        DrawableCompat.setTintList(drawable, ColorUtils.createColorStateList(Color.WHITE, primaryColor));
        return drawable;
    }

    private void refreshSubtitleName() {
        // onMusicChanged can call this before createView has found the views. Checking titleText
        // covers container and selectBox too, since all three are assigned in the same pass.
        if (titleText == null) {
            return;
        }
        int visibility = View.GONE;
        // Only the file name is shown. Without a path the none text appears, and the style
        // container and bold box are hidden.
        if (mediaItem.getLrcPath() != null) {
            File filePath = new File(mediaItem.getLrcPath());
            titleText.setText(filePath.getName());
            visibility = View.VISIBLE;
        } else {
            titleText.setText(R.string.video_subtitle_none);
        }
        container.setVisibility(visibility);
        selectBox.setVisibility(visibility);
    }

    /**
     * The early return keeps setText echoes from onClick, hide and an item change from posting a
     * second event. The in-memory value and event take effect at once; the database write of the
     * changed item is scheduled 3000 ms later under an "updateSubtitleOffset" tag for that item and
     * then passed to TaskExecutor.
     */
    private void applySubtitleOffset(int width) {
        if (mediaItem.getLrcOffset() == width) {
            return;
        }
        // Captured in a final local so the delayed write still targets this item if mediaItem is
        // replaced before the 3000 ms pass.
        final MediaItem changedItem = mediaItem;
        changedItem.setLrcOffset(width);
        EventBus.getDefault().post(SubtitleOffsetEvent.create());
        TaskHandler.replaceDelayed("updateSubtitleOffset" + changedItem.getStatus(), new Runnable() {
            @Override
            public void run() {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the offset when it runs rather than when it was scheduled, so the
                        // latest value is stored.
                        MediaDao.updateLrcOffset(changedItem.getStatus(), changedItem.getLrcOffset(), changedItem.getLrcPosition());
                    }
                });
            }
        }, 3000);
    }

    private void equalizeTextWidths(View rootView) {
        int[] ids = new int[]{R.id.subtitle_text_1, R.id.subtitle_text_2, R.id.subtitle_text_3, R.id.subtitle_text_4};
        TextView[] textViews = new TextView[ids.length];
        int maxWidth = 0;
        for (int i = 0; i < ids.length; i++) {
            textViews[i] = rootView.findViewById(ids[i]);
            // measureText gives each label's text width in pixels using its own paint. All four
            // labels then take the widest as their minimum, so widths 40, 62, 55 and 48 give 62
            // for each.
            maxWidth = (int) Math.max(maxWidth, textViews[i].getPaint().measureText(textViews[i].getText().toString()));
        }
        for (int i = 0; i < ids.length; i++) {
            textViews[i].setMinWidth(maxWidth);
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean select) {
        // The value is saved before the event is posted, so a listener that reads VideoPrefs on
        // the event sees the new value.
        VideoPrefs.getInstance().setSubtitleBold(select);
        EventBus.getDefault().post(SubtitleSettingEvent.create());
    }

    @Override
    public void onColorChanged(int color) {
        VideoPrefs.getInstance().setSubtitleColor(color);
        EventBus.getDefault().post(SubtitleSettingEvent.create());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected View createView() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.video_overlay_subtitle_setting, null);
        container = contentView.findViewById(R.id.subtitle_setting_container);
        colorSelect = contentView.findViewById(R.id.subtitle_color_select);
        sizeSeekBar = contentView.findViewById(R.id.subtitle_size_select);
        offsetEdit = contentView.findViewById(R.id.subtitle_offset_time);
        // Set before the watcher is added so this first text does not pass through onTextChanged.
        // Offsets are kept in ms and shown in seconds, so 1500 shows as 1.5.
        offsetEdit.setText(String.valueOf(mediaItem.getLrcOffset() / 1000f));
        offsetEdit.addTextChangedListener(this);
        titleText = contentView.findViewById(R.id.subtitle_title);
        selectBox = contentView.findViewById(R.id.subtitle_select_box);

        // Must come after titleText, container and selectBox are found, because
        // refreshSubtitleName uses them; offsetEdit, now watched, echoes the same offset.
        onMusicChanged(VideoChangedEvent.create(AudioController.getInstance().getCurrentMediaItem()));

        // color
        int color = VideoPrefs.getInstance().hasSubtitleStyle() ? VideoPrefs.getInstance().getSubtitleColor() : Color.WHITE;
        colorSelect.setColor(color);
        colorSelect.setOnColorChangedListener(this);

        // bold
        selectBox.setSelected(VideoPrefs.getInstance().isSubtitleBold());
        selectBox.setOnSelectChangedListener(this);

        // size
        sizeSeekBar.setProgress(getSizeIndex());
        sizeSeekBar.setOnStepChangedListener(this);

        // equalize text widths
        equalizeTextWidths(contentView);

        contentView.findViewById(R.id.subtitle_download).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_local).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_offset_minus).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_offset_plus).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_outside).setOnClickListener(this);
        contentView.findViewById(R.id.subtitle_container).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(contentView, this);
        return contentView;
    }

    @Override
    public void hide() {
        super.hide();
        // An empty field or a lone minus sign is rewritten as 0, matching the 0 offset
        // onTextChanged already applied for those texts.
        String value = offsetEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value) || (value.startsWith("-") && value.length() == 1)) {
            offsetEdit.setText("0");
        }
    }

    @Override
    public void onResume() {
        // Reloads from the controller's current item before subscribing, since item changes during
        // the pause were not received.
        onMusicChanged(VideoChangedEvent.create(AudioController.getInstance().getCurrentMediaItem()));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStepTouch(StepSeekBar stepSeekBar, boolean touch) {

    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        int currentWidth;
        switch (view.getId()) {
            case R.id.subtitle_download:
                // isPlaying is read before pausePlayback. The overlay then hides, and the download
                // dialog opens for the current item.
                activity.setPlayingBeforeDialog(AudioController.getInstance().isPlaying());
                AudioController.getInstance().pausePlayback();
                hide();
                SubtitleDownloadDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.subtitle_local:
                VideoActivityLyricList.launch(activity, mediaItem, false);
                break;
            case R.id.subtitle_offset_minus:
                // Steps back 100 ms and refuses to go below -9999000 ms (-9999 s). For example, an
                // offset of 0 becomes -100 and the field shows -0.1.
                currentWidth = mediaItem.getLrcOffset();
                int widthMinus = currentWidth - 100;
                if (widthMinus < -9999000) {
                    return;
                }
                currentWidth = widthMinus;
                applySubtitleOffset(widthMinus);
                offsetEdit.setText(String.valueOf(currentWidth / 1000f));
                offsetEdit.setSelection(offsetEdit.length());
                break;
            case R.id.subtitle_offset_plus:
                // Mirrors the minus case in the other direction, with a cap at 9999000 ms.
                currentWidth = mediaItem.getLrcOffset();
                int widthPlus = currentWidth + 100;
                if (widthPlus > 9999000) {
                    return;
                }
                currentWidth = widthPlus;
                applySubtitleOffset(widthPlus);
                offsetEdit.setText(String.valueOf(currentWidth / 1000f));
                offsetEdit.setSelection(offsetEdit.length());
                break;
            case R.id.subtitle_outside:
            case R.id.subtitle_container:
                hide();
                break;
        }
    }

    @Subscribe
    public void onLyricFinished(VideoActivityLyricBrowser.BrowserExitEvent exitEvent) {
        // Closes the overlay when the lyric browser posts its exit event.
        hide();
    }

    @Subscribe
    public void onMusicChanged(VideoChangedEvent musicChangedEvent) {
        mediaItem = musicChangedEvent.getMediaItem();
        // offsetEdit is null until createView runs, so a call from onResume before that only swaps
        // the item.
        if (offsetEdit != null) {
            offsetEdit.setText(String.valueOf(mediaItem.getLrcOffset() / 1000f));
        }
        refreshSubtitleName();
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent loadResult) {
        // Only a result for the item on screen with a non-null subtitle updates the stored path
        // and the visible name.
        if (ObjectUtils.equals(mediaItem, loadResult.getMediaItem()) && loadResult.getSubtitle() != null) {
            mediaItem.setLrcPath(loadResult.getSubtitle().getPath());
            refreshSubtitleName();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String currentWidth = s.toString().trim();

        // Empty text and a lone minus both count as a 0 offset while the user is still typing.
        if (TextUtils.isEmpty(currentWidth)) {
            applySubtitleOffset(0);
            return;
        }

        if (currentWidth.startsWith("-") && currentWidth.length() == 1) {
            applySubtitleOffset(0);
            return;
        }

        boolean needsUpdate = false;
        // Text that needs repair is rewritten instead of applied. setText fires this watcher again
        // with the repaired text, which then reaches applySubtitleOffset. For example, ".25"
        // becomes "0.25", then "0.2", and the second pass applies 200 ms.
        if (currentWidth.startsWith(".")) {
            currentWidth = "0" + currentWidth;
            needsUpdate = true;
        }

        String[] parts = currentWidth.split("\\.");
        // Keeps one decimal digit, so "1.57" becomes "1.5", which is 1500 ms.
        if (parts.length > 1 && parts[1].length() > 1) {
            parts[1] = parts[1].substring(0, 1);
            currentWidth = parts[0] + "." + parts[1];
            needsUpdate = true;
        }

        int timeMs = (int) (ValueUtils.parseFloat(currentWidth, -1) * 1000);
        // Values beyond ±9999 s are replaced with the limit text. For example, 12000 becomes
        // "9999.0" and is applied on the next pass as 9999000 ms.
        if (timeMs > 9999000) {
            currentWidth = "9999.0";
            needsUpdate = true;
        } else if (timeMs < -9999000) {
            currentWidth = "-9999.0";
            needsUpdate = true;
        }

        if (needsUpdate) {
            offsetEdit.setText(currentWidth);
            offsetEdit.setSelection(currentWidth.length());
        } else {
            applySubtitleOffset(timeMs);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object viewTag, View view) {
        // Styles the size step bar and tints the bold box from the theme. It returns false in
        // every case, even after styling.
        if ("stepSeekBar".equals(viewTag)) {
            StepSeekBar stepSeekBar = (StepSeekBar) view;
            stepSeekBar.setProgressDrawable(createProgressDrawable());
            stepSeekBar.setBackgroundThumbDrawable(createTintedDrawable(R.drawable.video_step_seek_bar_bg));
            stepSeekBar.setStepThumbDrawable(createTintedDrawable(R.drawable.video_play_seekbar_thumb));
        } else if ("subtitleSelectBox".equals(viewTag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtils.createColorStateList(Color.WHITE, theme.getThemeColor(), theme.getSecondaryTextColor()));
        }
        return false;
    }

    @Override
    public void onStepChanged(StepSeekBar stepSeekBar, int step) {
        int size;
        // Reverse of getSizeIndex; any step above 2 saves size 22.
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
        EventBus.getDefault().post(SubtitleSettingEvent.create());
    }
}
