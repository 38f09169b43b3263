/*
 * Lays out NavigationItem children in a horizontal bar and keeps their sizes, colors and selected
 * state in step. After inflation it pushes its icon size, text size, gap and colors to every item
 * and hides any other child. Selection indexes count NavigationItem children only. Once
 * setViewPager is called, tapping an item switches the pager page; onPageSelected then stores the
 * page in MainActivity.currentPage and highlights the matching item.
 */
package com.prisario.music.view.navigationbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.MainActivity;
import com.lb.library.DensityUtils;

import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;
import app.ui.attrs.AttrIds;
import app.music.util.ColorUtil;
import app.music.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationLayout extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Defaults kept when the layout has no XML attributes; -1 is opaque white, and both colors are
     * replaced only in the attribute branch of the constructor.
     */
    private int normalColor = -1;
    private int selectedColor = Color.BLACK;

    private int iconSize;
    private int textSize;
    private int verticalPadding;
    /**
     * -1 means nothing is selected yet, so the first checkItem call for any real index always
     * applies.
     */
    private int checkedPosition = -1;

    private ViewPager viewPager;

    public NavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
        iconSize = DensityUtils.dp2px(context, 20);
        textSize = DensityUtils.sp2px(context, 12);
        verticalPadding = DensityUtils.dp2px(context, 5);

        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.navigationLayoutAttrs);
            iconSize = (int) typedArray.getDimension(0, iconSize);
            textSize = (int) typedArray.getDimension(3, textSize);
            verticalPadding = (int) typedArray.getDimension(4, verticalPadding);
            // Unset colors fall back to the current theme: its theme color for selection, and for
            // the normal state white with alpha 0.8 when the theme type is 2, otherwise 0.6.
            selectedColor = typedArray.getColor(1, theme.getThemeColor());
            normalColor = typedArray.getColor(2,
                    ColorUtil.withAlpha(Color.WHITE, theme.getType() == 2 ? 0.8f : 0.6f));
            typedArray.recycle();
        }
    }

    public void selectItem(int position) {
        checkItem(position, false);
    }

    public void checkItem(int position, boolean changeFragment) {
        // Repeating the current position does nothing; otherwise the item at that index among
        // NavigationItem children is selected and every other item is cleared, so -1 or an
        // out-of-range index clears them all.
        if (checkedPosition != position) {
            checkedPosition = position;
            int index = 0;
            for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof NavigationItem) {
                    ((NavigationItem) child).setSelected(position == index++);
                }
            }
        }
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                ((NavigationItem) child).setColors(normalColor, selectedColor);
            }
        }
    }

    public int getCheckItemPosition() {
        return checkedPosition;
    }

    @Override
    public void onClick(View v) {
        int position = -1;
        // Finds v's index among NavigationItem children; onFinishInflate attaches this listener,
        // and setViewPager replaces it on each item.
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                position++;
                if (child == v) {
                    break;
                }
            }
        }
        checkItem(position, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<View> textViews = new ArrayList<>();
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                NavigationItem item = (NavigationItem) child;
                // The bar's values are applied after the children are built, so sizes and colors
                // from the bar's XML override each item's own attributes.
                item.setIconSize(iconSize);
                item.setTextSize(textSize);
                item.setVerticalPadding(verticalPadding);
                item.setColors(normalColor, selectedColor);
                item.setOnClickListener(this);
                textViews.add(item.getTextView());
            } else {
                // Children that aren't NavigationItem are hidden and left out of the index count.
                child.setVisibility(GONE);
            }
        }
        // The label views are gathered so MusicUtils.equalizeHeights receives all of them
        // together.
        MusicUtils.equalizeHeights(this, textViews);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the page in MainActivity's static field, which setViewPager reads to restore that
        // page.
        MainActivity.currentPage = position;
        selectItem(position);
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                ((NavigationItem) child).setIconSize(this.iconSize);
            }
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                ((NavigationItem) child).setTextSize(this.textSize);
            }
        }
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                ((NavigationItem) child).setVerticalPadding(this.verticalPadding);
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);

        // The listener is added first, so when this jump changes the page, onPageSelected runs and
        // highlights the item; if the pager already shows that page, ViewPager does not call the
        // listener.
        this.viewPager.setCurrentItem(MainActivity.currentPage, false);
        int position = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                position++;
                final int finalPosition = position;
                // Replaces the click listener set in onFinishInflate: item n now sets pager page n
                // without animation, and the highlight follows through onPageSelected.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NavigationLayout.this.viewPager != null)
                            NavigationLayout.this.viewPager.setCurrentItem(finalPosition, false);
                    }
                });
            }
        }
    }
}
