/*
 * Lets the user choose how playlists are limited from a group of option rows, one of which uses a
 * typed count, and stores the choice through PlaylistLimit. Each child of limitContainer is a row
 * whose first child carries the selected state. onCreateView marks the row that matches
 * PlaylistLimit.getLimitType() and routes row clicks to onClick, which moves the selection. OK
 * saves the selected index together with -1, or with the typed count for index 7, and then
 * dismisses. Focusing the input selects the row that contains it.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.lb.library.EditTextUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ValueUtils;
import com.lb.library.ToastUtils;

import app.database2.PlaylistLimit;
import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class PlaylistLimitDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText inputEdit;
    private ViewGroup limitContainer;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    /**
     * Returns the index of the first row whose first child is selected, or 4 if no row is
     * selected.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < limitContainer.getChildCount(); i++) {
            if (((ViewGroup) limitContainer.getChildAt(i)).getChildAt(0).isSelected()) {
                return i;
            }
        }
        return 4;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.dialog_button_cancel) {
            if (id == R.id.dialog_button_ok) {
                int selectedIndex = getSelectedIndex();
                // Only the last option takes a custom count from the input field
                if (selectedIndex != 7) {
                    // Every preset option stores -1 as its count.
                    PlaylistLimit.setLimit(selectedIndex, -1);
                } else {
                    // Unparseable text becomes -1; zero or a negative value shows an error and
                    // keeps the dialog open. Example: typing "25" saves index 7 with 25.
                    int f = ValueUtils.parseInt(EditTextUtils.getText(this.inputEdit, true), -1);
                    if (f <= 0) {
                        ToastUtils.show(this.activity, R.string.input_error);
                        return;
                    }
                    PlaylistLimit.setLimit(selectedIndex, f);
                }
            } else {
                // Any other click comes from a row: only that row's marker becomes selected, and
                // the dialog stays open.
                for (int i = 0; i < this.limitContainer.getChildCount(); i++) {
                    ViewGroup child = (ViewGroup) this.limitContainer.getChildAt(i);
                    child.getChildAt(0).setSelected(view == child);
                }
                return;
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_playlist_limit, null);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.limitContainer = (ViewGroup) inflate.findViewById(R.id.playlist_limit_container);
        int limitType = PlaylistLimit.getLimitType();
        for (int i = 0; i < this.limitContainer.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) this.limitContainer.getChildAt(i);
            child.getChildAt(0).setSelected(i == limitType);
            child.setOnClickListener(this);
        }
        this.inputEdit = (EditText) inflate.findViewById(R.id.playlist_limit_edittext);
        // Focusing the field acts like a click on its parent, so the field must sit directly
        // inside one of the rows for that option to become selected.
        this.inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    PlaylistLimitDialog.this.onClick((View) inputEdit.getParent());
                }
            }
        });
        // A stored count above zero is prefilled; otherwise the field keeps whatever the layout
        // gives it.
        int trackLimit = PlaylistLimit.getTrackLimit();
        if (trackLimit > 0) {
            this.inputEdit.setText(String.valueOf(trackLimit));
        }
        return inflate;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Hides any keyboard opened for the count field, however the dialog is closed.
        KeyboardUtils.hideSoftInput(this.inputEdit, this.activity);
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Views tagged "dialogEditText" get text, theme and hint colours; any other tag goes to
        // the base class.
        if ("dialogEditText".equals(obj)) {
            EditText editText = (EditText) view;
            EditTextUtils.setColors(editText, theme.getTextColor(), theme.getThemeColor());
            editText.setHintTextColor(theme.isLightTheme() ? 1291845632 : 1308622847);
            return true;
        }
        return super.applyTheme(theme, obj, view);
    }
}
