package com.prisario.video.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lb.library.MainHandler;
import com.lb.library.handler.TaskExecutor;
import com.prisario.music.activity.base.BaseActivity;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeListener;
import app.core.skin.theme.ThemeManager;
import bus.EventBus;

/**
 * Base of the pages of the video screens. The page's view is inflated from {@link #getLayoutId()}
 * and set up in {@link #onViewCreated(View, LayoutInflater, Bundle)}, then styled with the current
 * theme ({@link #applyTheme(Theme)}, the page being the listener of its tagged views). While the
 * view exists the page receives the bus events it subscribes to. {@link #loadDataAsync()} runs
 * {@link #loadData(Object)} off the main thread and hands its result to
 * {@link #onDataLoaded(Object, Object)}.
 */
public abstract class VideoBaseFragment extends Fragment implements ThemeListener {

    /**
     * The hosting screen, set when the page is attached (and kept after, for work that ends
     * late).
     */
    protected BaseActivity activity;
    private View rootView;
    /**
     * Counts the loads started, so only the result of the latest one is delivered.
     */
    private int loadCount;
    private Object lastLoadedData;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        onViewCreated(rootView, inflater, savedInstanceState);
        return rootView;
    }

    /**
     * Sets up the page's views, right after its layout was inflated.
     */
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // A load still running no longer reaches the page.
        loadCount++;
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Styles the page's view with the theme; called when the view is made and on every theme
     * change of the hosting screen.
     */
    public void applyTheme(Theme theme) {
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, this);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    /**
     * The view inflated from {@link #getLayoutId()}, which pages fill with further layouts; null
     * while the page has no view.
     */
    protected View getLayoutContainer() {
        return rootView;
    }

    /**
     * The fragment manager of the hosting screen, to show dialogs over it.
     */
    public FragmentManager getHostFragmentManager() {
        return activity != null ? activity.getSupportFragmentManager() : getParentFragmentManager();
    }

    /**
     * The screen's "more" button was tapped while this page is shown; the page may open its menu
     * at the given view.
     */
    public void onContentViewReady(View anchor) {
    }

    /**
     * Loads the page's data: {@link #loadData(Object)} runs on a background thread, then
     * {@link #onDataLoaded(Object, Object)} on the main thread while the page still has its view.
     * A newer load supersedes one still running.
     */
    protected void loadDataAsync() {
        final int load = ++loadCount;
        final Object lastData = lastLoadedData;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadData(lastData);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loadCount && rootView != null && isAdded()) {
                            lastLoadedData = data;
                            onDataLoaded(lastData, data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the page's data; runs on a background thread.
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
}
