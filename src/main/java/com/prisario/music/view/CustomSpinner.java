package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

import com.lb.library.DensityUtils;

/**
 * A drop-down chooser: it shows the chosen entry with a small arrow, and a click opens the list of
 * entries below it. Unlike the platform Spinner, it reports every pick (the same entry too) to an
 * AdapterView.OnItemClickListener.
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CharSequence[] entries = new CharSequence[0];
    private int selection;
    private AdapterView.OnItemClickListener listener;
    private OnPopupStateChangeListener popupStateListener;
    private ListPopupWindow popup;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final int arrowSize;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowSize = DensityUtils.dp2px(context, 8);
        // Room for the arrow after the text.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + arrowSize * 2, getPaddingBottom());
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setOnClickListener(this);
    }

    /**
     * Shows the entries of this string array and selects the first.
     */
    public void setEntriesResourceId(int arrayRes) {
        entries = getResources().getTextArray(arrayRes);
        selection = 0;
        setText(entries.length > 0 ? entries[0] : "");
    }

    /**
     * The index of the chosen entry, 0 until the user picks another.
     */
    public int getSelection() {
        return selection;
    }

    public void setSelection(int position) {
        if (position >= 0 && position < entries.length) {
            selection = position;
            setText(entries[position]);
        }
    }

    public void setOnPopupStateChangeListener(OnPopupStateChangeListener listener) {
        this.popupStateListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (entries.length == 0) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.simple_list_item_1, entries));
        popup.setOnItemClickListener(this);
        popup.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupStateListener != null) {
                    popupStateListener.onPopupStateChanged(false);
                }
            }
        });
        popup.show();
        if (popupStateListener != null) {
            popupStateListener.onPopupStateChanged(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selection = position;
        setText(entries[position]);
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A downward triangle in the text colour, centred in the right padding.
        float cx = getScrollX() + getWidth() - arrowSize * 1.25f;
        float cy = getScrollY() + getHeight() / 2f;
        arrow.reset();
        arrow.moveTo(cx - arrowSize / 2f, cy - arrowSize / 4f);
        arrow.lineTo(cx + arrowSize / 2f, cy - arrowSize / 4f);
        arrow.lineTo(cx, cy + arrowSize / 4f);
        arrow.close();
        arrowPaint.setColor(getCurrentTextColor());
        canvas.drawPath(arrow, arrowPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Told when the list of entries opens and closes.
     */
    public interface OnPopupStateChangeListener {
        void onPopupStateChanged(boolean show);
    }
}
