/*
 * Declares what a LyricView hands to an attached implementation: attach and detach notices, touch
 * events and canvas drawing, and setters for current line, drag and scroll offsets, text style,
 * scale, spacing, padding, seeking and reset.
 */
package com.prisario.mediaplayer.lyric.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.prisario.music.model.lrc.view.LyricView;

public interface LyricViewListener {

	public void onAttached(LyricView lyricView);

	void onDetached(LyricView lyricView);

	public boolean onTouchEvent(LyricView lyricView, MotionEvent event);

	public void draw(Canvas canvas);

	public void setDraggable(boolean draggable);

	public void setDragOffset(float offset);

	public void setCurrentLine(int line);

	public void scrollBy(float offset);

	public void setScrollOffset(float offset);

	public void setTextColor(int color);

	public void setTextSize(int size);

	public void setScale(float scale);

	public void setLineSpacing(int lineSpacing);

	public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);

	public void seekTo(long time);

	public void reset();
}
