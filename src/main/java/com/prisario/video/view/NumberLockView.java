package com.prisario.video.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * The keypad of the number password: digits 0 to 9 and a delete key. It collects a password of
 * {@link #PASSWORD_LENGTH} digits, reporting each change of the length and the complete password
 * to its listener.
 */
public class NumberLockView extends GridLayout implements View.OnClickListener {

    public static final int PASSWORD_LENGTH = 4;

    private static final String DELETE = "\u232B";
    private static final int ERROR_COLOR = 0xFFFF0000;

    /**
     * Told what the user typed.
     */
    public interface OnCompleteListener {

        /**
         * The first digit of a new password was typed.
         */
        void onFirstDigit();

        /**
         * The number of digits typed changed.
         */
        void onInputLengthChanged(int length);

        /**
         * All digits were typed.
         */
        void onPasswordComplete(String password);
    }

    private final StringBuilder input = new StringBuilder();
    private OnCompleteListener listener;
    private boolean canClick = true;
    private int textColor = Color.BLACK;

    public NumberLockView(Context context) {
        this(context, null);
    }

    public NumberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        for (String key : keys) {
            TextView keyView = new TextView(context);
            keyView.setText(key);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            keyView.setTextColor(textColor);
            keyView.setTag(key);
            if (!key.isEmpty()) {
                keyView.setOnClickListener(this);
            }
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            addView(keyView, params);
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * False ignores the keys (while an error shows or input is locked out).
     */
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /**
     * Colours the keys to show that the password was wrong, until the input is cleared.
     */
    public void showError() {
        setKeyColor(ERROR_COLOR);
    }

    /**
     * The colour of the keys.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        setKeyColor(color);
    }

    /**
     * Forgets the digits typed and shows the keys normally again.
     */
    public void clearInput() {
        input.setLength(0);
        setKeyColor(textColor);
    }

    private void setKeyColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        if (!canClick) {
            return;
        }
        String key = (String) v.getTag();
        if (DELETE.equals(key)) {
            if (input.length() == 0) {
                return;
            }
            input.deleteCharAt(input.length() - 1);
        } else {
            if (input.length() >= PASSWORD_LENGTH) {
                return;
            }
            input.append(key);
            if (input.length() == 1 && listener != null) {
                listener.onFirstDigit();
            }
        }
        if (listener != null) {
            listener.onInputLengthChanged(input.length());
        }
        if (input.length() == PASSWORD_LENGTH && listener != null) {
            listener.onPasswordComplete(input.toString());
        }
    }
}
