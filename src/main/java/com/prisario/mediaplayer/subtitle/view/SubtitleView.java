package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.SubtitleLine;

import java.util.ArrayList;
import java.util.List;

import app.video.util.VideoPrefs;

/**
 * Shows the subtitle cue of the playing position of a video. The item's subtitle offset (kept in
 * its width field, in ms) shifts the cues: a positive offset shows them later.
 */
public class SubtitleView extends AppCompatTextView {

    private final List<SubtitleLine> lines = new ArrayList<>();
    private MediaItem mediaItem;
    private boolean playing;
    private long currentTime;
    private Boolean bold;

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cues of the item's subtitle (SubtitleLine elements; others are skipped); null clears
     * them.
     */
    public void setSubtitle(MediaItem item, List<?> subtitles) {
        mediaItem = item;
        lines.clear();
        if (subtitles != null) {
            for (Object line : subtitles) {
                if (line instanceof SubtitleLine) {
                    lines.add((SubtitleLine) line);
                }
            }
        }
        updateText();
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public boolean hasSubtitle() {
        return !lines.isEmpty();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The player's position in ms; shows the cue that falls on it.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        updateText();
    }

    private void updateText() {
        long offset = mediaItem == null ? 0 : mediaItem.getLrcOffset();
        long time = currentTime - offset;
        String text = "";
        for (SubtitleLine line : lines) {
            if (line.isShownAt(time)) {
                text = text.isEmpty() ? line.getText() : text + "\n" + line.getText();
            } else if (line.getStart() > time) {
                break;
            }
        }
        boolean wantBold = VideoPrefs.getInstance().isSubtitleBold();
        if (bold == null || bold != wantBold) {
            bold = wantBold;
            setTypeface(null, wantBold ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (!text.contentEquals(getText())) {
            setText(text);
        }
    }
}
