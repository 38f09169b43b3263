/*
 * Image view that catches any Exception thrown while drawing its image and passes it to an
 * optional listener instead of letting it escape onDraw.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ProtectedImageView extends AppCompatImageView {

    private DrawErrorListener errorListener;

    public ProtectedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProtectedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void dispatchDrawError(Exception e) {
        if (errorListener != null) {
            errorListener.onDrawError(e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // With no listener the exception is simply dropped; Errors are not caught and still
            // propagate.
            super.onDraw(canvas);
        } catch (Exception e) {
            dispatchDrawError(e);
        }
    }

    public void setOnDrawErrorListener(DrawErrorListener listener) {
        this.errorListener = listener;
    }

    public interface DrawErrorListener {
        void onDrawError(Exception e);
    }
}
