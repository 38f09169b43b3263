package com.prisario.privacy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text drawn in one colour and underlined; a tap goes to the click
 * listener with the text view as the clicked view.
 */
public class ClickSpan extends ClickableSpan {

    private final int color;
    private View.OnClickListener listener;

    public ClickSpan(int color) {
        this.color = color;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(true);
    }
}
