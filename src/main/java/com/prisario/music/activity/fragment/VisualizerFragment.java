/*
 * Shows an OpenGL visualizer that draws each waveform frame from VisualizerController together
 * with the current playing state. Tapping the view cycles its type and saves the new type to
 * preferences, from which onViewCreated restores it. Pause and resume are forwarded to the
 * visualizer, and onDestroyView removes the listener before releasing the visualizer.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.audio.effects.VisualizerController;
import app.music.util.MusicPreferences;

import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.prisario.music.model.player.module.AudioController;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class VisualizerFragment extends BaseFragment2 implements View.OnClickListener,
        VisualizerController.VisualizerListener {

    private OpenGLVisualizer visualizer;

    public static VisualizerFragment newInstance() {
        return new VisualizerFragment();
    }

    @Override
    public void onWaveformData(byte[] waveform) {
        // Only waveform frames are drawn; FFT data is ignored.
        visualizer.processFrame(AudioController.getInstance().isPlaying(), waveform);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_visualizer;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        visualizer = (OpenGLVisualizer) view.findViewById(R.id.glvisualizer);
        visualizer.setType(MusicPreferences.getInstance().getGlVisualizer());
        visualizer.setOnClickListener(this);
        VisualizerController.addListener(this);
    }

    @Override
    public void onStateChanged(boolean playing) {

    }

    @Override
    public void onFftData(byte[] fft) {
    }

    @Override
    public void onClick(View v) {
        visualizer.toggle();
        // The type is read back after the toggle, so the saved value is the one now shown.
        MusicPreferences.getInstance().setGlVisualizer(visualizer.getType());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VisualizerController.removeListener(this);
        visualizer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        visualizer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        visualizer.onResume();
    }
}
