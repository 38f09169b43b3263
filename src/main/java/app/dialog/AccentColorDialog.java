/*
 * Builds a five-column grid of preset accent colours from CustomColorThemeFactory.THEME_COLORS,
 * with a hex input kept hidden until the custom entry is tapped. A preset tap applies the colour
 * and closes the dialog at once. OK parses the typed text and applies it with full opacity. Both
 * paths go through applyColor, which hands the colour to the theme factory and moves the adapter's
 * selection mark. The soft keyboard opened for the input is hidden again on dismiss.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.EditTextUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.prisario.music.activity.base.BaseDialogFragment;

import app.adapter.AccentColorAdapter;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.theme.CustomColorThemeFactory;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Picks the accent colour of the current skin: one of the preset colours, or any colour typed as
 * #RRGGBB after tapping the custom entry. The choice is applied and stored at once.
 */
public class AccentColorDialog extends BaseDialogFragment implements AccentColorAdapter.ColorPickListener,
        View.OnClickListener {

    private AccentColorAdapter adapter;
    private View customLayout;
    private EditText customEdit;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accent_color, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.accent_color_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        adapter = new AccentColorAdapter(inflater, CustomColorThemeFactory.THEME_COLORS);
        adapter.setListener(this);
        // The current theme colour both marks the selected preset and pre-fills the custom input.
        int current = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        adapter.setSelectedColor(current);
        recyclerView.setAdapter(adapter);
        customLayout = view.findViewById(R.id.accent_color_custom);
        customEdit = view.findViewById(R.id.accent_color_input);
        // Masking drops the alpha byte and %06X pads to six digits, so 0xFF3F51B5 shows as
        // "#3F51B5" and 0xFF0000FF as "#0000FF".
        customEdit.setText(String.format("#%06X", current & 0xFFFFFF));
        customLayout.setVisibility(View.GONE);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onColorSelected(int color) {
        applyColor(color);
        dismiss();
    }

    @Override
    public void onCustomColorClicked() {
        customLayout.setVisibility(View.VISIBLE);
        customEdit.requestFocus();
        KeyboardUtils.showSoftInput(customEdit, activity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // The OK button only acts on a typed colour; presets apply when tapped.
            if (customLayout.getVisibility() == View.VISIBLE) {
                String text = EditTextUtils.getText(customEdit, true);
                int color;
                try {
                    // A missing '#' is added, so "3F51B5" and "#3F51B5" parse alike; text that
                    // still fails to parse shows a toast and leaves the dialog open.
                    color = Color.parseColor(text.startsWith("#") ? text : "#" + text);
                } catch (IllegalArgumentException e) {
                    ToastUtils.show(activity, R.string.accent_color_input_error);
                    return;
                }
                // Forcing the alpha byte keeps the accent opaque, so "#803F51B5", parsed as
                // 0x803F51B5, is applied as 0xFF3F51B5.
                applyColor(color | 0xFF000000);
            }
            dismiss();
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    private void applyColor(int color) {
        ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).setAccentColor(color);
        // The adapter is null until createContentView has run.
        if (adapter != null) {
            adapter.setSelectedColor(color);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // customEdit is null when the content view was never created.
        if (customEdit != null) {
            KeyboardUtils.hideSoftInput(customEdit, activity);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only views tagged "dialogEditText" are handled here; they take the text colour and the
        // accent, and every other tag falls through to the base class.
        if ("dialogEditText".equals(tag)) {
            EditTextUtils.setColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
