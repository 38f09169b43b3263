/*
 * Builds a tab item as a vertical stack of an icon above a label of up to two lines, sized and
 * colored from XML attributes or setters. The normal and selected colors tint both the label and
 * the icon, and setSelected switches between them. Disabling fades the whole item to 30% opacity.
 * All sizes are held in pixels.
 */
package com.prisario.music.view.navigationbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ImageViewCompat;

import com.lb.library.DensityUtils;

import app.ui.attrs.AttrIds;

public class NavigationItem extends LinearLayout {

	private ImageView iconView;
	private TextView textView;

	private int iconSize;
	private int textSize;
	private int verticalPadding;

	/**
	 * -1 as an ARGB int is opaque white, the default unselected color.
	 */
	private int normalColor = -1;
	private int selectedColor = Color.BLACK;

	public NavigationItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public NavigationItem(Context wrapper, AttributeSet attrs, int defStyle) {
		super(wrapper, attrs, defStyle);
		init(wrapper, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);
		// Sizes are converted to pixels here; the setters below also take pixel values.
		int padding = DensityUtils.dp2px(context, 8.0F);
		setPadding(0, padding, 0, padding);

		iconView = new AppCompatImageView(context);
		textView = new AppCompatTextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText(android.R.string.unknownName);
		textView.setMaxLines(2);
		addView(iconView);
		addView(textView);

		iconSize = DensityUtils.dp2px(context, 20);
		textSize = DensityUtils.sp2px(context, 12);
		verticalPadding = DensityUtils.dp2px(context, 5);

		if (attrs != null) {
			// Attributes are read by index into AttrIds.navigationItemAttrs: 0 icon, 1 icon size,
			// 2 normal color, 3 selected color, 4 label text, 5 text size, 6 icon-to-label gap;
			// each missing one keeps the default set above.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.navigationItemAttrs);
			int src = typedArray.getResourceId(0, 0);
			if (src != 0) {
				Drawable drawable = AppCompatResources.getDrawable(getContext(), src);
				iconView.setImageDrawable(drawable);
			}
			String text = typedArray.getString(4);
			if (text != null) {
				textView.setText(text);
			}
			iconSize = (int) typedArray.getDimension(1, iconSize);
			textSize = (int) typedArray.getDimension(5, textSize);
			verticalPadding = (int) typedArray.getDimension(6, verticalPadding);
			selectedColor = typedArray.getColor(3, selectedColor);
			normalColor = typedArray.getColor(2, normalColor);
			typedArray.recycle();
		}
		// Applies the final values to the child views and paints the unselected colors, so the
		// item is colored before any selection happens.
		setIconSize(iconSize);
		setVerticalPadding(verticalPadding);
		setTextSize(textSize);
		setSelected(false);
	}

	public void setColors(int normalColor, int selectedColor) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		// Re-applies the current state so the new colors show at once.
		setSelected(isSelected());
	}

	public TextView getTextView() {
		return textView;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1.0f : 0.3F);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
		// The icon was added in init with LinearLayout's default params; width and height get the
		// same value, giving a square icon box.
		LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.height = layoutParams.width = this.iconSize;
			iconView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		textView.setTextColor(selected ? selectedColor : normalColor);
		ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(selected ? selectedColor : normalColor));
	}

	public void setText(int resId) {
		textView.setText(resId);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		// Uses COMPLEX_UNIT_PX because textSize already holds pixels; passing it as sp would scale
		// it a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
	}

	public void setVerticalPadding(int verticalPadding) {
		this.verticalPadding = verticalPadding;
		LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
		if (layoutParams != null) {
			// The gap is the icon's bottom margin, the space between icon and label.
			layoutParams.bottomMargin = this.verticalPadding;
			iconView.setLayoutParams(layoutParams);
		}
	}

}
