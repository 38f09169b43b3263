/*
 * Shows a list of preset accent colors followed by one extra cell for a custom color, and tracks
 * which preset is checked. selectedPosition is the one piece of shared state: a preset holder
 * draws a check mark when it equals its position, and the custom cell draws one when it is
 * NO_POSITION. Tapping a preset stores its adapter position, rebinds every row and then reports
 * the color to ColorPickListener. Tapping the custom cell only calls onCustomColorClicked. Both
 * holder kinds inflate the same item layout and differ only in the drawable they show.
 */
package app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ArrayUtils;
import com.lb.library.ViewUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class AccentColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final int[] colors;
    /**
     * Index into colors of the checked preset. It starts at NO_POSITION, so the custom cell
     * appears checked until a preset is chosen.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private ColorPickListener listener;

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setListener(ColorPickListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        // If indexOf returns -1, which equals NO_POSITION, no preset is checked and the custom
        // cell shows the check instead.
        this.selectedPosition = ArrayUtils.indexOf(colors, color);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Presets fill positions 0 to colors.length - 1 and the custom cell takes the last one.
        // With 8 colors there are 9 items and the custom cell sits at 8.
        return colors.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the last item opens the custom color picker
        if (position == getItemCount() - 1) {
            // Preset rows keep the default type 0 from super, so 2 is what tells the two holder
            // kinds apart here and in onCreateViewHolder.
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = holder.getItemViewType();
        // Preset rows index colors by position directly, because they start at 0 and the custom
        // cell is the only position past the array.
        if (itemType == 2) {
            ((CustomColorViewHolder) holder).setSelectedState(selectedPosition == RecyclerView.NO_POSITION);
        } else {
            ((ColorViewHolder) holder).bindColor(colors[position], selectedPosition == position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new CustomColorViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
        }
        return new ColorViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
    }

    public interface ColorPickListener {
        void onColorSelected(int color);

        void onCustomColorClicked();
    }

    private final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorImage;
        private final ImageView selectImage;
        private int color;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.accent_color_image);
            selectImage = itemView.findViewById(R.id.accent_color_select);
            colorImage.setOnClickListener(this);
            GradientDrawable tintDr = new GradientDrawable();
            tintDr.setShape(GradientDrawable.OVAL);
            // 0x0d000000 is black at alpha 0x0d (about 5%), drawn as a faint oval behind the check
            // mark.
            tintDr.setColor(0x0d000000);
            ViewUtils.setBackground(selectImage, tintDr);
        }

        public void bindColor(int color, boolean select) {
            this.color = color;
            // A fresh oval is built on each bind because the holder may be reused for a different
            // color.
            GradientDrawable dr = new GradientDrawable();
            dr.setShape(GradientDrawable.OVAL);
            dr.setColor(color);
            colorImage.setImageDrawable(dr);
            ViewUtils.setHidden(selectImage, !select);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is stored, not the color, so a palette holding the same color
            // twice checks only the tapped cell.
            selectedPosition = getAdapterPosition();
            // Rebinding all rows clears the old check mark. The listener runs after
            // selectedPosition has already changed.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onColorSelected(color);
            }
        }
    }

    private final class CustomColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorImage;
        private final ImageView selectImage;

        public CustomColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.accent_color_image);
            selectImage = itemView.findViewById(R.id.accent_color_select);
            colorImage.setOnClickListener(this);
            GradientDrawable dr = new GradientDrawable();
            dr.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            dr.setShape(GradientDrawable.OVAL);
            // The first and last stops are the same value, so the sweep ends on the color it
            // starts with and leaves no seam.
            dr.setColors(new int[]{0xfffb0cef, 0xfffed61a, 0xff28fe14, 0xff06fbf1, 0xff5891fe, 0xfffc11e8, 0xfffb0cef});
            colorImage.setImageDrawable(dr);

            colorImage.setOnClickListener(this);

            GradientDrawable tintDr = new GradientDrawable();
            tintDr.setShape(GradientDrawable.OVAL);
            tintDr.setColor(0x0d000000);
            ViewUtils.setBackground(selectImage, tintDr);
        }

        public void setSelectedState(boolean select) {
            ViewUtils.setHidden(selectImage, !select);
        }

        @Override
        public void onClick(View v) {
            // Selection is not changed here; the custom cell's check still follows
            // selectedPosition only.
            if (listener != null) {
                listener.onCustomColorClicked();
            }
        }
    }
}
