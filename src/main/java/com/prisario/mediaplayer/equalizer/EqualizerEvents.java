package com.prisario.mediaplayer.equalizer;

/**
 * Callbacks about the list of saved equalizer presets.
 */
public class EqualizerEvents {

    private EqualizerEvents() {
    }

    /**
     * Told that presets were added, renamed or deleted, so a shown list can reload.
     */
    public interface OnEffectsChangedListener {
        void onEffectsChanged();
    }
}
