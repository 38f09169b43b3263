package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A time field of the ringtone cutter, in seconds with two decimals ("12.34"). What the user
 * typed is taken when the keyboard's done key is pressed, when the field loses focus, or on
 * {@link #commitInput()}: it is read as milliseconds, kept within [0, max time] and handed to the
 * listener.
 */
public class TimeEditText extends AppCompatEditText implements TextView.OnEditorActionListener {

    /**
     * Hears a time the user entered.
     */
    public interface OnInputTimeChangedListener {
        /**
         * @param time         the text as typed (may be empty)
         * @param milliseconds the time it gives, within [0, max time]
         */
        void onInputTimeChanged(TimeEditText view, String time, int milliseconds);
    }

    private OnInputTimeChangedListener listener;
    private int maxTime = Integer.MAX_VALUE;

    public TimeEditText(Context context) {
        this(context, null);
    }

    public TimeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TimeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setSingleLine(true);
        setOnEditorActionListener(this);
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The largest time, in milliseconds, that can be entered.
     */
    public void setMaxTime(int maxTime) {
        this.maxTime = Math.max(0, maxTime);
    }

    /**
     * Takes what the user typed now.
     */
    public void commitInput() {
        String text = getText() == null ? "" : getText().toString().trim();
        int millis = Math.max(0, Math.min(parseMillis(text), maxTime));
        if (listener != null) {
            listener.onInputTimeChanged(this, text, millis);
        }
    }

    /**
     * "12.34" (or "12,34") gives 12340; text that isn't a number gives 0.
     */
    static int parseMillis(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            double seconds = Double.parseDouble(text.replace(',', '.'));
            if (seconds < 0 || Double.isNaN(seconds)) {
                return 0;
            }
            return (int) Math.min(Integer.MAX_VALUE, Math.round(seconds * 1000));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            commitInput();
            clearFocus();
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            commitInput();
        }
    }
}
