package com.lb.library.progress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.dialog.DialogHelper;

/**
 * The waiting dialog: a spinning progress bar beside a message. It is closed with
 * {@link DialogHelper#dismissWaiting()} or {@link DialogHelper#dismissAll()}.
 */
public class ProgressHelper extends DialogHelper {

    /** All waiting dialogs share this id, so an activity shows at most one. */
    private static final int WAITING_ID = -20;

    private TextView messageView;

    private ProgressHelper(Context context, Builder builder) {
        super(context, builder);
        setOnKeyListener(builder.onKeyListener);
    }

    /**
     * Shows a waiting dialog with this message and the default settings.
     */
    public static void show(Activity activity, String message) {
        Builder builder = Builder.create(activity);
        builder.message = message;
        show(activity, builder);
    }

    /**
     * Shows a waiting dialog; one already showing in this activity only takes the new message.
     */
    public static void show(Activity activity, Builder builder) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHelper dialog = instances.get(builder.getKey(activity));
        if (dialog instanceof ProgressHelper) {
            ((ProgressHelper) dialog).setMessage(builder.message);
        } else {
            dialog = new ProgressHelper(activity, builder);
        }
        dialog.show();
    }

    private void setMessage(String message) {
        ((Builder) params).message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected View createContentView(Context context, BaseParams baseParams) {
        Builder builder = (Builder) baseParams;
        int padding = DensityUtils.dp2px(context, 24f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        FrameLayout progressLayout = new FrameLayout(context);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressLayout.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.showPercent) {
            // Nothing reports progress to this dialog, so the label reads the bar's own value.
            TextView percentView = new TextView(context);
            percentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
            percentView.setTextColor(0xFF333333);
            percentView.setText(progressBar.getProgress() + "%");
            progressLayout.addView(percentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        int size = DensityUtils.dp2px(context, 40f);
        root.addView(progressLayout, new LinearLayout.LayoutParams(size, size));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        messageView.setTextColor(0xFF333333);
        messageView.setText(builder.message);
        messageView.setVisibility(builder.message == null ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.leftMargin = padding;
        root.addView(messageView, lp);
        return root;
    }

    /**
     * Settings of a waiting dialog.
     */
    public static class Builder extends BaseParams {
        public String message;
        public DialogInterface.OnKeyListener onKeyListener;
        /** Shows a percent label inside the spinner. */
        public boolean showPercent;

        /**
         * A dialog that the back key and outside touches cannot close: the work it waits for
         * closes it.
         */
        public static Builder create(Context context) {
            Builder builder = new Builder();
            builder.id = WAITING_ID;
            builder.cancelable = false;
            builder.canceledOnTouchOutside = false;
            builder.background = new ColorDrawable(Color.WHITE);
            return builder;
        }
    }
}
