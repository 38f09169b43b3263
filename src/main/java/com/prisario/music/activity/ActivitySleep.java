/*
 * Lets the user choose a sleep timer length (off, 10, 20, 30, 60 or 90 minutes, or a typed value),
 * what happens when it ends, and a keep-playing setting. Clicks only update selectedMinutes and
 * the check marks. The timer is started only when the screen is left through onBackPressed, which
 * calls confirmAndFinish, and only if customInputActive was set by a click or a text edit. The
 * activity listens to SleepTimer from the end of initView until onDestroy. A state-2 callback
 * resets the screen to off, unless skipNextTimerCallback swallows that one callback.
 */
package com.prisario.music.activity;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.SleepTimer;
import com.lb.library.AndroidUtil;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.MaterialDialog;

import app.theme.ViewThemeApplier;
import app.music.util.EditTextUtil;
import app.music.util.MusicPreferences;
import app.music.util.ThemeDialogs;
import app.music.util.ToolbarUtils;
import app.core.skin.theme.Theme;
import app.core.skin.theme.ThemeManager;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ActivitySleep extends BaseActivity
    implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, SleepTimer.SleepListener {
    /**
     * Each check sits inside a clickable row. After updateSelection or selectCustom, exactly one
     * of the seven duration checks is selected; keepPlayingCheck is handled separately.
     */
    private ImageView closeCheck, tenCheck, twentyCheck, thirtyCheck, sixtyCheck, ninetyCheck, customCheck, keepPlayingCheck;
    private EditText customEdit;
    private TextView operationText;
    /**
     * Set just before resendState so that the echoed onStateChanged is ignored once, rather than
     * resetting the screen.
     */
    private boolean skipNextTimerCallback;
    /**
     * Minutes of the chosen preset. A value of 0 or less maps to the off row, and any value other
     * than 10, 20, 30, 60 or 90 maps to the custom row.
     */
    private int selectedMinutes;
    /**
     * True once the user has clicked a duration row or edited the text. While it is false, leaving
     * the screen does not call startTimer, so a running timer is kept as it is.
     */
    private boolean customInputActive;

    /**
     * Clears the seven duration checks only; keepPlayingCheck is untouched.
     */
    private void clearSelection() {
        closeCheck.setSelected(false);
        tenCheck.setSelected(false);
        twentyCheck.setSelected(false);
        thirtyCheck.setSelected(false);
        sixtyCheck.setSelected(false);
        ninetyCheck.setSelected(false);
        customCheck.setSelected(false);
    }

    /**
     * With custom selected, the typed text is parsed: for example, "45" calls startTimer(this,
     * 45). With a preset selected, selectedMinutes is passed, and 0 is passed for the off row.
     * Empty or zero input shows an error toast and returns without finishing, so the user stays on
     * the screen.
     */
    private void confirmAndFinish() {
        if (this.customInputActive) {
            int minutes = 0;
            if (customCheck.isSelected()) {
                try {
                    // Empty or non-numeric text throws, and the exception is caught here, so
                    // minutes stays 0 and hits the error branch below.
                    minutes = Integer.parseInt(customEdit.getText().toString());
                } catch (Exception e) {
                    Logger.error("jdoe", e);
                }
                if (minutes == 0) {
                    ToastUtils.show(this, R.string.input_error);
                    return;
                }
            } else {
                minutes = selectedMinutes;
            }
            SleepTimer.getInstance().startTimer(this, minutes);
        }
        // Also reached when nothing was changed, so the activity simply closes.
        AndroidUtil.end(this);
    }

    /**
     * Picks the row for selectedMinutes. For example, 30 selects thirtyCheck, 45 selects
     * customCheck, and 0 or -1 select closeCheck.
     */
    private void updateSelection() {
        clearSelection();
        int minutes = this.selectedMinutes;
        (minutes <= 0 ? closeCheck : minutes == 10 ? tenCheck : minutes == 20 ? twentyCheck : minutes == 30 ? thirtyCheck : minutes == 60 ? sixtyCheck : minutes == 90 ? ninetyCheck : customCheck).setSelected(true);
    }

    private void updateOperationText() {
        TextView textView;
        int i;
        // Preference 0 shows "stop playing"; any other value shows "exit player".
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            textView = this.operationText;
            i = R.string.sleep_stop_playing;
        } else {
            textView = this.operationText;
            i = R.string.sleep_exit_player;
        }
        textView.setText(i);
    }

    private void selectCustom() {
        clearSelection();
        this.customCheck.setSelected(true);
    }

    /**
     * The item order fixes the stored values: position 0 is stop playing and position 1 is exit
     * player. These are the same values updateOperationText tests.
     */
    private void showOperationDialog() {
        List<String> itemList = new ArrayList<>(2);
        itemList.add(getString(R.string.sleep_stop_playing));
        itemList.add(getString(R.string.sleep_exit_player));
        MaterialDialog.Params params = ThemeDialogs.newThemeBuilder(this);
        params.items = itemList;
        params.selectedIndex = MusicPreferences.getInstance().getAfterTimerOperation();
        params.itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogHelper.dismissAll();
                MusicPreferences.getInstance().setAfterTimerOperation(position);
                ActivitySleep.this.updateOperationText();
                // The state sent again below must not reset the selection
                ActivitySleep.this.skipNextTimerCallback = true;
                SleepTimer.getInstance().resendState();
            }
        };
        params.accentColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        MaterialDialog.show(this, params);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ((ViewThemeApplier) ThemeManager.getInstance().getThemeFactory().getListener()).applyEditText(customEdit, theme);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onStateChanged(int state, long time) {
        // The flag is consumed by exactly one callback, whatever its state.
        if (this.skipNextTimerCallback) {
            this.skipNextTimerCallback = false;
            return;
        }
        // On state 2 the screen returns to off, the custom field is prefilled with 15, and
        // customInputActive is cleared so that leaving does not start a new timer.
        if (state == 2) {
            this.selectedMinutes = 0;
            // The text watcher is already attached, so this setText runs onTextChanged, which
            // selects custom and sets customInputActive. The two lines that follow undo both
            // effects, so they must stay after this call.
            this.customEdit.setText(String.valueOf(15));
            this.customInputActive = false;
            updateSelection();
        }
    }

    @Override
    protected void initView(View mainView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(mainView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) mainView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivitySleep.this.onBackPressed();
            }
        });
        ToolbarUtils.tintToolbar(toolbar);
        // Reads the running timer's minutes so the screen opens on the current choice.
        this.selectedMinutes = SleepTimer.getInstance().getMinutes();
        View closeItem = findViewById(R.id.sleep_item_close);
        closeCheck = (ImageView) closeItem.findViewById(R.id.sleep_item_close_check);
        closeItem.setOnClickListener(this);
        View tenItem = findViewById(R.id.sleep_item_10);
        tenCheck = (ImageView) tenItem.findViewById(R.id.sleep_item_10_check);
        tenItem.setOnClickListener(this);
        View twentyItem = findViewById(R.id.sleep_item_20);
        twentyCheck = (ImageView) twentyItem.findViewById(R.id.sleep_item_20_check);
        twentyItem.setOnClickListener(this);
        View thirtyItem = findViewById(R.id.sleep_item_30);
        thirtyCheck = (ImageView) thirtyItem.findViewById(R.id.sleep_item_30_check);
        thirtyItem.setOnClickListener(this);
        View sixtyItem = findViewById(R.id.sleep_item_60);
        sixtyCheck = (ImageView) sixtyItem.findViewById(R.id.sleep_item_60_check);
        sixtyItem.setOnClickListener(this);
        View ninetyItem = findViewById(R.id.sleep_item_90);
        ninetyCheck = (ImageView) ninetyItem.findViewById(R.id.sleep_item_90_check);
        ninetyItem.setOnClickListener(this);
        View customItem = findViewById(R.id.sleep_item_custom);
        this.customCheck = (ImageView) customItem.findViewById(R.id.sleep_item_custom_check);
        this.customEdit = (EditText) customItem.findViewById(R.id.sleep_item_custom_edit);
        customItem.setOnClickListener(this);
        this.customEdit.setOnFocusChangeListener(this);
        updateSelection();
        // The custom text is prefilled only for a non-preset value. This happens before
        // addTextChangedListener, so this setText does not mark the input as active.
        if (this.customCheck.isSelected()) {
            this.customEdit.setText(String.valueOf(this.selectedMinutes));
        }
        this.customEdit.addTextChangedListener(this);
        EditTextUtil.setDefaultHighlight(this.customEdit);
        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = (TextView) findViewById(R.id.sleep_item_operation_text);
        // The keep-playing check is found through the material library's checkbox id.
        keepPlayingCheck = (ImageView) findViewById(com.google.android.material.R.id.checkbox);
        updateOperationText();
        // The toggle starts from the stored preference.
        keepPlayingCheck.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());
        // Registered last, after every view it uses in onStateChanged has been found.
        SleepTimer.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    public void onBackPressed() {
        // Back always goes through confirmAndFinish, so invalid custom input blocks leaving.
        confirmAndFinish();
    }

    @Override
    public void onClick(View v) {
        // Holds the new keep-playing value; it ends up as the opposite of the current check state.
        boolean selected = false;
        switch (v.getId()) {
            case R.id.sleep_item_10:
            case R.id.sleep_item_20:
            case R.id.sleep_item_30:
            case R.id.sleep_item_60:
            case R.id.sleep_item_90:
            case R.id.sleep_item_close:
                this.customInputActive = true;
                // Maps the row id to its minutes; the off row falls through to 0.
                this.selectedMinutes = v.getId() == R.id.sleep_item_10 ? 10 : v.getId() == R.id.sleep_item_20 ? 20 : v.getId() == R.id.sleep_item_30 ? 30 : v.getId() == R.id.sleep_item_60 ? 60 : v.getId() == R.id.sleep_item_90 ? 90 : 0;
                updateSelection();
                return;
            case R.id.sleep_item_custom:
                this.customInputActive = true;
                selectCustom();
                return;
            case R.id.sleep_item_operation_1:
                showOperationDialog();
                return;
            case R.id.sleep_item_operation_2:
                // Flips the check: a selected check becomes false, and an unselected one becomes
                // true.
                if (!this.keepPlayingCheck.isSelected()) {
                    selected = true;
                }
                this.keepPlayingCheck.setSelected(selected);
                MusicPreferences.getInstance().setTimerAfterPlay(selected);
                // Turning the setting off also calls cancelSleepTimer on AudioController; turning
                // it on only stores the preference.
                if (!selected) {
                    AudioController.getInstance().cancelSleepTimer();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener before the base teardown, so no more timer callbacks reach this
        // screen.
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Builds a new selector each time. On focus it is tinted with a LightingColorFilter, which
        // multiplies its colors by the theme color; without focus the filter is null and the
        // drawable keeps its plain colors.
        int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        Drawable drawable = getResources().getDrawable(R.drawable.dialog_edit_selector);
        drawable.setColorFilter(hasFocus ? new LightingColorFilter(color, 1) : null);
        customEdit.setBackgroundDrawable(drawable);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text change, including setText after the watcher is attached, selects the custom row
        // and marks input as active.
        selectCustom();
        if (!this.customInputActive) {
            this.customInputActive = true;
        }
    }
}
