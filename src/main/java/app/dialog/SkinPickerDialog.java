/*
 * Shows a horizontal, transparent and undimmed list of picture skins with OK and Cancel buttons.
 * The list opens with the current theme marked selected, while the full set of skins loads on
 * BackgroundExecutor and reaches the adapter on the UI thread. The confirmed flag records whether
 * OK closed the dialog; on any other dismissal onDismiss may restore the theme that was current
 * when the view was built.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SkinAdapter;
import app.database2.BackgroundExecutor;
import app.download.DownloadManager;
import app.theme.CustomColorThemeFactory;
import app.theme.GradientColorTheme;
import app.theme.PictureColorTheme;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.lb.library.ViewUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class SkinPickerDialog extends BaseDialogFragment implements View.OnClickListener {
    private SkinAdapter adapter;
    private PictureColorTheme currentSkin;
    /**
     * Only a click on OK sets this true; a dismissal that does not pass through onClick leaves it
     * false and counts as cancel.
     */
    private boolean confirmed = false;

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(0);
    }

    @Override
    protected float getDimAmount() {
        return 0.0f;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Rebinds the rows so they pick up the new theme; adapter is null until createContentView
        // has run.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_skin, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new SkinAdapter(activity));
        // The cast assumes the current theme is a PictureColorTheme; this value is what a cancel
        // restores.
        currentSkin = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        adapter.setSelectedSkin(currentSkin);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Loaded off the UI thread; the list is handed to the adapter only inside
                // runOnUiThread, so the RecyclerView is touched on the main thread.
                final List<PictureColorTheme> skins = ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).getThemes(activity);
                ((BaseActivity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSkins(skins);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss so onDismiss sees whether OK or Cancel was pressed.
        confirmed = v.getId() == R.id.dialog_button_ok;
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs whenever the view is destroyed, whether or not OK was pressed.
        DownloadManager.cancelAll();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!confirmed) {
            PictureColorTheme skin = adapter.getSelectedSkin();
            // Example: opened on skin A, user selects B and cancels; B differs from A, so A is
            // made current again. With nothing selected, or A still selected, the theme is left
            // alone.
            if (skin != null && !skin.equals(currentSkin)) {
                ThemeManager.getInstance().setCurrentTheme(currentSkin);
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("DialogSkinBg".equals(tag)) {
            // Type 2 takes the blur drawable from PictureColorTheme, any other type from
            // GradientColorTheme; returning true marks the tag as handled.
            ViewUtils.setBackground(view, theme.getType() == 2 ? ((PictureColorTheme) theme).getBlurDrawable() : ((GradientColorTheme) theme).getBlurDrawable());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
