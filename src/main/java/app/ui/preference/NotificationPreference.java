/*
 * Drives the notification rows: the notification-permission row, the old-style switch and the
 * color switch. On resume, the permission row is shown only when vendor permission 32 reports
 * state 0. If that row turns visible while the play service runs, the service is asked to refresh
 * its notification. Tapping the row opens a dialog leading to that permission's settings. Changes
 * to either style switch send ACTION_NOTIFICATION_STYLE to a running service. The color switch is
 * enabled on devices without modern notifications, or when old-style is on.
 */
package app.ui.preference;

import android.content.DialogInterface;
import android.view.View;

import app.music.util.MusicPreferences;
import app.music.util.ThemeDialogs;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.DeviceUtils;
import com.lb.library.dialog.DialogHelper;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.ViewUtils;
import permission.vendor.HomeShortcutManager;
import permission.vendor.PermissionInfo;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class NotificationPreference extends BasePreference implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {
    private final HomeShortcutManager permissionManager = HomeShortcutManager.getInstance();
    private final PreferenceItemView notificationPreference;
    private final View notificationDivider;
    private final PreferenceItemView oldNotificationPreference;
    private final View oldNotificationDivider;
    private final PreferenceItemView colorNotificationPreference;

    public NotificationPreference(BaseActivity activity) {
        super(activity);
        notificationPreference = (PreferenceItemView) activity.findViewById(R.id.preference_use_notification);
        notificationDivider = activity.findViewById(R.id.preference_use_notification_divider);
        oldNotificationPreference = (PreferenceItemView) activity.findViewById(R.id.preference_use_old_notification);
        oldNotificationDivider = activity.findViewById(R.id.preference_use_old_notification_divider);
        colorNotificationPreference = (PreferenceItemView) activity.findViewById(R.id.preference_use_color_notification);
        // The old-style switch gets a listener only on modern-notification devices; elsewhere the
        // switch and its divider are hidden.
        if (DeviceUtils.hasModernNotification()) {
            oldNotificationPreference.setOnPreferenceChangedListener(this);
        } else {
            oldNotificationPreference.setVisibility(View.GONE);
            oldNotificationDivider.setVisibility(View.GONE);
        }
        notificationPreference.setOnClickListener(this);
        colorNotificationPreference.setOnPreferenceChangedListener(this);
        // Sets the color switch's enabled state from the old-style switch's current selection,
        // even when that switch is hidden.
        updateColorNotification(oldNotificationPreference.isSelected());
    }

    private void syncNotification() {
        // Looks the row up again by id; it is the same view held in notificationPreference.
        View preferenceItemView = activity.findViewById(R.id.preference_use_notification);
        // Compares visibility before and after the update: only a change from hidden to visible
        // while the service runs sends the update action, so repeated resumes with the row already
        // shown send nothing.
        boolean oldVisible = ViewUtils.isVisible(preferenceItemView);
        boolean visible = permissionManager.getPermission(activity, 32).getState() == 0;
        ViewUtils.setVisible(preferenceItemView, visible);
        ViewUtils.setVisible(notificationDivider, visible);
        if (!oldVisible && visible && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateColorNotification(boolean select) {
        // Enabled when notifications are not modern or old-style is selected; e.g. a modern device
        // with old-style off gives disabled.
        ViewUtils.setEnabled(colorNotificationPreference, !DeviceUtils.hasModernNotification() || select);
    }

    private void showPermissionDialog(final PermissionInfo schema) {
        DialogUtils.DialogBuilder builder = ThemeDialogs.newThemeMenu(activity);
        builder.title = activity.getString(R.string.float_window_permission_title);
        builder.message = activity.getString(R.string.notification_permission_tip, schema.getName());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                permissionManager.openPermissionSetting(activity, schema);
                DialogHelper.dismissAll();
            }
        };
        DialogUtils.show(activity, builder);
    }


    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean newValue) {
        // An old-style change updates the color switch first, and then, like a color change,
        // reaches the style action only while the service runs; any other view returns early.
        if (view.getId() == R.id.preference_use_old_notification) {
            updateColorNotification(newValue);
            if (!MusicPlayService.isRunning()) {
                return;
            }
        } else if (view.getId() != R.id.preference_use_color_notification || !MusicPlayService.isRunning()) {
            return;
        }
        MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
    }

    @Override
    public void onResume() {
        super.onResume();
        syncNotification();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_use_notification) {
            // Builds the permission info for code 32 directly instead of querying the manager.
            showPermissionDialog(PermissionInfo.of(32));
        }
    }
}
