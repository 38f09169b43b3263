/*
 * Settings row for desktop lyrics: a checkbox showing whether they are enabled, and a lock icon
 * shown only while they are. Clicks ask DeskLrcManager to change state instead of changing the
 * views; the views update when the manager calls back through the listener registered while the
 * row is attached. Turning lyrics on first needs the float-window permission.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import permission.vendor.FloatWindowUtil;
import app.music.util.MusicPreferences;
import com.prisario.music.model.lrc.desk.DeskLrcManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class PreferenceDeskLrcItemView extends FrameLayout implements View.OnClickListener, DeskLrcManager.DeskLrcStateListener {

    private ImageView lockView;
    private ImageView checkBox;

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.preference_desk_lrc_item, this);
        TextView summary = findViewById(R.id.summary);
        lockView = findViewById(R.id.desk_lrc_lock);
        checkBox = findViewById(com.google.android.material.R.id.checkbox);
        lockView.setOnClickListener(this);
        setOnClickListener(this);
        // Initial states come from MusicPreferences because no manager callback has arrived yet.
        lockView.setSelected(MusicPreferences.getInstance().isDeskLrcLock());
        setLrcViewShowState(MusicPreferences.getInstance().isShowDesktopLyrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            DeskLrcManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.desk_lrc_lock) {
            DeskLrcManager.getInstance().toggle();
        } else {
            // The checkbox's selected state stands for enabled, so an unselected box means this
            // click turns lyrics on.
            if (!checkBox.isSelected()) {
                if (!FloatWindowUtil.hasPermission(getContext())) {
                    // Without permission the request is made and the click ends with lyrics still
                    // off; the context must be an Activity for this cast, and 20 is the request
                    // code.
                    FloatWindowUtil.requestPermission((Activity) getContext(), getResources().getString(R.string.float_window_permission_tip), 20);
                    return;
                }
                DeskLrcManager.getInstance().setDeskLrcEnabled(true);
            } else {
                DeskLrcManager.getInstance().setDeskLrcEnabled(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        DeskLrcManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        lockView.setSelected(visibility);
    }

    @Override
    public void onEnabledChanged(boolean enable) {
        setLrcViewShowState(enable);
    }

    private void setLrcViewShowState(boolean enable) {
        if (enable) {
            checkBox.setSelected(true);
            lockView.setVisibility(VISIBLE);
        } else {
            checkBox.setSelected(false);
            lockView.setVisibility(GONE);
        }
    }

    public void checkDeskLrcPermission() {
        // Turns lyrics off when the preference says on but the permission is missing, so the
        // stored state matches what can be shown.
        if (MusicPreferences.getInstance().isShowDesktopLyrics() && !FloatWindowUtil.hasPermission(getContext())) {
            DeskLrcManager.getInstance().setDeskLrcEnabled(false);
        }
    }
}
