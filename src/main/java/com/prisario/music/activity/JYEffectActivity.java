/*
 * Shows a swipeable pager of visualizer effects, with a toolbar switch for the effect feature and
 * a button that applies or clears the effect on the current page. Clicks and page changes write
 * the enabled flag and the effect type to MusicPreferences, and refreshState reads both back to
 * set the selected states and the button text. Turning an effect on needs the record-audio
 * permission. When it is missing, requestPermission records in effectTag whether the page should
 * also be saved, and a grant reaching handlePermissionResult or onActivityResult ends in
 * enableEffect. While resumed, FFT frames go only to the effect view of the current page.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareUtil;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter.ItemHolder;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StatusBarUtils;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.permission.PermissionDialog;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionUtils;

import app.core.skin.theme.Theme;
import app.core.music.data.effect.EffectItem;
import com.prisario.music.view.viewpager.transformer.EffectPageTransformer;
import app.audio.effects.VisualizerController;
import app.music.util.EffectDataFactory;
import app.music.util.MusicPreferences;
import app.music.util.ThemeDialogs;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one visualizer effect per pager page and turn effects on or off. The pager
 * index doubles as the stored effect type, so page order must match the effect type numbering. As
 * a visualizer listener it receives FFT frames while resumed.
 */
public class JYEffectActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, VisualizerController.VisualizerListener {
    private SelectBox view_soundeffect;
    private TextView view_switcher;
    private ViewPager view_pager;
    private EffectPagerAdapter mAdapter;
    /**
     * The single permission checked by every enabling path; the visualizer is set active only when
     * it is held.
     */
    private static final String[] PERMISSION = {
            Manifest.permission.RECORD_AUDIO};
    /**
     * True when the pending permission request came from the apply button, so enableEffect also
     * saves the current page as the effect type; false when it came from the toolbar switch, which
     * only turns the feature on.
     */
    private boolean effectTag;

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only the "selectAll" and "applyButton" tags are themed here, and all other tags fall
        // through to the base class. When the background and theme colors are equal, the on-theme
        // normal/selected pair is used, since a theme-colored tint would match the background.
        if ("selectAll".equals(tag)) {
            int colorNormal;
            int colorSelect;
            if (theme.getBackgroundColor() == theme.getThemeColor()) {
                colorNormal = theme.getNormalOnThemeColor();
                colorSelect = theme.getSelectedOnThemeColor();
            } else {
                colorNormal = theme.getSecondaryTextColor();
                colorSelect = theme.getThemeColor();
            }
            ColorStateList csl = ColorUtils.createColorStateList(colorNormal, colorSelect);
            ImageViewCompat.setImageTintList((ImageView) view, csl);
            return true;
        } else if ("applyButton".equals(tag)) {
            int radius = DensityUtils.dp2px(this, 20);
            int stroke = DensityUtils.dp2px(this, 1);
            // Both state drawables share a 20dp corner radius. One is filled with the theme color,
            // with white at alpha 0x1A as its second color; the other is a 1dp outline in the
            // theme and pressed colors.
            Drawable button = ColorUtils.createStateDrawable(
                    DrawableUtils.createFilledDrawable(theme.getThemeColor(), (0x1A << 24) | 0xFFFFFF, radius),
                    DrawableUtils.createStrokeDrawable(radius, stroke, theme.getThemeColor(), theme.getPressedColor()), null);
            ViewUtils.setBackground(view, button);
            TextView textView = (TextView) view;
            textView.setTextColor(ColorUtils.createColorStateList(Color.WHITE, theme.getThemeColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // The toolbar switch flips the global enabled flag. Turning it off never needs the
        // permission. Turning it on does, and without the permission the flag stays unchanged
        // until the permission result arrives.
        if (v == view_soundeffect) {
            boolean effectState = MusicPreferences.getInstance().isEffectEnable();
            if (effectState || PermissionUtils.hasPermissions(this, PERMISSION)) {
                MusicPreferences.getInstance().setEffectEnable(!effectState);
                this.refreshState(false);
            } else {
                requestPermission(false);
            }
        } else {
            // Apply button: on the page matching the stored type it toggles the effect; on any
            // other page it makes that page the stored type and turns effects on. Example: stored
            // type 2 and enabled, user on page 2 gives disabled; user on page 4 gives type 4,
            // enabled.
            if (view_pager.getCurrentItem() == MusicPreferences.getInstance().getEffectType()) {
                if (MusicPreferences.getInstance().isEffectEnable()) {
                    MusicPreferences.getInstance().setEffectEnable(false);
                } else {
                    if (PermissionUtils.hasPermissions(this, PERMISSION)) {
                        MusicPreferences.getInstance().setEffectEnable(true);
                    } else {
                        // Returns before refreshState because nothing has changed yet;
                        // enableEffect refreshes once the permission is granted.
                        requestPermission(true);
                        return;
                    }
                }
            } else {
                if (PermissionUtils.hasPermissions(this, PERMISSION)) {
                    MusicPreferences.getInstance().setEffectEnable(true);
                    MusicPreferences.getInstance().setEffectType(view_pager.getCurrentItem());
                } else {
                    requestPermission(true);
                    return;
                }
            }
            this.refreshState(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        // Only the page that became current starts its album rotation; every other live holder is
        // stopped. A selected page is the current one, whether the user or the code chose it.
        this.refreshState(false);
        List<ItemHolder> activeList = mAdapter.getActiveHolders();
        for (ItemHolder holder : activeList) {
            EffectHolder vh = (EffectHolder) holder;
            int currentPos = vh.getPosition();
            int activePos = view_pager.getCurrentItem();
            if (currentPos == activePos) {
                vh.view_album.setRotateEnabled(true);
            } else {
                vh.view_album.setRotateEnabled(false);
            }
        }
    }

    @Override
    public void onWaveformData(byte[] data) {
    }

    @Override
    public void onStateChanged(boolean opened) {
    }

    @Override
    public void onFftData(byte[] data) {
        // Only the current page's view is put into play state and given the frame; every other
        // live holder is set to not playing.
        List<ItemHolder> activeList = mAdapter.getActiveHolders();
        for (ItemHolder holder : activeList) {
            EffectHolder vh = (EffectHolder) holder;
            int currentPos = vh.getPosition();
            int activePos = view_pager.getCurrentItem();
            if (currentPos == activePos) {
                vh.view_effect.setPlayState(true);
                vh.view_effect.setVisualizerData(data);
            } else {
                vh.view_effect.setPlayState(false);
            }
        }
    }

    /**
     * Reads both preferences back and mirrors them in the UI; needUpdatePosition is true only from
     * initView, where the pager jumps to the saved type. The apply button reads as selected only
     * when effects are on and the shown page is the saved type, and its text then offers to stop
     * the effect.
     */
    private void refreshState(boolean needUpdatePosition) {
        boolean effectState = MusicPreferences.getInstance().isEffectEnable();
        int effectType = MusicPreferences.getInstance().getEffectType();
        if (needUpdatePosition) {
            view_pager.setCurrentItem(effectType);
        }
        view_soundeffect.setSelected(effectState);
        view_switcher.setSelected(effectState && view_pager.getCurrentItem() == effectType);
        view_switcher.setText(view_switcher.isSelected() ? R.string.not_use_effect : R.string.use_effect);
    }

    /**
     * Shared end of both grant paths: it marks the visualizer active and turns effects on. If the
     * request came from the apply button (effectTag), it also saves the current page as the type,
     * because that click returned before saving it.
     */
    private void enableEffect() {
        VisualizerController.setActive(true);
        MusicPreferences.getInstance().setEffectEnable(true);
        if (effectTag) {
            MusicPreferences.getInstance().setEffectType(view_pager.getCurrentItem());
        }
        refreshState(false);
    }

    /**
     * Stores the caller in the effectTag field, then asks for record-audio with a themed
     * explanation dialog. Request code 12307 is reused by onPermissionsDenied and checked in
     * onActivityResult, tying the three steps into one flow.
     */
    private void requestPermission(boolean effectTag) {
        this.effectTag = effectTag;
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(this);
        builder.title = getString(R.string.permission_title);
        builder.message = getString(R.string.permission_record_ask);
        PermissionRequest.Builder request = new PermissionRequest.Builder(this, 12307, PERMISSION);
        request.setDialogParams(builder);
        PermissionUtils.request(request.build());
    }

    @Override
    public void handlePermissionResult(int requestCode, List<String> deniedList) {
        // Rechecks the permission directly rather than reading deniedList; a grant enables the
        // effect, and anything else shows the denial dialog.
        if (PermissionUtils.hasPermissions(this, PERMISSION)) {
            VisualizerController.setActive(true);
            enableEffect();
        } else {
            onPermissionsDenied(requestCode, deniedList);
        }
    }

    /**
     * Measure hook for the square item frame; EffectHolder builds it with ratio 0.68.
     */
    private static final class SquareSizeProvider implements SquareUtil.SquareSize {
        private final float ratio;

        public SquareSizeProvider(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the smaller of the two incoming values, scales it by ratio and returns the
            // same EXACTLY size for width and height, which keeps the frame square. Example: 1000
            // and 800 with ratio 0.68 give (int)(800 * 0.68) = 544 for both.
            int size = (int) (Math.min(widthMeasureSpec, heightMeasureSpec) * ratio);
            return new int[]{
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)};
        }
    }

    /**
     * Adapts the effect list to the recycling pager. A page's position is its index into
     * effectItems, so pages and stored effect types share one numbering.
     */
    private class EffectPagerAdapter extends RecyclingPagerAdapter {
        private List<EffectItem> effectItems = new ArrayList<>();
        LayoutInflater layoutInflater;

        public EffectPagerAdapter(LayoutInflater inflater) {
            this.layoutInflater = inflater;
        }

        @Override
        public int getCount() {
            return effectItems.size();
        }

        @Override
        public boolean isHolderStale(ItemHolder holder) {
            // A holder is stale when the item now at its position is not equal to the one it was
            // last bound with, for example after setEffects replaced the list.
            EffectHolder currHolder = (EffectHolder) holder;
            EffectItem item = effectItems.get(holder.getPosition());
            if (item.equals(currHolder.item)) {
                return false;
            }
            return true;
        }

        @Override
        public void bindHolder(ItemHolder holder) {
            EffectHolder vh = (EffectHolder) holder;
            EffectItem item = effectItems.get(holder.getPosition());
            vh.bind(item);
        }

        @Override
        public ItemHolder createHolder(int viewType) {
            return new EffectHolder(layoutInflater.inflate(R.layout.activity_jyeffect_item, null));
        }

        /**
         * Copies the given items into the adapter's own list and notifies the pager; initView
         * calls this before the adapter is attached.
         */
        public void setEffects(List<EffectItem> items) {
            effectItems.clear();
            effectItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Per-page views plus the item they show; item is what isHolderStale compares against.
     */
    private class EffectHolder extends ItemHolder {
        ImageView view_bg;
        TextView view_name;
        RotationalView view_album;
        EffectItem item;
        EffectView view_effect;

        public EffectHolder(View itemView) {
            super(itemView);
            view_name = itemView.findViewById(R.id.title);
            view_bg = itemView.findViewById(R.id.effect_bg);
            view_effect = itemView.findViewById(R.id.effectView);
            view_album = itemView.findViewById(R.id.album);
            SquareFrameLayout lay = itemView.findViewById(R.id.square_layout);
            lay.setSquare(new SquareSizeProvider(0.68f));
        }

        /**
         * Only the page that is current at bind time spins its album art, matching what
         * onPageSelected does later. The page position selects the effect drawable, and item.color
         * is a color resource id resolved here.
         */
        public void bind(EffectItem item) {
            this.item = item;
            view_bg.setImageDrawable(createRoundedDrawable(item.background, DensityUtils.dp2px(JYEffectActivity.this, 8)));
            view_album.setImageDrawable(item.album);
            view_album.setRotateEnabled(getPosition() == view_pager.getCurrentItem());
            view_name.setText(item.name);
            view_effect.setEffectDrawable(getPosition());
            view_effect.setColor(getResources().getColor(item.color));
        }
    }

    /**
     * The effect's blurred picture with rounded corners.
     */
    private Drawable createRoundedDrawable(int resId, int radius) {
        // When the resource cannot be decoded as a bitmap, null is returned and the background
        // image is left empty.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jyeffect;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The on/off layout fills the toolbar and holds the title and the sound effect switch box.
        View actionView = getLayoutInflater().inflate(R.layout.layout_on_off, null);
        Toolbar.LayoutParams nParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        toolbar.addView(actionView, nParams);
        TextView title = actionView.findViewById(R.id.title);
        title.setText(getString(R.string.equalizer_sound_effect));

        view_soundeffect = actionView.findViewById(R.id.sound_effect_box);
        view_soundeffect.setOnClickListener(this);
        view_switcher = rootView.findViewById(R.id.use_effect);
        view_switcher.setOnClickListener(this);

        mAdapter = new EffectPagerAdapter(getLayoutInflater());
        // The adapter gets its data before it is attached, so the pager's first layout already has
        // every effect page.
        mAdapter.setEffects(EffectDataFactory.getEffectItems());
        view_pager = rootView.findViewById(R.id.viewpager);
        view_pager.addOnPageChangeListener(this);
        // Keeps two pages on each side alive, so several holders can be live at once; onFftData
        // and onPageSelected therefore have to pick out the current one.
        view_pager.setOffscreenPageLimit(2);
        view_pager.setPageTransformer(false, new EffectPageTransformer());
        view_pager.setAdapter(mAdapter);

        View parentView = rootView.findViewById(R.id.viewpager_parent);
        // Touches on the pager's parent are handed to the pager, so swipes outside the pager's own
        // bounds still turn pages.
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (view_pager != null) {
                    return view_pager.onTouchEvent(event);
                }
                return false;
            }
        });
        // Moves the pager to the saved type and syncs both controls; the visualizer is then active
        // only if record-audio is already held.
        refreshState(true);
        VisualizerController.setActive(PermissionUtils.hasPermissions(this, PERMISSION));
    }

    /**
     * Shown after a refusal: a themed dialog built with the same 12307 code, whose outcome comes
     * back through onActivityResult.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(this);
        builder.title = getString(R.string.permission_title);
        builder.message = getString(R.string.permission_record_ask);
        PermissionDialog.Builder dialogBuilder = new PermissionDialog.Builder(this);
        dialogBuilder.setDialogParams(builder);
        dialogBuilder.setRequestCode(12307);
        dialogBuilder.build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result for the 12307 flow: rechecks the permission and either enables the effect or
        // switches the visualizer off.
        if (requestCode == 12307) {
            if (PermissionUtils.hasPermissions(this, PERMISSION)) {
                VisualizerController.setActive(true);
                enableEffect();
            } else {
                VisualizerController.setActive(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so FFT callbacks reach this activity only while it is in the
        // foreground.
        VisualizerController.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VisualizerController.addListener(this);
    }
}
