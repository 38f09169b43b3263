/*
 * Drives the horizontal list of preset lyric colour pairs in the colour settings. Each preset
 * stores two slider positions out of 100 and derives its colours from DeskLrcController's gradient
 * arrays, so choosing a preset also moves the custom sliders to matching positions. The chosen
 * index lives in MusicPreferences as the desk-lyrics preset position, where -1 means custom
 * colours, and selectedIndex mirrors it for drawing checkmarks. The controller calls
 * refreshSelection after a slider drag clears the index, and restoreSelection when the overlay is
 * shown.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar2;

import app.music.util.MusicPreferences;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PresetColorPanel {

    private LinearLayoutManager layoutManager;
    private PresetAdapter adapter;
    private LyricView lyricView;
    private SeekBar2 currentColorSeekBar;
    private SeekBar2 normalColorSeekBar;
    /**
     * Index of the checked preset, or -1 for none. refreshSelection reads it from preferences, and
     * a click sets it directly.
     */
    private int selectedIndex = -1;
    private List<PresetColor> presets;


    public PresetColorPanel(Context context, RecyclerView recyclerView, LyricView lyricView, SeekBar2 currentColorSeekBar, SeekBar2 normalColorSeekBar) {
        this.presets = createPresets();
        this.lyricView = lyricView;
        this.currentColorSeekBar = currentColorSeekBar;
        this.normalColorSeekBar = normalColorSeekBar;
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new PresetAdapter(LayoutInflater.from(context));
        // Item ids are positions (see getItemId), which holds because the preset list is filled
        // once in the constructor and never changes.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fifteen presets given as (normal, current) slider positions. For example, (46, 100) takes
     * the normal colour 46% along normalColors and the current colour at the end of currentColors.
     */
    private List<PresetColor> createPresets() {
        List<PresetColor> presets = new ArrayList<PresetColor>();
        presets.add(new PresetColor(19, 28));
        presets.add(new PresetColor(46, 100));
        presets.add(new PresetColor(52, 10));
        presets.add(new PresetColor(87, 32));
        presets.add(new PresetColor(17, 13));
        presets.add(new PresetColor(33, 4));
        presets.add(new PresetColor(16, 38));
        presets.add(new PresetColor(42, 100));
        presets.add(new PresetColor(70, 100));
        presets.add(new PresetColor(53, 28));
        presets.add(new PresetColor(96, 51));
        presets.add(new PresetColor(32, 37));
        presets.add(new PresetColor(16, 100));
        presets.add(new PresetColor(33, 92));
        presets.add(new PresetColor(84, 12));
        return presets;
    }

    /**
     * Updates the lyrics and both sliders together, so the custom tab shows where this preset sits
     * on each gradient.
     */
    private void applyPreset(PresetColor preset) {
        lyricView.setNormalTextColor(preset.normalColor);
        lyricView.setCurrentTextColor(preset.currentColor);
        currentColorSeekBar.setProgress(preset.currentProgress);
        normalColorSeekBar.setProgress(preset.normalProgress);
        currentColorSeekBar.setThumbOverLayColor(preset.currentColor);
        normalColorSeekBar.setThumbOverLayColor(preset.normalColor);
    }

    /**
     * Re-reads the saved index and, if it points into the list, applies that preset and scrolls it
     * to the start. A stored -1 or an out-of-range index only clears the checkmarks.
     */
    public void restoreSelection() {
        refreshSelection();
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            applyPreset(presets.get(selectedIndex));
            layoutManager.scrollToPositionWithOffset(selectedIndex, 0);
        }
    }

    /**
     * Redraws every item so the checkmark follows the saved index; the colours are left as they
     * are.
     */
    public void refreshSelection() {
        selectedIndex = MusicPreferences.getInstance().getDeskLrcPresetColorPosition();
        adapter.notifyDataSetChanged();
    }

    private class PresetAdapter extends RecyclerView.Adapter<PresetViewHolder> {
        private final LayoutInflater inflater;

        public PresetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(PresetViewHolder holder, int position) {
            holder.bind(presets.get(position), position);
        }

        @Override
        public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PresetViewHolder(inflater.inflate(R.layout.layout_desk_lrc_preset_color_item, parent, false));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }
    }

    private class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PresetColor preset;
        private int position;
        private ImageView itemImage;
        private ImageView checkBox;

        public PresetViewHolder(View view) {
            super(view);
            itemImage = view.findViewById(R.id.itemImage);
            checkBox = view.findViewById(com.google.android.material.R.id.checkbox);
            view.setOnClickListener(this);
        }

        public void bind(PresetColor preset, int position) {
            this.preset = preset;
            this.position = position;
            itemImage.setImageDrawable(new ColorPairDrawable(preset.currentColor, preset.normalColor));
            // Only the selected position shows its checkmark.
            checkBox.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Saving the index switches the stored colour mode away from custom; then the lyrics
            // are recoloured and all items redrawn to move the checkmark.
            selectedIndex = position;
            MusicPreferences.getInstance().setDeskLrcPresetColorPosition(position);
            applyPreset(preset);
            adapter.notifyDataSetChanged();
        }
    }

    private class PresetColor {
        public int normalProgress;
        public int currentProgress;
        public int normalColor;
        public int currentColor;

        public PresetColor(int normalProgress, int currentProgress) {
            this.normalProgress = normalProgress;
            this.currentProgress = currentProgress;
            // Both colours are computed once, at construction, from progress/100 along the shared
            // gradients.
            normalColor = LrcColorUtils.getColor(DeskLrcController.normalColors, normalProgress / 100f);
            currentColor = LrcColorUtils.getColor(DeskLrcController.currentColors, currentProgress / 100f);
        }
    }
}
