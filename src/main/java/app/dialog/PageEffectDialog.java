/*
 * Lets the user pick one of fourteen page effects from a vertical list, and saves the chosen index
 * to MusicPreferences only when OK is pressed. onCreateView reads the current theme and the saved
 * index, scrolls to that index and attaches an adapter over createEffectList. A row click moves
 * the shared selectedIndex and rebinds all rows; the selected row is drawn in the theme colour and
 * the others in the secondary text colour. The dialog height is a share of the screen height and
 * is recomputed when the configuration changes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.lb.library.DrawableUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.theme.DarkColorTheme;
import app.music.util.ColorUtil;
import app.music.util.MusicPreferences;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PageEffectDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * List order defines the stored index: position 0 is the default effect and position n is
     * effect n, so reordering changes what saved indexes mean.
     */
    private List<PageEffectItem> createEffectList() {
        List<PageEffectItem> shuffleList = new ArrayList<>(14);
        shuffleList.add(new PageEffectItem(R.string.page_effect_default, R.drawable.page_effect_default));
        shuffleList.add(new PageEffectItem(R.string.page_effect_1, R.drawable.page_effect_1));
        shuffleList.add(new PageEffectItem(R.string.page_effect_2, R.drawable.page_effect_2));
        shuffleList.add(new PageEffectItem(R.string.page_effect_3, R.drawable.page_effect_3));
        shuffleList.add(new PageEffectItem(R.string.page_effect_4, R.drawable.page_effect_4));
        shuffleList.add(new PageEffectItem(R.string.page_effect_5, R.drawable.page_effect_5));
        shuffleList.add(new PageEffectItem(R.string.page_effect_6, R.drawable.page_effect_6));
        shuffleList.add(new PageEffectItem(R.string.page_effect_7, R.drawable.page_effect_7));
        shuffleList.add(new PageEffectItem(R.string.page_effect_8, R.drawable.page_effect_8));
        shuffleList.add(new PageEffectItem(R.string.page_effect_9, R.drawable.page_effect_9));
        shuffleList.add(new PageEffectItem(R.string.page_effect_10, R.drawable.page_effect_10));
        shuffleList.add(new PageEffectItem(R.string.page_effect_11, R.drawable.page_effect_11));
        shuffleList.add(new PageEffectItem(R.string.page_effect_12, R.drawable.page_effect_12));
        shuffleList.add(new PageEffectItem(R.string.page_effect_13, R.drawable.page_effect_13));
        return shuffleList;
    }

    public static PageEffectDialog newInstance() {
        return new PageEffectDialog();
    }


    private PageEffectAdapter adapter;
    /**
     * Row position of the highlighted effect; it starts at the saved index and is written back
     * only on OK.
     */
    private int selectedIndex;
    /**
     * Read in onCreateView before the adapter is attached; holders use it for their pressed
     * background and colours, so it must be set before any holder is created.
     */
    private Theme themeConfig;

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // Example: a screen 2000 px tall gives a 1200 px dialog in portrait and an 1800 px dialog
        // in landscape.
        return (int) (ScreenUtils.getScreenHeight(activity) * (ScreenUtils.isLandscape(activity) ? 0.9F : 0.6f));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dialog_button_ok) {
            // Only OK saves; closing the dialog any other way leaves the stored index unchanged.
            dismiss();
            MusicPreferences.getInstance().setPageEffectIndex(selectedIndex);
        }
    }


    /**
     * The height depends on orientation, so it is reapplied to the window here; nothing is changed
     * while the dialog or its window is absent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = getDialogHeight(newConfig);
                window.setAttributes(params);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        themeConfig = ThemeManager.getInstance().getCurrentTheme();
        Log.d("TAG", "onCreateView: " + (themeConfig instanceof DarkColorTheme));
        selectedIndex = MusicPreferences.getInstance().getPageEffectIndex();
        View dialogView = inflater.inflate(R.layout.dialog_page_effect, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.shuffle_setting_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        // Puts the saved index at the top of the list; this is requested before the layout manager
        // is attached to the RecyclerView.
        layoutManager.scrollToPositionWithOffset(MusicPreferences.getInstance().getPageEffectIndex(), 0);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PageEffectAdapter(inflater, createEffectList());
        recyclerView.setAdapter(this.adapter);
        dialogView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // Themes the whole dialog view once it is fully built.
        ThemeManager.getInstance().applyTheme(dialogView);
        return dialogView;
    }

    private class PageEffectAdapter extends RecyclerView.Adapter<PageEffectHolder> {
        List<PageEffectItem> effects;
        LayoutInflater inflater;

        PageEffectAdapter(LayoutInflater inflater, List<PageEffectItem> shuffles) {
            this.effects = shuffles;
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(PageEffectHolder viewHolder, int i) {
            PageEffectItem item = this.effects.get(i);
            viewHolder.bind(item, i);
        }

        @Override
        public PageEffectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PageEffectHolder(this.inflater.inflate(R.layout.dialog_page_effect_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return this.effects.size();
        }
    }

    private class PageEffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        ImageView iconView;
        TextView titleView;

        PageEffectHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.item_image);
            this.titleView = (TextView) view.findViewById(R.id.item_text);
            view.setOnClickListener(this);
            // The pressed-state background is the theme colour at 0.1 alpha.
            ViewUtils.setBackground(view, DrawableUtils.createPressedDrawable(0, ColorUtil.withAlpha(themeConfig.getThemeColor(), 0.1f)));
        }

        void bind(PageEffectItem item, int position) {
            this.position = position;
            this.titleView.setText(item.nameRes);
            // The image is set only for a non-zero drawable id.
            if (item.iconRes != 0) {
                this.iconView.setImageResource(item.iconRes);
            }

            // The title and icon tint show whether this row is the current selectedIndex.
            if (position == selectedIndex) {
                this.titleView.setTextColor(themeConfig.getThemeColor());
                this.iconView.setColorFilter(themeConfig.getThemeColor());
            } else {
                this.titleView.setTextColor(themeConfig.getSecondaryTextColor());
                this.iconView.setColorFilter(themeConfig.getSecondaryTextColor());
            }
        }

        @Override
        public void onClick(View view) {
            selectedIndex = this.position;
            // Rebinds every row so that the previously highlighted row is recoloured together with
            // the new one.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pairs a string resource id for the title with a drawable resource id for the icon.
     */
    private static class PageEffectItem {
        int nameRes;
        int iconRes;

        public PageEffectItem(int name, int icon) {
            this.nameRes = name;
            this.iconRes = icon;
        }
    }
}
