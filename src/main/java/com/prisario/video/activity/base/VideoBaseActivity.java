package com.prisario.video.activity.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;

import app.core.skin.theme.Theme;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Base of the video screens: the screen life of {@link BaseActivity} (layout, initData/initView,
 * theme, music and bus events, background load) plus what the video screens add: a switch to keep
 * a screen out of the skin, the root view of the layout, and the pages ({@link VideoBaseFragment})
 * shown in the screen's container.
 */
public abstract class VideoBaseActivity extends BaseActivity {

    /**
     * False keeps the screen's own views out of the skin (the player draws its own dark UI); its
     * pages are still styled.
     */
    protected boolean isThemeEnabled() {
        return true;
    }

    /**
     * Styles the screen (when {@link #isThemeEnabled()}) and every page whose view exists; pages
     * created later style themselves when their view is made.
     */
    @Override
    public void applyTheme(Theme theme) {
        if (isThemeEnabled()) {
            super.applyTheme(theme);
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoBaseFragment && fragment.getView() != null) {
                ((VideoBaseFragment) fragment).applyTheme(theme);
            }
        }
    }

    /**
     * The root view of the layout given by {@link #getLayoutId()} (the content frame itself
     * before the layout is set).
     */
    public View getContentView() {
        ViewGroup content = findViewById(android.R.id.content);
        return content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    /**
     * Shows a page in the screen's container; a page put on the back stack slides in and the back
     * key takes it away again.
     */
    public void showFragment(VideoBaseFragment fragment, boolean addToBackStack) {
        switchFragment(fragment, addToBackStack, addToBackStack);
    }

    /**
     * Puts the page into the screen's container, replacing the one shown there. By default the
     * container is {@code R.id.main_container}; screens with another container override this.
     */
    public void switchFragment(VideoBaseFragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        transaction.replace(R.id.main_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
