/*
 * Manages the lock screen switch and the lock screen clock format. Enabling the lock screen first
 * checks the vendor lock permission. Depending on its state and flags, it either starts a
 * float-window permission request under code 25 and stops, or may show a dialog that points to the
 * permission settings while still enabling the feature. onStart picks up the request result and
 * turns the lock screen on if it was granted. Changes made elsewhere arrive as a
 * SettingsChangedEvent and refresh the switch.
 */
package app.ui.preference;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.music.util.MusicPreferences;
import app.music.util.ThemeDialogs;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.ScreenStateManager;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.DeviceUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.MaterialDialog;
import com.lb.library.FlagUtils;
import app.lib.music.model.event.SettingsChangedEvent;
import permission.vendor.FloatWindowUtil;
import permission.vendor.HomeShortcutManager;
import permission.vendor.PermissionCallback;
import permission.vendor.PermissionInfo;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class LockScreenPreference extends BasePreference implements View.OnClickListener {
    /**
     * Shared manager used both to query the lock permission and to open its settings page.
     */
    private final HomeShortcutManager permissionManager = HomeShortcutManager.getInstance();
    private PreferenceItemView lockScreenPreference;
    private PreferenceItemView lockTimePreference;

    public LockScreenPreference(BaseActivity activity) {
        super(activity);
        lockScreenPreference = (PreferenceItemView) activity.findViewById(R.id.preference_lock_screen);
        // The default checked state follows the device: unchecked where the lock screen is
        // disabled by default.
        lockScreenPreference.setDefaultValue(!DeviceUtils.isLockScreenDisabledByDefault());
        lockScreenPreference.setOnClickListener(this);
        lockTimePreference = (PreferenceItemView) activity.findViewById(R.id.preference_lock_time_format);
        lockTimePreference.setOnClickListener(this);
        // Shows the stored format as the row's summary right away.
        refreshTimeFormat();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof SettingsChangedEvent) {
            lockScreenPreference.updateState(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FloatWindowUtil.checkPermissionResult(
                activity,
                25,
                new PermissionCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        if (ok) {
                            // These are the same two steps as a direct enable in onClick, so a
                            // granted request ends in the same state.
                            MusicPreferences.getInstance().setLockScreenEnabled(true);
                            ScreenStateManager.getInstance().init();
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_lock_time_format) {
            // Item order matches the stored index: 0 is 12-hour and 1 is 24-hour.
            // refreshTimeFormat indexes time_format_array with the same value, so that array must
            // keep the same order.
            List<String> list = new ArrayList<>(2);
            list.add(activity.getString(R.string.time_format_12));
            list.add(activity.getString(R.string.time_format_24));
            MaterialDialog.Params builder = ThemeDialogs.newThemeBuilder(activity);
            builder.items = list;
            builder.selectedIndex = MusicPreferences.getInstance().getLockTimeFormat();
            builder.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    // Closes the dialog, stores the tapped index and rewrites the summary.
                    DialogHelper.dismissAll();
                    MusicPreferences.getInstance().setLockTimeFormat(which);
                    refreshTimeFormat();
                }
            };
            MaterialDialog.show(activity, builder);
        } else if (v.getId() == R.id.preference_lock_screen) {
            // The click toggles the stored value rather than reading the row's own state: stored
            // true gives select false.
            boolean select = !MusicPreferences.getInstance().isLockScreenEnabled();
            if (select) {
                PermissionInfo info = permissionManager.getPermission(activity, 4);
                // State 0 or a null name skips every permission step, and the feature is enabled
                // directly.
                if (info.getState() != 0 && info.getName() != null) {
                    // With state 1 and flag bit 2 set, the request replaces enabling; the return
                    // skips the save, and onStart enables the feature later if the result is
                    // granted.
                    if (info.getState() == 1 && FlagUtils.hasFlag(info.getFlags(), 2)) {
                        FloatWindowUtil.requestPermission(activity, activity.getString(R.string.permission_lock_screen, info.getName()), 25);
                        return;
                    } else if (MusicPreferences.getInstance().isLockPermission()) {
                        showPermissionDialog(info);
                    }
                }
            }
            // Disabling also reaches this point, and init runs after each save so the screen state
            // manager picks up the new setting.
            MusicPreferences.getInstance().setLockScreenEnabled(select);
            ScreenStateManager.getInstance().init();
        }
    }

    private void refreshTimeFormat() {
        // The stored format is used as an index into time_format_array; e.g. 1 shows the second
        // entry. A value outside the array would throw.
        int format = MusicPreferences.getInstance().getLockTimeFormat();
        String[] array = activity.getResources().getStringArray(R.array.time_format_array);
        lockTimePreference.setSummeryOn(array[format]);
    }

    private void showPermissionDialog(final PermissionInfo schema) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_lock_screen, schema.getName());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                permissionManager.openPermissionSetting(activity, schema);
                // Clearing the flag stops this dialog from appearing on later enables.
                MusicPreferences.getInstance().setLockPermission(false);
                DialogHelper.dismissAll();
            }
        };
        DialogUtils.show(activity, builder);
    }
}
