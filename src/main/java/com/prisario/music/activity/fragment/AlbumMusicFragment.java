/*
 * Shows a single music set as a collapsing header with artwork over a child MusicSetFragment that
 * holds the track list. onViewCreated resolves the set from the arguments, binds the views and
 * calls updateContent. updateContent sets the title, sizes and loads the header, starts the data
 * load and swaps in the child fragment. The data load refreshes the set info and then the title
 * and artwork through onDataLoaded. Theme, app-bar scroll, configuration and rename events all
 * write back to the same toolbar and collapsing-header fields.
 */
package com.prisario.music.activity.fragment;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.math.MathUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.FloatingActionView;
import com.prisario.music.view.MaskImageView2;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.dialog.DialogHelper;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.menu.MusicSetMenu2;
import app.database2.DatabaseManager;
import app.core.music.model.event.MusicSetChangedEvent;
import app.theme.ViewThemeApplier;
import app.music.util.ClickThrottle;
import app.music.util.MusicSetUtil;
import app.music.util.ToolbarUtils;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Listens for its own app-bar offset changes and for the two toolbar action views, and forwards
 * the floating button and location index to whichever child fragment is current.
 */
public class AlbumMusicFragment extends BaseFragment2
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Resolved once in onViewCreated and never reassigned; renames change its name in place, so
     * every title refresh reads this one object.
     */
    private MusicSet musicSet;
    private MaskImageView2 albumImage;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Owned by this fragment but driven by the child list, which is bound to it in
     * attachLocationView.
     */
    private CustomFloatingActionButton2 floatButton;
    private RecyclerLocationView locationView;

    /**
     * Requires musicSet and every view field to be assigned already, which is why onViewCreated
     * calls it last.
     */
    private void updateContent() {
        toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
        if (updateTitleEnabled()) {
            // The header is only sized and loaded for set types that enable the collapsing title;
            // other sets keep the layout's height and no artwork.
            updateToolbarHeight();
            ((MaskImageView2) albumImage).setBottomColor(
                    ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? 0x1A000000 : 0);
            ((MaskImageView2) albumImage).setMaskColor(0x33000000);
            ImageLoader.loadMusicSetImage(albumImage, musicSet, R.drawable.default_album_large);
        }
        // Starts the asynchronous refresh, whose result arrives in onDataLoaded.
        loadData();

        // Child transactions are only attempted while the fragment has a host, since
        // getChildFragmentManager needs an attached fragment.
        if (getHost() != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_child_fragment_container,
                            MusicSetFragment.newInstance(musicSet),
                            MusicSetFragment.class.getSimpleName())
                    .commit();
            // The arguments are ignored by this override, which uses its own fields instead.
            attachLocationView(floatButton, locationView);
        }
    }

    /**
     * The set travels as a Parcelable under the same key that loadMusicSet reads back.
     */
    public static AlbumMusicFragment newInstance(MusicSet musicSet) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Falls back to the tracks set when the arguments or the key are missing, so musicSet is never
     * null after onViewCreated.
     */
    private MusicSet loadMusicSet() {
        Bundle bundle = getArguments();
        MusicSet set = null;
        if (bundle != null)
            set = bundle.getParcelable("KEY_MUSIC_SET");
        if (set == null)
            set = MusicSetUtil.newTracksSet(activity);
        return set;
    }

    // Only these set types show the large collapsing header with artwork
    private boolean updateTitleEnabled() {
        boolean collapse = musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8;
        // Also runs on every configuration change, so the title setting follows the set type
        // rather than staying fixed after first layout.
        collapsingToolbar.setTitleEnabled(collapse);
        return collapse;
    }

    private void updateToolbarHeight() {
        AppBarLayout.LayoutParams collapseParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Uses the screen height in landscape and the width in portrait, so on a 1080-pixel-wide
        // portrait screen the header becomes 1080 × 0.6 = 648 pixels.
        int screenHeight = (int) ((ScreenUtils.isLandscape(activity)
                ? ScreenUtils.getScreenHeight(activity) : ScreenUtils.getScreenWidth(activity)) * 0.6f);
        collapseParams.height = screenHeight;
        collapsingToolbar.setLayoutParams(collapseParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    public void loadData() {
        reloadData();
    }

    @Override
    protected Object loadData(Object arg) {
        // Works on the shared field and returns that same instance, so onDataLoaded can read the
        // field and ignore its parameter.
        DatabaseManager.getInstance().loadMusicSetInfo(musicSet);
        return musicSet;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Content on the status bar is only made light-mode when the host is
        // ActivityShortcutLauncher and the theme is light; every other host gets false.
        StatusBarUtils.setLightStatusBar(activity,
                activity instanceof ActivityShortcutLauncher ? theme.isLightTheme() : false);
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle args) {
        // Must come first, because updateTitleEnabled and the title code read musicSet.
        musicSet = loadMusicSet();
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        // Both action views route to onClick, which tells them apart by view id.
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        ToolbarUtils.autoSizeTitle(toolbar);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // Zero scrims keep the collapsed header from painting a solid color, leaving the fades in
        // onOffsetChanged to control what shows.
        collapsingToolbar.setContentScrimColor(0);
        collapsingToolbar.setStatusBarScrimColor(0);

        AppBarLayout appbarLayout = rootView.findViewById(R.id.appbar_layout);
        appbarLayout.addOnOffsetChangedListener(this);
        albumImage = rootView.findViewById(R.id.musicset_album);
        floatButton = rootView.findViewById(R.id.main_float_button);
        locationView = rootView.findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        updateContent();
    }

    @Override
    protected void onDataLoaded(Object musicSets, Object arg) {
        // Artwork reloads only when the header is in use and the activity is still alive, so a
        // load that finishes late does not touch a dead activity.
        if (collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) {
            ImageLoader.loadMusicSetImage(albumImage, musicSet, R.drawable.default_album_large);
        }
        toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
        // The collapsing header copies the toolbar's title so both show the same name.
        collapsingToolbar.setTitle(toolbar.getTitle());
    }

    @Override
    public void attachLocationView(FloatingActionView floatButton, RecyclerLocationView locationView) {
        if (rootView != null)
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so that it runs on a later main-thread pass; commit() is
                    // asynchronous, so the child may not be in the container yet during
                    // updateContent. With no child, the button is unbound and the index hidden.
                    BaseFragment2 fragment = getChildFragment();
                    if (fragment != null) {
                        fragment.attachLocationView(AlbumMusicFragment.this.floatButton, AlbumMusicFragment.this.locationView);
                    } else {
                        AlbumMusicFragment.this.floatButton.bind(null, null);
                        AlbumMusicFragment.this.locationView.setAllowShown(false);
                    }
                }
            });
    }

    public BaseFragment2 getChildFragment() {
        // Returns null until the committed transaction has added the child.
        return (BaseFragment2) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_more) {
            new MusicSetMenu2(activity, musicSet).show(v);
        } else if (id == R.id.menu_search) {
            // The throttle drops rapid repeat taps, so only one search screen is opened.
            if (ClickThrottle.allowClick()) {
                ActivitySearch.start(activity);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the header height because the screen dimension it depends on changes with
        // orientation.
        if (updateTitleEnabled())
            updateToolbarHeight();
    }

    @Override
    public void onDestroyView() {
        // Clears every dialog tracked by DialogHelper before the views they may refer to are torn
        // down.
        DialogHelper.dismissAll();
        super.onDestroyView();
    }

    // Fades the artwork and the header as the app bar collapses
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        verticalOffset = Math.abs(verticalOffset);
        float p = appBarLayout.getTotalScrollRange();
        // With a 600-pixel scroll range and an offset of 300, percentage is 0.5 and the image is
        // half transparent. A zero range gives percentage 0 and avoids a division by zero.
        float percentage = p > 0 ? ((float) Math.abs(verticalOffset)) / p : 0;
        albumImage.setAlpha(1 - percentage);

        float i2 = toolbar.getHeight() * 0.5f;
        // The header stays fully opaque until the remaining range reaches one toolbar height. With
        // range 600 and a 112-pixel toolbar (i2 = 56), alpha is 1 at offset 488, 0.5 at 516 and 0
        // at 544.
        float alpha = MathUtils.clamp((appBarLayout.getTotalScrollRange() - verticalOffset - i2) / i2, 0f, 1f);
        collapsingToolbar.setAlpha(alpha);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View v) {
        // Returns true only for the two tags handled here, so the base theming covers any other
        // tag.
        if ("toolbarWhite".equals(tag)) {
            // The theme factory's listener is cast to ViewThemeApplier so that the whole toolbar
            // subtree is re-themed.
            ViewThemeApplier viewThemeHelper = (ViewThemeApplier) ThemeManager.getInstance().getThemeFactory().getListener();
            viewThemeHelper.applyThemeToChildren(toolbar, theme);
            return true;
        }
        if ("floatingButton".equals(tag)) {
            if (v instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) v).setNormalColor(theme.getThemeColor());
            }
            if (v instanceof CustomFloatingActionButton2) {
                CustomFloatingActionButton2 button = (CustomFloatingActionButton2) v;
                button.setBackgroundTintList(ColorStateList.valueOf(theme.getThemeColor()));
                button.setRippleColor(0x33FFFFFF);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onEffectChanged(Object message) {
        super.onEffectChanged(message);
        if (message instanceof MusicSetChangedEvent) {
            MusicSetChangedEvent event = (MusicSetChangedEvent) message;
            MusicSet old = event.getOldSet();
            MusicSet newSet = event.getNewSet();
            // Matching on either the old or the new set catches a rename of the shown set. Only
            // the name is copied over, keeping this instance's other state.
            if (old.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }
}
