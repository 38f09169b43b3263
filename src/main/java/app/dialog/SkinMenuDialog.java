/*
 * Shows a small menu for one picture skin with a select entry and, unless its picture source is 0,
 * a delete entry. Either entry dismisses the dialog and passes the skin to the hosting activity,
 * which must be an ActivityTheme.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.lb.library.DataHolder;

import app.theme.PictureColorTheme;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class SkinMenuDialog extends BaseDialogFragment implements View.OnClickListener {
    private PictureColorTheme skin;

    /**
     * The skin goes through DataHolder under "colorTheme", not the arguments Bundle, and
     * createContentView reads it back from there.
     */
    public static SkinMenuDialog newInstance(PictureColorTheme skin) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        DataHolder.put("colorTheme", skin);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The skin is read when the view is built, so newInstance must have stored it first; the
        // cast assumes a PictureColorTheme was stored under this key.
        skin = (PictureColorTheme) DataHolder.get("colorTheme", true);
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_select).setOnClickListener(this);
        // A picture source of 0 hides delete, so such skins can only be selected; any other value
        // wires delete to this listener.
        if (skin.getPictureFrom() == 0) view.findViewById(R.id.skin_delete).setVisibility(View.GONE);
        else view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before dispatching, so the dialog is closed whichever entry was hit.
        dismiss();
        if (v.getId() == R.id.skin_select) ((ActivityTheme) activity).applyThemeInBackground(skin);

        else if (v.getId() == R.id.skin_delete) ((ActivityTheme) activity).deleteTheme(skin);
    }
}
