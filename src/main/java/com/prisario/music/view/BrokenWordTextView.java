package com.prisario.music.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that wraps at any character instead of only between words, so long names and paths
 * fill each line instead of leaving ragged gaps. Plain text gets a zero-width space after every
 * character, which gives the line breaker a break point everywhere; styled text is shown as given.
 */
public class BrokenWordTextView extends AppCompatTextView {

    private static final char ZERO_WIDTH_SPACE = '\u200B';

    public BrokenWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 23) {
            // Greedy breaking: each line takes as much as fits.
            setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(breakable(text), type);
    }

    private static CharSequence breakable(CharSequence text) {
        if (text == null || text instanceof Spanned || text.length() < 2) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(c);
            if (i < text.length() - 1 && canBreakBetween(c, text.charAt(i + 1))) {
                builder.append(ZERO_WIDTH_SPACE);
            }
        }
        return builder.toString();
    }

    // Never inside a surrogate pair, before a combining mark, or next to a break already there.
    private static boolean canBreakBetween(char c, char next) {
        if (Character.isHighSurrogate(c) || c == ZERO_WIDTH_SPACE || next == ZERO_WIDTH_SPACE) {
            return false;
        }
        int type = Character.getType(next);
        return type != Character.NON_SPACING_MARK && type != Character.COMBINING_SPACING_MARK
                && type != Character.ENCLOSING_MARK;
    }
}
