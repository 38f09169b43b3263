package com.prisario.music.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lb.library.MainHandler;
import com.lb.library.handler.TaskExecutor;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.FloatingActionView;
import com.prisario.music.view.index.RecyclerLocationView;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;
import bus.EventBus;

/**
 * Base of the music screens' fragments, hosted by a {@link BaseActivity}. onCreateView inflates
 * {@link #getLayoutId}, runs {@link #onViewCreated(View, LayoutInflater, Bundle)} and
 * {@link #applyTheme(Theme)}; while the fragment has its view it hears the music AudioController
 * (the {@link MusicEventListener} callbacks; a theme change styles it again) and the event bus
 * (its own {@code @Subscribe} methods).
 */
public abstract class BaseFragment2 extends Fragment implements MusicEventListener, ThemeListener {

    protected BaseActivity activity;
    protected View rootView;
    /**
     * Counts the async loads, so only the result of the newest one is handed over.
     */
    private int loadSequence;
    private Object lastLoadedData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        onViewCreated(rootView, inflater, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        rootView = null;
        super.onDestroyView();
    }

    /**
     * The fragment's layout.
     */
    protected abstract int getLayoutId();

    /**
     * Finds and sets up the views of the layout just inflated.
     */
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    /**
     * Styles the fragment's views with the theme; called after the view is made and on every
     * theme change while it exists.
     */
    public void applyTheme(Theme theme) {
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, this);
        }
    }

    /**
     * Styles one tagged view; false leaves it to the theme's own styling.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (rootView != null) {
            applyTheme(theme);
        }
    }

    /**
     * The fragment's load; by default an async load through {@link #reloadData()}.
     */
    public void loadData() {
        reloadData();
    }

    /**
     * Runs {@link #loadData(Object)} on a background thread, then hands its result to
     * {@link #onDataLoaded} on the main thread, unless the view is gone by then or a newer load
     * has started.
     */
    public void reloadData() {
        final int sequence = ++loadSequence;
        final Object lastData = lastLoadedData;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadData(lastData);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (sequence != loadSequence || rootView == null) {
                            return;
                        }
                        lastLoadedData = data;
                        onDataLoaded(lastData, data);
                    }
                });
            }
        });
    }

    /**
     * Loads the fragment's data; runs on a background thread.
     *
     * @param lastData what the previous load returned, null on the first load
     */
    protected Object loadData(Object lastData) {
        return null;
    }

    /**
     * Shows the data that {@link #loadData(Object)} returned; runs on the main thread.
     */
    protected void onDataLoaded(Object lastData, Object data) {
    }

    /**
     * Hands the screen's floating button and location button to this page. A page without a
     * song list keeps the location button hidden.
     */
    public void attachLocationView(FloatingActionView floatButton, RecyclerLocationView locationView) {
        if (locationView != null) {
            locationView.setAllowShown(false);
        }
    }

    /**
     * The fragment manager that the fragment's dialogs are shown on: the host activity's.
     */
    public FragmentManager getHostFragmentManager() {
        return activity != null ? activity.getSupportFragmentManager() : getParentFragmentManager();
    }

    /**
     * Leaves the fragment the way the back key does.
     */
    public void close() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * The toolbar's back button; closes the fragment.
     */
    public void onBackClick() {
        close();
    }
}
