package com.lb.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.LayoutIds;
import com.lb.library.ViewIds;

import java.util.List;

/**
 * Shows simple dialogs described by a {@link DialogBuilder}: a title, a message or a custom view,
 * an optional item list and up to two buttons.
 */
public class DialogUtils {

    private static int lastId;

    /**
     * Shows the dialog for this builder. A dialog already showing for the same builder (or the
     * same tag) in this activity is kept instead of opening a second one.
     */
    public static void show(Activity activity, DialogBuilder builder) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHelper dialog = DialogHelper.instances.get(builder.getKey(activity));
        if (dialog == null) {
            dialog = new CommonDialog(activity, builder);
        }
        dialog.show();
    }

    /**
     * What a dialog of {@link #show(Activity, DialogBuilder)} shows. Colours of 0 count as unset;
     * the window background is {@link #background} when set, else {@link #backgroundColor}.
     */
    public static class DialogBuilder extends DialogHelper.BaseParams {
        public String title;
        public String message;
        /** Placed below the title with the message's side margins, e.g. an input field. */
        public View contentView;
        /** Placed below the title across the full width, without margins. */
        public View customView;
        public List<? extends CharSequence> items;
        public AdapterView.OnItemClickListener itemClickListener;
        /** The list row drawn as selected; -1 for none. */
        public int selectedIndex = -1;
        public String positiveText;
        public String negativeText;
        /** Called on a click; without a listener the button just dismisses the dialog. */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener onDismissListener;
        /** The window's soft input mode (WindowManager.LayoutParams.SOFT_INPUT_*); 0 keeps it. */
        public int softInputMode;
        /** When set, dialogs with the same tag share one key, so only one of them shows at a time. */
        public String tag;
        public int backgroundColor;
        /** Title colour; 0 uses {@link #messageColor}. */
        public int textColor;
        /** Colour of the message and of the list rows. */
        public int messageColor;
        /** Colour of the selected row and of the row press feedback. */
        public int accentColor;
        public int positiveTextColor;
        public int negativeTextColor;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        /** List row text size in pixels. */
        public float itemTextSize;
        /** Draws thin lines between the list rows. */
        public boolean showDivider;

        public static DialogBuilder create(Context context) {
            DialogBuilder builder = new DialogBuilder();
            // Each builder gets its own id, so two builders never share a dialog by accident.
            builder.id = ++lastId;
            builder.backgroundColor = Color.WHITE;
            builder.messageColor = Color.BLACK;
            builder.accentColor = 0xFF1A9EF1;
            builder.positiveTextColor = 0xFF1A9EF1;
            builder.negativeTextColor = 0xFF1A9EF1;
            builder.positiveBackground = DrawableUtils.createRippleDrawable(Color.TRANSPARENT, 0x1A1A9EF1);
            builder.negativeBackground = DrawableUtils.createRippleDrawable(Color.TRANSPARENT, 0x1A1A9EF1);
            builder.itemTextSize = DensityUtils.sp2px(context, 16f);
            return builder;
        }

        @Override
        public String getKey(Activity activity) {
            if (tag != null) {
                return DialogHelper.activityKey(activity) + "tag:" + tag;
            }
            return super.getKey(activity);
        }
    }

    private static class CommonDialog extends DialogHelper {

        CommonDialog(Context context, DialogBuilder builder) {
            super(context, builder);
            setOnDismissListener(builder.onDismissListener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DialogBuilder builder = (DialogBuilder) params;
            Window window = getWindow();
            if (window != null) {
                if (builder.background == null && builder.backgroundColor != 0) {
                    window.setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
                }
                if (builder.softInputMode != 0) {
                    window.setSoftInputMode(builder.softInputMode);
                }
            }
        }

        @Override
        protected View createContentView(Context context, DialogHelper.BaseParams baseParams) {
            DialogBuilder builder = (DialogBuilder) baseParams;
            int margin = DensityUtils.dp2px(context, 24f);
            int gap = DensityUtils.dp2px(context, 16f);
            int messageColor = builder.messageColor != 0 ? builder.messageColor : Color.BLACK;

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // Each section carries its own top margin; the root only pads the top.
            root.setPadding(0, DensityUtils.dp2px(context, 4f), 0, 0);

            if (builder.title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(builder.title);
                titleView.setTextColor(builder.textColor != 0 ? builder.textColor : messageColor);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                root.addView(titleView, marginParams(margin, gap));
            }
            if (builder.message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(builder.message);
                messageView.setTextColor(messageColor);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                root.addView(messageView, marginParams(margin, gap));
            }
            if (builder.contentView != null) {
                detach(builder.contentView);
                root.addView(builder.contentView, marginParams(margin, gap));
            }
            if (builder.customView != null) {
                detach(builder.customView);
                root.addView(builder.customView, marginParams(0, DensityUtils.dp2px(context, 8f)));
            }
            if (builder.items != null) {
                addList(context, builder, root, messageColor);
            }
            if (builder.positiveText != null || builder.negativeText != null) {
                addButtons(context, builder, root);
            } else {
                root.setPadding(0, root.getPaddingTop(), 0, gap);
            }
            return root;
        }

        private void addList(Context context, DialogBuilder builder, LinearLayout root, int textColor) {
            ListView listView = new ListView(context);
            if (builder.showDivider) {
                listView.setDivider(new ColorDrawable((textColor & 0x00FFFFFF) | 0x1F000000));
                listView.setDividerHeight(1);
            } else {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setAdapter(new ItemAdapter(context, builder, textColor));
            listView.setOnItemClickListener(builder.itemClickListener);
            // Weight 1 lets the list shrink and scroll when the dialog would outgrow the screen,
            // so the buttons below it stay visible.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.topMargin = DensityUtils.dp2px(context, 8f);
            root.addView(listView, lp);
        }

        private void addButtons(Context context, DialogBuilder builder, LinearLayout root) {
            int buttonMargin = DensityUtils.dp2px(context, 8f);
            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            buttonLayout.setPadding(buttonMargin, 0, 0, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 36f));
            lp.topMargin = DensityUtils.dp2px(context, 16f);
            lp.bottomMargin = buttonMargin;
            root.addView(buttonLayout, lp);

            // The negative button comes first, so it sits left of the positive one.
            if (builder.negativeText != null) {
                addButton(context, builder, buttonLayout, builder.negativeText, builder.negativeTextColor,
                        builder.negativeBackground, builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
            if (builder.positiveText != null) {
                addButton(context, builder, buttonLayout, builder.positiveText, builder.positiveTextColor,
                        builder.positiveBackground, builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
            }
        }

        private void addButton(Context context, DialogBuilder builder, LinearLayout buttonLayout, String text,
                               int textColor, Drawable background, final DialogInterface.OnClickListener listener,
                               final int which) {
            int padding = DensityUtils.dp2px(context, 8f);
            TextView button = new TextView(context);
            button.setText(builder.allCaps ? text.toUpperCase() : text);
            button.setTextColor(textColor != 0 ? textColor : builder.accentColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            button.setSingleLine();
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, 0, padding, 0);
            button.setMinWidth(DensityUtils.dp2px(context, 64f));
            if (background != null) {
                button.setBackground(background);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener decides itself whether the dialog closes.
                    if (listener != null) {
                        listener.onClick(CommonDialog.this, which);
                    } else {
                        dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.rightMargin = padding;
            buttonLayout.addView(button, lp);
        }

        private static LinearLayout.LayoutParams marginParams(int sideMargin, int topMargin) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = sideMargin;
            lp.rightMargin = sideMargin;
            lp.topMargin = topMargin;
            return lp;
        }

        /** A view kept in a builder may still sit in an earlier dialog's layout. */
        private static void detach(View view) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Rows of the builder's items, drawn with the library's list row layout.
     */
    private static class ItemAdapter extends BaseAdapter {
        private final Context context;
        private final DialogBuilder builder;
        private final ColorStateList textColors;
        private final ColorStateList indicatorColors;
        private final int rippleColor;

        ItemAdapter(Context context, DialogBuilder builder, int textColor) {
            this.context = context;
            this.builder = builder;
            int accent = builder.accentColor != 0 ? builder.accentColor : textColor;
            int[][] states = {{android.R.attr.state_selected}, {}};
            textColors = new ColorStateList(states, new int[]{accent, textColor});
            indicatorColors = ColorStateList.valueOf(accent);
            // About 10 % of the accent colour.
            rippleColor = (accent & 0x00FFFFFF) | 0x1A000000;
        }

        @Override
        public int getCount() {
            return builder.items.size();
        }

        @Override
        public CharSequence getItem(int position) {
            return builder.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(LayoutIds.listItem, parent, false);
                TextView title = convertView.findViewById(ViewIds.title);
                title.setTextColor(textColors);
                if (builder.itemTextSize > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.itemTextSize);
                }
                ImageViewCompat.setImageTintList((ImageView) convertView.findViewById(ViewIds.indicator), indicatorColors);
                convertView.setBackground(DrawableUtils.createRippleDrawable(Color.TRANSPARENT, rippleColor));
            }
            boolean selected = position == builder.selectedIndex;
            TextView title = convertView.findViewById(ViewIds.title);
            title.setText(getItem(position));
            title.setSelected(selected);
            convertView.findViewById(ViewIds.indicator).setSelected(selected);
            return convertView;
        }
    }
}
