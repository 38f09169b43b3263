/*
 * Hosts either the library page or the playlist page in one content container, with the sidebar in
 * a drawer and the mini player added beside it when the screen is first created. showFragment
 * swaps the content page, and onFragmentShown then sets the toolbar title and the bottom
 * navigation's visibility to match the page shown. Toolbar action clicks come through onClick,
 * which opens search or shows the current page's own menu. Back first closes the drawer, then pops
 * the back stack (the guide), then goes back to the library, and only then hands finishing to the
 * exit-ad helper.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.StatusBarUtils;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.fragment.ControlFragment;
import com.prisario.music.activity.fragment.GuideFragment;
import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.activity.fragment.PlaylistFragment;
import com.prisario.music.activity.fragment.SidebarFragment;
import com.prisario.music.view.navigationbar.NavigationLayout;

import app.core.skin.theme.Theme;
import app.menu.MusicListMenu2;
import app.music.util.AdHelper;
import app.music.util.ColorUtil;
import app.music.util.ShortcutUtil;
import app.music.util.ToolbarUtils;
import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The main screen: the library (or the playlists) above the mini player, the sidebar in a drawer,
 * and the library's tabs in the bottom navigation.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The library tab last shown; a new library page opens on it.
     */
    public static int currentPage;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationLayout navigationLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The launch intent goes to the ad helper before the base class sets up its data, and the
        // base result is returned unchanged.
        AdHelper.handleIntentAd(getIntent());
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Sizes the spacer view to the status bar's height, so the toolbar sits below it.
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        navigationLayout = rootView.findViewById(R.id.bottom_navigation);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_main);
        // These listeners are on the action views, not the menu items, and onClick compares the
        // clicked view's id with the menu item ids, so each action view must carry its item's id
        // for its branch to run.
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        ToolbarUtils.tintToolbar(toolbar);
        // Only a fresh start creates the sidebar, the mini player and the library page, and
        // handles the launch shortcut. After recreation the fragment manager restores all of them,
        // so only the title and navigation state are applied again, and a shortcut is not replayed
        // on rotation.
        if (savedInstanceState == null) {
            // commitNow attaches both fragments synchronously, before the content page and the
            // shortcut handling below run.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_sidebar_container, new SidebarFragment(), SidebarFragment.class.getSimpleName())
                    .replace(R.id.main_control_container, ControlFragment.newInstance(), ControlFragment.class.getSimpleName())
                    .commitNow();
            showFragment(LibraryFragment.newInstance());
            ShortcutUtil.createDefaultShortcuts(this);
            ShortcutUtil.handleShortcutIntent(this, getIntent());
        } else {
            // If the container is empty, null fails the instanceof check and the screen is set up
            // as for the playlist page: playlist title, navigation hidden.
            onFragmentShown(getCurrentFragment());
        }
    }

    /**
     * Shows the fragment as the screen's content, in place of the one shown.
     */
    public void showFragment(BaseFragment2 fragment) {
        // The commit runs synchronously, so getCurrentFragment returns the new page as soon as it
        // returns. Allowing state loss lets this be called after the state is saved, for example
        // from back or a shortcut, without throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                .commitNowAllowingStateLoss();
        onFragmentShown(fragment);
    }

    private void onFragmentShown(Fragment fragment) {
        // Any page that is not the library, including null, gets the playlist title and no bottom
        // navigation.
        boolean library = fragment instanceof LibraryFragment;
        toolbar.setTitle(library ? R.string.bottom_menu_library : R.string.playlist);
        navigationLayout.setVisibility(library ? View.VISIBLE : View.GONE);
    }

    public BaseFragment2 getCurrentFragment() {
        // The cast holds because showFragment only puts BaseFragment2 pages in this container.
        return (BaseFragment2) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /**
     * Joins the bottom navigation to the library's pager and lights the pager's page: a pager
     * already on the restored page reports no change.
     */
    public void bindViewPager(ViewPager viewPager) {
        navigationLayout.setViewPager(viewPager);
        navigationLayout.selectItem(viewPager.getCurrentItem());
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Text alpha is 0.8 for theme type 2 and 0.6 for every other type.
        int textColor = ColorUtil.withAlpha(-1, theme.getType() == 2 ? 0.8f : 0.6f);
        // -1 is the ARGB int 0xFFFFFFFF, white, so the navigation gets white text at that alpha,
        // together with the theme colour.
        navigationLayout.setColors(textColor, theme.getThemeColor());
    }

    /**
     * Shows the guide over the screen; back closes it.
     */
    public void showGuide() {
        // The guide goes in its own container on top of the content, and the back-stack entry lets
        // onBackPressed's back-stack branch remove it. Allowing state loss keeps a late call from
        // throwing.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_guide_container, new GuideFragment(), GuideFragment.class.getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_search) {
            ActivitySearch.start(this);
        } else if (v.getId() == R.id.menu_more) {
            // The library forwards the click to the menu of its current tab, and the playlist page
            // gets a generic list menu. Any other page gets nothing.
            BaseFragment2 fragment = getCurrentFragment();
            if (fragment instanceof LibraryFragment) {
                ((LibraryFragment) fragment).showCurrentMenu(v);
            } else if (fragment instanceof PlaylistFragment) {
                new MusicListMenu2(this).show(v);
            }
        }
    }

    /**
     * A shared or opened file, or a pinned shortcut, reaching the running screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike creation, each new intent is handled here, with no check on saved state.
        ShortcutUtil.handleShortcutIntent(this, intent);
    }

    @Override
    public void onBackPressed() {
        // The order matters: the drawer, then a back-stack entry such as the guide, then a
        // non-library page, and the exit path only from the library itself.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!(getCurrentFragment() instanceof LibraryFragment)) {
            // From the playlist page, back opens a new library page instead of leaving.
            showFragment(LibraryFragment.newInstance());
        } else {
            // finish runs only inside the ad helper's callback, so whether and when the screen
            // closes is up to AdHelper.
            AdHelper.showExitInterstitial(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
