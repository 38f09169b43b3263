package com.prisario.video.activity.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseDialogFragment;

import bus.EventBus;

/**
 * Base of the video dialogs: the app's themed dialog ({@link BaseDialogFragment}: untitled, its
 * view made in onCreateView and styled with the current theme with the dialog as the
 * ThemeListener, the window sized by getDialogWidth and given getBackgroundDrawable). While its
 * view exists the dialog also receives the bus events it subscribes to.
 */
public abstract class VideoDialogSkin extends BaseDialogFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * The fragment manager of the hosting screen, to show further dialogs over it.
     */
    public FragmentManager getHostFragmentManager() {
        return activity != null ? activity.getSupportFragmentManager() : getParentFragmentManager();
    }
}
