/*
 * The end drawable given in the layout is kept in clearDrawable. afterTextChanged calls
 * updateClearDrawable, which removes or restores it according to the text length. A tap that ends
 * in the end padding area empties the text, and that text change hides the drawable again.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit box whose end drawable (when the layout gives one) shows while it holds text, and clears
 * the text when tapped.
 */
public class VideoAutoClearEditText extends AppCompatEditText implements TextWatcher {

    private Drawable clearDrawable;

    public VideoAutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 of the relative array is the end drawable, whose order is start, top, end,
        // bottom. It is read only here, so an end drawable set after construction is not used as
        // the clear icon.
        clearDrawable = getCompoundDrawablesRelative()[2];
        addTextChangedListener(this);
        updateClearDrawable();
    }

    private void updateClearDrawable() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Keeps the start, top and bottom drawables as they are and swaps only the end one.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1],
                length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap counts on ACTION_UP when x lies in the end padding area, which includes the
        // drawable's width.
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null && length() > 0
                && event.getX() >= getWidth() - getTotalPaddingEnd()) {
            // Emptying the text runs afterTextChanged, which hides the drawable. Returning true
            // consumes the tap.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearDrawable();
    }
}
