/*
 * Lists six fixed audio effects under a header view passed in by the caller. Each row has a button
 * showing whether its effect is the current one in AudioSessionManager. Position 0 is the header
 * and position p shows effects.get(p - 1). Tapping a row's button either switches to its effect
 * or, when that effect is already in use, disables effects. It then notifies the effect rows with
 * the "updateState" payload, so they only re-read the in-use state rather than rebinding icon and
 * name.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.audio.effects.AudioSessionManager;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built once in the constructor and never changed, so the item count stays at seven.
     */
    private final List<EffectItem> effects;
    private LayoutInflater inflater;
    /**
     * This same View object becomes the header row; it is not inflated here.
     */
    private View headerView;

    public EffectAdapter(LayoutInflater inflater, View headerView) {
        this.inflater = inflater;
        this.headerView = headerView;
        this.effects = createEffects();
    }

    private static List<EffectItem> createEffects() {
        List<EffectItem> effects = new ArrayList<>();
        // The third argument is the id compared with the current effect's getId() to decide which
        // row is in use.
        effects.add(new EffectItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube, 0));
        effects.add(new EffectItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate, 1));
        effects.add(new EffectItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low, 2));
        effects.add(new EffectItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound, 3));
        effects.add(new EffectItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound, 4));
        effects.add(new EffectItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble, 5));
        return effects;
    }

    public void notifyEffectChanged() {
        // Starts at 1 to skip the header. A count of effects.size() covers positions 1 through 6.
        notifyItemRangeChanged(1, effects.size(), "updateState");
    }

    @Override
    public int getItemCount() {
        return effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the first item is the supplied header view
        if (position == 0) {
            // Effect rows keep the default type 0 from super.
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = holder.getItemViewType();
        // The header has no data to bind. Effect rows shift by one to skip it.
        if (itemType != 2) {
            ((EffectViewHolder) holder).bind(effects.get(position - 1));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked. An empty list or any other payload falls through to
        // super, which performs a full bind through the two-argument method.
        if (holder.getItemViewType() != 2 && !payloads.isEmpty() && "updateState".equals(payloads.get(0))) {
            ((EffectViewHolder) holder).updateUseState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new HeaderHolder(headerView);
        }
        return new EffectViewHolder(inflater.inflate(R.layout.activity_effect_group_item, parent, false));
    }

    private static class EffectItem {

        int iconRes;
        int nameRes;
        int type;

        public EffectItem(int iconRes, int nameRes, int type) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.type = type;
        }
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView icon;
        private final TextView name, useButton;
        /**
         * Set in bind; updateUseState and onClick both read it.
         */
        private EffectItem effect;

        public EffectViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.group_effect_item_icon);
            name = itemView.findViewById(R.id.group_effect_item_name);
            useButton = itemView.findViewById(R.id.group_effect_item_use);
            useButton.setOnClickListener(this);
            // The theme color is read once, when the holder is created, so existing rows keep it
            // until they are recreated.
            int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            int radius = DensityUtils.dp2px(itemView.getContext(), 100.0f);
            int strokeWidth = DensityUtils.dp2px(itemView.getContext(), 1.5f);
            // Two outlines share the same 0x1affffff fill: one is stroked in the theme color and
            // one in half-alpha white, combined into one state drawable. setSelected in
            // updateUseState is the only button state this class changes.
            ViewUtils.setBackground(useButton, ColorUtils.createStateDrawable(DrawableUtils.createStrokeDrawable(
                    radius, strokeWidth, color, 0x1affffff),
                    DrawableUtils.createStrokeDrawable(radius, strokeWidth, 0x80ffffff, 0x1affffff), null));

            useButton.setTextColor(ColorUtils.createColorStateList(color, 0x80ffffff));
        }

        public void bind(EffectItem effect) {
            this.effect = effect;
            icon.setImageResource(effect.iconRes);
            name.setText(effect.nameRes);
            updateUseState();
        }

        public void updateUseState() {
            // A row is in use when the current effect's id equals this row's type.
            boolean selected = AudioSessionManager.getInstance().getCurrentEffect().getId() == effect.type;
            useButton.setSelected(selected);
            useButton.setText(selected ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View view) {
            // The selected flag doubles as the in-use check, so tapping the active effect turns
            // effects off instead of reapplying it.
            if (!useButton.isSelected()) {
                AudioSessionManager.getInstance().setEffect(effect.type, true);
            } else {
                AudioSessionManager.getInstance().setEffectEnabled(false, true);
            }
            // Every effect row is refreshed, since switching effects also clears the in-use mark
            // on the previously active row.
            notifyEffectChanged();
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {


        public HeaderHolder(View view) {
            super(view);
        }
    }
}
