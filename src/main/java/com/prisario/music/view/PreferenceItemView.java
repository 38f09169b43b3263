package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;

import app.music.util.MusicPreferences;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * One row of the settings screen: a title, an optional summary and tips text, and for a switch
 * row a check mark. A switch row with a key (attribute pivKey) keeps its value in
 * MusicPreferences under that key, flips it on a tap and tells its listener; a row whose click
 * listener is replaced by the caller only shows what the caller sets.
 */
public class PreferenceItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Told after a tap flipped a switch row (and stored the new value under its key).
     */
    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean newValue);
    }

    private final TextView titleView;
    private final TextView summaryView;
    private final TextView tipsView;
    private final ImageView checkView;
    private String key;
    private boolean defaultValue;
    private boolean checkable;
    private String summaryOn;
    private String summaryOff;
    private OnPreferenceChangedListener listener;

    public PreferenceItemView(Context context) {
        this(context, null);
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DensityUtils.dp2px(context, 56));
        int padding = DensityUtils.dp2px(context, 16);
        setPadding(padding, DensityUtils.dp2px(context, 8), padding, DensityUtils.dp2px(context, 8));
        inflate(context, R.layout.preference_item_view, this);
        titleView = findViewById(R.id.preference_item_title);
        summaryView = findViewById(R.id.preference_item_summary);
        tipsView = findViewById(R.id.preference_item_tips);
        checkView = findViewById(R.id.preference_item_check);

        String title = null;
        String tips = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
            key = a.getString(R.styleable.PreferenceItemView_pivKey);
            title = a.getString(R.styleable.PreferenceItemView_pivTitle);
            summaryOn = a.getString(R.styleable.PreferenceItemView_pivSummaryOn);
            summaryOff = a.getString(R.styleable.PreferenceItemView_pivSummaryOff);
            tips = a.getString(R.styleable.PreferenceItemView_pivTips);
            defaultValue = a.getBoolean(R.styleable.PreferenceItemView_pivDefaultValue, false);
            checkable = a.getBoolean(R.styleable.PreferenceItemView_pivCheckable, false);
            a.recycle();
        }
        titleView.setText(title);
        checkView.setVisibility(checkable ? VISIBLE : GONE);
        setTips(tips);
        setClickable(true);
        super.setOnClickListener(this);
        updateState(true);
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    /**
     * The value shown while nothing is stored under the key; a row without a key shows it as is.
     */
    public void setDefaultValue(boolean value) {
        defaultValue = value;
        updateState(true);
    }

    /**
     * Shows the row's state again; with reload set the switch is read again from the stored value.
     */
    public void updateState(boolean reload) {
        if (reload && checkable) {
            if (key == null || isInEditMode()) {
                setSelected(defaultValue);
            } else {
                setSelected(MusicPreferences.getInstance().getBoolean(key, defaultValue));
            }
        }
        refreshSummary();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshSummary();
    }

    /**
     * The summary shown under the title (for a switch row: while it is on, or always when no
     * summary for off is given).
     */
    public void setSummeryOn(String summary) {
        summaryOn = summary;
        refreshSummary();
    }

    public void setSummeryOff(String summary) {
        summaryOff = summary;
        refreshSummary();
    }

    public void setTips(int resId) {
        setTips(getResources().getString(resId));
    }

    /**
     * The short value text at the row's end (for example the chosen option); empty hides it.
     */
    public void setTips(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    private void refreshSummary() {
        // Called from super's constructor path via setSelected before the views are found.
        if (summaryView == null) {
            return;
        }
        String text = checkable && !isSelected() && summaryOff != null ? summaryOff : summaryOn;
        summaryView.setText(text);
        summaryView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (!checkable) {
            return;
        }
        boolean newValue = !isSelected();
        if (key != null) {
            MusicPreferences.getInstance().putBoolean(key, newValue);
        }
        setSelected(newValue);
        if (listener != null) {
            listener.onPreferenceChanged(this, newValue);
        }
    }
}
