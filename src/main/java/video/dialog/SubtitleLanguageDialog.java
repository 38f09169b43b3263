/*
 * Dialog for choosing subtitle download languages. onCreateView loads the saved selection and the
 * full list into fields shared by two RecyclerViews. The top strip lists the selected languages
 * horizontally, and the list below shows all languages with a tick. Both holder types change the
 * same selectedLanguages list and refresh both adapters, so the strip and the ticks stay in step.
 * Confirm saves the selection and posts a SubtitleLanguageEvent only when at least one language is
 * chosen.
 */
package video.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.subtitle.download.SubtitleLanguageUtils;
import com.prisario.video.activity.base.VideoDialogSkin;
import com.prisario.video.view.recycle.SpacingItemDecoration;

import com.lb.country.Language;
import com.lb.library.ColorUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewUtils;

import bus.EventBus;
import media.subtitle.event.SubtitleLanguageEvent;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

public class SubtitleLanguageDialog extends VideoDialogSkin implements View.OnClickListener {

    /**
     * Both lists are filled in onCreateView and read by the adapters and view holders of this
     * dialog.
     */
    private List<Language> allLanguages;
    /**
     * The holders call add and remove on this list directly, so
     * SubtitleLanguageUtils.getSelectedLanguages must return a list that can be modified.
     */
    private List<Language> selectedLanguages;
    private LanguageAdapter verticalAdapter;
    private LanguageAdapter horizontalAdapter;
    /**
     * Kept as a field so a holder can scroll the horizontal strip to a newly added language.
     */
    private LinearLayoutManager horizontalLayoutManager;

    public static SubtitleLanguageDialog newInstance() {
        return new SubtitleLanguageDialog();
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // The width is 80% of the screen width; for example, a 1080 px screen gives 864.
        return (int) (ScreenUtils.getScreenWidth(activity) * 0.8f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_cancel:
                dismiss();
                break;
            case R.id.subtitle_confirm:
                dismiss();
                // An empty selection is neither saved nor posted, so the previously stored
                // languages stay in effect.
                if (selectedLanguages != null && !selectedLanguages.isEmpty()) {
                    SubtitleLanguageUtils.saveSelectedLanguages(selectedLanguages);
                    EventBus.getDefault().post(new SubtitleLanguageEvent(selectedLanguages));
                }
                break;
        }
    }

    // Type 0 lists the selected languages horizontally, type 1 lists all languages vertically
    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private int type;

        public LanguageAdapter(LayoutInflater inflater, int type) {
            this.inflater = inflater;
            this.type = type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is the adapter's fixed type, so a type-1 holder always binds from
            // allLanguages and a type-0 holder from selectedLanguages.
            if (holder.getItemViewType() == 1) {
                ((LanguageSelectViewHolder) holder).bind(allLanguages.get(position));
            } else {
                ((SelectedLanguageViewHolder) holder).bind(selectedLanguages.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new SelectedLanguageViewHolder(inflater.inflate(R.layout.video_dialog_subtitle_language_item_horizontal, parent, false));
            } else {
                return new LanguageSelectViewHolder(inflater.inflate(R.layout.video_dialog_subtitle_language_item_vertical, parent, false));
            }
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(type == 0 ? selectedLanguages : allLanguages);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position returns the adapter's type, so one adapter never mixes the two holder
            // kinds.
            return type;
        }

    }

    /**
     * Row of the full language list. It shows the name and a tick whose tint follows its selected
     * state.
     */
    private class LanguageSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView selectView;

        private Language language;

        public LanguageSelectViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language_item_name);
            selectView = itemView.findViewById(R.id.language_item_select);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            nameView.setTextColor(theme.getTextColor());
            ImageViewCompat.setImageTintList(selectView, ColorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            itemView.setOnClickListener(this);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
            // The tick is selected when selectedLanguages contains the language, a check that
            // relies on Language equality.
            selectView.setSelected(selectedLanguages.contains(language));
        }

        @Override
        public void onClick(View v) {
            // The click toggles based on the state that bind drew. Both adapters are refreshed
            // because both read selectedLanguages.
            if (!selectView.isSelected()) {
                selectedLanguages.add(language);
                horizontalAdapter.notifyDataSetChanged();
                verticalAdapter.notifyDataSetChanged();
                // List.add appends, so the new language is the last item in the strip, and
                // scrolling there brings it into view.
                horizontalLayoutManager.scrollToPosition(horizontalAdapter.getItemCount() - 1);
            } else {
                selectedLanguages.remove(language);
                horizontalAdapter.notifyDataSetChanged();
                verticalAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Chip in the horizontal strip. Only the remove icon takes clicks, not the whole chip.
     */
    private class SelectedLanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView removeView;

        private Language language;

        public SelectedLanguageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language_item_name);
            removeView = itemView.findViewById(R.id.language_item_remove);
            removeView.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // The rounded background uses a 36 dp radius. Its fill is a low-alpha light colour on
            // dark themes and a low-alpha dark colour otherwise, so the chip stays visible on
            // either background.
            ViewUtils.setBackground(itemView, DrawableUtils.createRoundRect(DensityUtils.dp2px(itemView.getContext(), 36f),
                    ThemeManager.getInstance().getCurrentTheme().isDark() ? 0x1AFFFFFF : 0x1A000000));
            nameView.setTextColor(theme.getTextColor());
            ImageViewCompat.setImageTintList(removeView, ColorStateList.valueOf(theme.getSecondaryTextColor()));
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
        }

        @Override
        public void onClick(View v) {
            // The vertical adapter is refreshed too, so the tick for this language clears in the
            // full list.
            selectedLanguages.remove(language);
            horizontalAdapter.notifyDataSetChanged();
            verticalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lists are loaded again each time the view is created. Edits made here are only saved
        // when Confirm is pressed.
        selectedLanguages = SubtitleLanguageUtils.getSelectedLanguages();
        allLanguages = SubtitleLanguageUtils.getAllLanguages();
        View dialogView = inflater.inflate(R.layout.video_dialog_subtitle_language, null);
        RecyclerView horizontalRecycler = dialogView.findViewById(R.id.subtitle_language_recycler1);
        SpacingItemDecoration decoration = new SpacingItemDecoration(DensityUtils.dp2px(activity, 6f));
        decoration.setIncludeStartSpacing(false);
        decoration.setIncludeEndSpacing(false);
        horizontalRecycler.addItemDecoration(decoration);
        // The layout manager and both adapters are assigned to fields here, before any holder
        // exists, because holder clicks use them.
        horizontalRecycler.setLayoutManager(horizontalLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        horizontalRecycler.setAdapter(horizontalAdapter = new LanguageAdapter(inflater, 0));
        RecyclerView verticalRecycler = dialogView.findViewById(R.id.subtitle_language_recycler2);
        verticalRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        verticalRecycler.setAdapter(verticalAdapter = new LanguageAdapter(inflater, 1));
        dialogView.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.subtitle_confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(dialogView);
        return dialogView;
    }

}
