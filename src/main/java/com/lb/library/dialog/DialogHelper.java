package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lb.library.progress.ProgressHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the library's dialogs: builds its body from {@link BaseParams} and keeps every showing
 * dialog in {@link #instances} under a key per activity and dialog id, so the static helpers can
 * find and close them.
 */
public abstract class DialogHelper extends Dialog {

    /**
     * Dialogs that are showing, by {@link BaseParams#getKey(Activity)}. An entry is added in
     * {@link #show()} and removed in {@link #dismiss()}. Touched from the main thread only.
     */
    protected static final Map<String, DialogHelper> instances = new LinkedHashMap<>();

    protected final BaseParams params;
    private final String key;

    public DialogHelper(Context context, BaseParams params) {
        super(context);
        this.params = params;
        Activity activity = findActivity(context);
        this.key = params.getKey(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
    }

    /**
     * Builds the dialog's body. Called once, when the dialog is first shown.
     */
    protected abstract View createContentView(Context context, BaseParams params);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView(getContext(), params));
        Window window = getWindow();
        if (window != null) {
            if (params.background != null) {
                window.setBackgroundDrawable(params.background);
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 0 keeps the theme's width; MATCH_PARENT, WRAP_CONTENT or a pixel width replace it.
            if (params.width != 0) {
                attributes.width = params.width;
            }
            attributes.dimAmount = params.dimAmount;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void show() {
        instances.put(key, this);
        super.show();
    }

    @Override
    public void dismiss() {
        // cancel() and the back key end here too, so the entry never outlives the dialog.
        if (instances.get(key) == this) {
            instances.remove(key);
        }
        try {
            super.dismiss();
        } catch (RuntimeException e) {
            // The window may already be gone with its activity.
        }
    }

    /**
     * Dismisses every dialog that is showing.
     */
    public static void dismissAll() {
        List<DialogHelper> dialogs = new ArrayList<>(instances.values());
        instances.clear();
        for (DialogHelper dialog : dialogs) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog shown for these params in this activity, if there is one.
     */
    public static void dismiss(Activity activity, BaseParams params) {
        DialogHelper dialog = instances.get(params.getKey(activity));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses only the waiting dialogs of {@link ProgressHelper}; other dialogs stay open.
     */
    public static void dismissWaiting() {
        List<DialogHelper> dialogs = new ArrayList<>();
        for (DialogHelper dialog : instances.values()) {
            if (dialog instanceof ProgressHelper) {
                dialogs.add(dialog);
            }
        }
        for (DialogHelper dialog : dialogs) {
            dialog.dismiss();
        }
    }

    /**
     * Drops and dismisses the dialogs shown for this activity, for when it (or the screen that
     * opened them) is destroyed.
     */
    public static void onDialogDestroyed(Activity activity) {
        String prefix = activityKey(activity);
        List<DialogHelper> dialogs = new ArrayList<>();
        Iterator<Map.Entry<String, DialogHelper>> iterator = instances.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DialogHelper> entry = iterator.next();
            if (entry.getKey().startsWith(prefix)) {
                dialogs.add(entry.getValue());
                iterator.remove();
            }
        }
        for (DialogHelper dialog : dialogs) {
            dialog.dismiss();
        }
    }

    /** The key prefix of every dialog shown for this activity. */
    static String activityKey(Activity activity) {
        if (activity == null) {
            return "null#";
        }
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity)) + "#";
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Settings shared by all the library's dialogs.
     */
    public static class BaseParams {
        /** Tells dialogs of one activity apart; params with the same id share one dialog. */
        public int id;
        /** Window width in pixels, or MATCH_PARENT / WRAP_CONTENT; 0 keeps the theme's width. */
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        /** Window background; null keeps the theme's. */
        public Drawable background;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public float dimAmount = 0.35f;
        /** Upper-cases the button text. */
        public boolean allCaps;

        /**
         * The key of the dialog shown for these params in this activity.
         */
        public String getKey(Activity activity) {
            return activityKey(activity) + id;
        }
    }
}
