/*
 * Builds a dialog whose body is a vertical stack of an optional message, an optional list and an
 * optional right-aligned row of buttons, each added only when its Params fields are set. show()
 * reuses a DialogHelper found under params.getKey(activity) or makes a new MaterialDialog, and
 * createContentView is the override that supplies the body views. Params.create fills default
 * sizes, colors and ripple backgrounds, with all sizes in pixels. ListAdapter turns items into
 * rows inflated from LayoutIds.listItem. It styles each row once when inflated and binds text and
 * selection on every getView, with ViewHolder caching each row's views.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.LayoutIds;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ColorUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;
import com.lb.library.Logger;
import com.lb.library.ViewIds;

import java.util.List;

/**
 * Material 风格的列表对话框：标题、列表和按钮。
 */
public class MaterialDialog extends DialogHelper {

	public MaterialDialog(Context context, Params params) {
		super(context, params);
	}

	/**
	 * Does nothing for a finishing activity. A helper already held under params.getKey(activity)
	 * is shown again instead of building a new dialog; the new MaterialDialog made here is not put
	 * into instances by this method.
	 */
	public static void show(Activity activity, Params params) {
		if (activity.isFinishing()) {
			return;
		}

		DialogHelper dialogHelper = DialogHelper.instances.get(params.getKey(activity));
		if (dialogHelper == null) {
			MaterialDialog alterDialog = new MaterialDialog(activity, params);
			dialogHelper = alterDialog;
		}

		dialogHelper.show();
	}

	public static class Params extends BaseParams {
		public int iconResId;
		public String message;
		public int messageTextSize;
		public Typeface messageTypeface;
		public int messageColor;
		public float buttonTextSize;
		public Typeface buttonTypeface;
		public String negativeText;
		public int negativeTextColor;
		public Drawable negativeBackground;
		public String positiveText;
		public int positiveTextColor;
		public Drawable positiveBackground;
		public DialogInterface.OnClickListener negativeListener;
		public DialogInterface.OnClickListener positiveListener;
		public int dividerColor;
		public int accentColor; // 强调色，用于选中项和列表点击效果。
		public AdapterView.OnItemClickListener itemClickListener;
		public AdapterView.OnItemLongClickListener itemLongClickListener;
		public BaseAdapter adapter;
		public List<String> items;
		/**
		 * Row drawn as selected; -1, the default, matches no position, so no row is selected.
		 */
		public int selectedIndex = -1;
		public int itemTextColor;
		public int itemTextSize;


		public Params() {
			// Button labels are upper-cased unless a caller clears allCaps.
			allCaps = true;
		}

		/**
		 * Sizes are converted from sp to pixels here because every text size setter below uses
		 * COMPLEX_UNIT_PX; 16sp becomes about 16 times the font scale in pixels. Width wraps
		 * content, and a dividerColor of 0 makes addList drop the divider.
		 */
		public static MaterialDialog.Params create(Context context, List<String> items) {
			Params builder = new Params();
			builder.id = -10;
			builder.items = items;
			builder.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			builder.messageTextSize = DensityUtils.sp2px(context, 20f);
			builder.itemTextSize = DensityUtils.sp2px(context, 16f);
			builder.buttonTextSize = DensityUtils.sp2px(context, 14f);
			builder.buttonTypeface = builder.messageTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
			builder.background = new ColorDrawable(Color.WHITE);
			builder.dividerColor = 0;
			builder.itemTextColor = 0xFF666666;
			builder.accentColor = 0xFF1A9EF1;
			builder.cancelable = true;
			builder.canceledOnTouchOutside = true;
			builder.dimAmount = 0.35f;
			// Ripple color is the accent color with alpha 0x1A (26), the same alpha ListAdapter
			// gives its row ripple.
			builder.negativeBackground = DrawableUtils.createRippleDrawable(Color.TRANSPARENT, 0x1A1A9EF1);
			builder.negativeTextColor = 0xFF1A9EF1;
			builder.positiveBackground = DrawableUtils.createRippleDrawable(Color.TRANSPARENT, 0x1A1A9EF1);
			builder.positiveTextColor = 0xFF1A9EF1;
			builder.messageColor = Color.BLACK;
			return builder;
		}
	}

	public void addMessage(Context context, Params params, LinearLayout linearLayout) {
		TextView contentView = new TextView(context);
		contentView.setTextColor(params.messageColor);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageTextSize);
		contentView.setText(params.message);
		// Messages longer than two lines are cut off.
		contentView.setMaxLines(2);
		if (params.messageTypeface != null) {
			contentView.setTypeface(params.messageTypeface);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DensityUtils.dp2px(context, 24f);
		layoutParams.leftMargin = DensityUtils.dp2px(context, 24f);
		layoutParams.rightMargin = DensityUtils.dp2px(context, 24f);
		layoutParams.bottomMargin = DensityUtils.dp2px(context, 12f);
		linearLayout.addView(contentView, layoutParams);
	}

	private void addList(Context context, Params params, LinearLayout linearLayout) {
		ListView listView = new ListView(context);
		// Color.TRANSPARENT is 0, the value create() uses, so by default rows have no divider; any
		// other color draws a 1px line.
		if (params.dividerColor == Color.TRANSPARENT) {
			if (Logger.DEBUG) Log.i("CommenMaterialList", "setDivider false");
			listView.setDivider(null);
			listView.setDividerHeight(0);
		} else {
			if (Logger.DEBUG) Log.i("CommenMaterialList", "setDivider true - >" + params.dividerColor);
			listView.setDivider(new ColorDrawable(params.dividerColor));
			listView.setDividerHeight(1);
		}
		// The list's own selector is cleared because styleView gives every row its own ripple
		// background.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(params.itemClickListener);
		listView.setOnItemLongClickListener(params.itemLongClickListener);

		// Built lazily and stored back into params, so the adapter outlives this call; a
		// caller-supplied adapter is used as is.
		if (params.adapter == null) {
			params.adapter = new ListAdapter(context, params);
		}
		listView.setAdapter(params.adapter);
		// 测量一个列表项，估算列表总高度
		View itemView = params.adapter.getView(0, null, null);
		// A measure spec of 0 is UNSPECIFIED, so the row takes its natural height. getView(0)
		// above runs even when items is empty; the default adapter then binds a row without
		// text.
		itemView.measure(0, 0);
		// Estimates total height as one row's height times the row count, using at least one row
		// so an empty list still reserves space. This assumes every row is as tall as the first.
		int h = itemView.getMeasuredHeight() * Math.max(1, params.adapter.getCount());
		// The cap is two thirds of the screen height in portrait and half in landscape. For
		// example, a 1920px portrait screen gives 1280; ten 144px rows make 1440, so the list gets
		// a fixed 1280 and scrolls, while five rows (720) use WRAP_CONTENT.
		int maxHeight = ScreenUtils.getScreenHeight(getContext()) * 2 / (ScreenUtils.isLandscape(getContext()) ? 4 : 3);
		int listHeight = h < maxHeight ? LinearLayout.LayoutParams.WRAP_CONTENT : maxHeight;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
		layoutParams.topMargin = layoutParams.bottomMargin = DensityUtils.dp2px(context, 8f);
		layoutParams.leftMargin = layoutParams.rightMargin = 0;
		linearLayout.addView(listView, layoutParams);
	}

	private void addButtons(final Context context, final Params params, LinearLayout linearLayout) {

		int buttonHeight = DensityUtils.dp2px(getContext(), 36F);
		int buttonPaddingHorizontal = DensityUtils.dp2px(getContext(), 8F);
		int buttonMargin = DensityUtils.dp2px(getContext(), 8F);
		int buttonMinWidth = DensityUtils.dp2px(getContext(), 64F);

		//****行排列的按钮，使用LinearLayout直接布局
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The left padding plus each button's right margin leave a buttonMargin gap at both ends
		// and between buttons.
		buttonLayout.setPadding(buttonMargin, 0, 0, 0);
		//右对齐，垂直居中
		buttonLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
		childParams.topMargin = buttonMargin;
		childParams.bottomMargin = buttonMargin;
		linearLayout.addView(buttonLayout, childParams);

		// Negative is added before positive, so with right gravity the positive button sits at the
		// right edge.
		if (params.negativeText != null) {
			TextView textView = new TextView(context);
			textView.setTextColor(params.negativeTextColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			textView.setText(params.negativeText);
			textView.setText(params.allCaps ? params.negativeText.toUpperCase() : params.negativeText);
			textView.setSingleLine();
			textView.setGravity(Gravity.CENTER);
			if (params.buttonTypeface != null) {
				textView.setTypeface(params.buttonTypeface);
			}
			textView.setPadding(buttonPaddingHorizontal, 0, buttonPaddingHorizontal, 0);
			textView.setMinWidth(buttonMinWidth);
			ViewUtils.setBackground(textView, params.negativeBackground);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A supplied listener replaces the default dismiss, so it must close the
					// dialog itself if the dialog should close.
					if (params.negativeListener != null) {
						params.negativeListener.onClick(MaterialDialog.this, DialogInterface.BUTTON_NEGATIVE);
					} else {
						MaterialDialog.this.dismiss();
					}
				}
			});
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			param.rightMargin = buttonMargin;
			buttonLayout.addView(textView, param);
		}

		if (params.positiveText != null) {
			TextView textView = new TextView(context);
			textView.setTextColor(params.positiveTextColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			textView.setText(params.positiveText);
			textView.setSingleLine();
			if (params.buttonTypeface != null) {
				textView.setTypeface(params.buttonTypeface);
			}
			textView.setText(params.allCaps ? params.positiveText.toUpperCase() : params.positiveText);
			textView.setPadding(buttonPaddingHorizontal, 0, buttonPaddingHorizontal, 0);
			textView.setGravity(Gravity.CENTER);
			textView.setMinWidth(buttonMinWidth);
			ViewUtils.setBackground(textView, params.positiveBackground);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as the negative button: the dialog dismisses itself only when no
					// listener is set.
					if (params.positiveListener != null) {
						params.positiveListener.onClick(MaterialDialog.this, DialogInterface.BUTTON_POSITIVE);
					} else {
						MaterialDialog.this.dismiss();
					}
				}
			});
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			param.rightMargin = buttonMargin;
			buttonLayout.addView(textView, param);
		}
	}

	@Override
	protected View createContentView(Context context, DialogHelper.BaseParams baseParams) {
		// The cast assumes the params given to the constructor are MaterialDialog.Params.
		Params params = (Params) baseParams;
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(0, 0, 0, 0);
		if (params.message != null) {
			addMessage(context, params, contentLayout);
		}
		// A list is shown for either items or a custom adapter, below the message if there is one.
		if (params.items != null || params.adapter != null) {
			addList(context, params, contentLayout);
		}
		if (params.positiveText != null || params.negativeText != null) {
			addButtons(context, params, contentLayout);
		}
		return contentLayout;
	}

	public static class ListAdapter extends BaseAdapter {
		protected final Context context;
		protected int rippleColor;
		protected Params params;

		public ListAdapter(Context context, Params params) {
			this.context = context;
			this.params = params;
			// The ripple color falls back through the accent, positive, negative and message
			// colors, taking the first one that is not 0, then black.
			int color = params.accentColor;
			if (color == 0) {
				color = params.positiveTextColor;
				if (color == 0) {
					color = params.negativeTextColor;
					if (color == 0) {
						color = params.messageColor;
						if (color == 0) {
							color = Color.BLACK;
						}
					}
				}
			}
			// Keeps the chosen color's RGB at alpha 26 of 255, about 10%; for example, accent
			// 0xFF1A9EF1 gives 0x1A1A9EF1.
			rippleColor = Color.argb(26, Color.red(color), Color.green(color), Color.blue(color));
		}

		protected void bindView(ViewHolder holder, int position) {
			// Selection is set on the icon, indicator and title so their state-based colors follow
			// selectedIndex.
			boolean selected = position == params.selectedIndex;
			holder.getIcon().setSelected(selected);
			holder.getIndicator().setSelected(selected);
			holder.getTitle().setSelected(selected);
			// The bounds check lets addList bind row 0 of an empty list without calling getItem.
			holder.getTitle().setText(position < getCount() ? getItem(position) : null);
		}

		@Override
		public int getCount() {
			return params.items != null ? params.items.size() : 0;
		}

		@Override
		public String getItem(int position) {
			// Only reached for positions below getCount, which is 0 when items is null.
			return params.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			// Styling runs only when a row is inflated; recycled rows keep their style and are
			// only rebound.
			if (convertView == null) {
				// Inflated without a parent, so the row root's own layout params from the layout
				// file are not applied.
				convertView = LayoutInflater.from(context).inflate(LayoutIds.listItem, null);
				h = new ViewHolder(convertView, params);
				styleView(h, rippleColor);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			bindView(h, position);
			return convertView;
		}

		protected void styleView(ViewHolder holder, int rippleColor) {

			// The icon is set and shown only when iconResId is non-zero; otherwise it keeps the
			// visibility from the layout.
			if (params.iconResId != 0) {
				// The icon tint is the item text color at alpha 0x99 (153 of 255, about 60%); for
				// example, 0xFF666666 becomes 0x99666666.
				int iconColor = androidx.core.graphics.ColorUtils.setAlphaComponent(params.itemTextColor, 0x99);
				holder.getIcon().setImageResource(params.iconResId);
				androidx.core.widget.ImageViewCompat.setImageTintList(holder.getIcon(), ColorUtils.createColorStateList(iconColor, params.accentColor));
				holder.getIcon().setVisibility(View.VISIBLE);
			}
			holder.getTitle().setTextColor(ColorUtils.createColorStateList(params.itemTextColor, params.accentColor));
			holder.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, params.itemTextSize);
			ViewUtils.setBackground(holder.getRoot(), DrawableUtils.createRippleDrawable(Color.TRANSPARENT, rippleColor));
		}
	}

	/**
	 * Caches the row's views, found once by id, so getView does not search for them on every bind.
	 */
	public static class ViewHolder {
		private final View root;
		private final ImageView icon;
		private final ImageView indicator;
		private final TextView title;

		public ViewHolder(View convertView, Params params) {
			root = convertView;
			icon = (ImageView) convertView.findViewById(ViewIds.icon);
			indicator = (ImageView) convertView.findViewById(ViewIds.indicator);
			title = (TextView) convertView.findViewById(ViewIds.title);
		}

		public View getRoot() {
			return root;
		}

		public ImageView getIcon() {
			return icon;
		}

		public ImageView getIndicator() {
			return indicator;
		}

		public TextView getTitle() {
			return title;
		}
	}
}
