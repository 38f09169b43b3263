/*
 * Builds a horizontal row holding a single-line text field and a drawn clear button, and registers
 * itself as both the field's text watcher and its editor-action listener. After each edit, the
 * button is shown or hidden and the full text goes to the optional query listener. A search
 * action, or an enter key-down, sends the current text as a submit. The clear button only empties
 * the field, so its effect reaches the listener through the same text-change path.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.lb.library.DensityUtils;

/**
 * The search field of a toolbar: a one-line text box and a clear button that shows while there is
 * text. Every edit is reported as a query change, and the keyboard's search (or enter) key as a
 * submit.
 */
public class SearchView extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener {

    public interface OnQueryTextListener {
        /**
         * The search key was pressed. True means the listener handled it.
         */
        boolean onQueryTextSubmit(String query);

        /**
         * The text changed, including to empty after a clear.
         */
        boolean onQueryTextChange(String newText);
    }

    private final AppCompatEditText editText;
    private final ClearButton clearButton;
    /**
     * May be null. Edits then only toggle the clear button, and submits report unhandled.
     */
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new AppCompatEditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setTextColor(0xffffffff);
        editText.setHintTextColor(0x99ffffff);
        editText.setHint(android.R.string.search_go);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        // A zero width with weight 1 makes the field take all the width left beside the fixed-size
        // button.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ClearButton(context);
        int size = DensityUtils.dp2px(context, 40);
        // Starts hidden because the field starts empty. afterTextChanged shows the button once
        // text appears.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the text watcher, so the listener hears "" and the button hides
                // again.
                editText.setText("");
            }
        });
        addView(clearButton, new LayoutParams(size, size));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, typing "a" gives length 1 and shows the button, and deleting back to length
        // 0 hides it.
        clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
        if (listener != null) {
            listener.onQueryTextChange(s.toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts a hardware enter as a submit. Only the key-down counts, so one press is not
        // submitted twice for down and up.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
            // The field's text can be null, so an empty string is sent instead.
            String query = editText.getText() == null ? "" : editText.getText().toString();
            // False when there is no listener or it declines, leaving the action unconsumed for
            // the framework.
            return listener != null && listener.onQueryTextSubmit(query);
        }
        return false;
    }

    /**
     * A cross in the text colour.
     */
    private static class ClearButton extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClearButton(Context context) {
            super(context);
            paint.setColor(0xccffffff);
            paint.setStrokeWidth(DensityUtils.dp2px(context, 2));
            paint.setStrokeCap(Paint.Cap.ROUND);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // A sixth of the shorter side, so the cross spans a third of it. For a 120px square,
            // the arm is 20 and the lines run from 40 to 80 around the centre at 60.
            float arm = Math.min(getWidth(), getHeight()) / 6f;
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, paint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, paint);
        }
    }
}
