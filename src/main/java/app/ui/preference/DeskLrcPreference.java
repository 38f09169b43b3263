/*
 * Keeps the desktop lyrics row in step with the floating-window permission. onStart asks the
 * permission helper for the result of request code 20 and turns desktop lyrics on if it was
 * granted. onResume has the row recheck the permission each time the screen comes back.
 */
package app.ui.preference;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.desk.DeskLrcManager;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import permission.vendor.FloatWindowUtil;
import permission.vendor.PermissionCallback;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class DeskLrcPreference extends BasePreference {
    private PreferenceDeskLrcItemView deskLrcPreference;

    public DeskLrcPreference(BaseActivity activity) {
        super(activity);
        deskLrcPreference = (PreferenceDeskLrcItemView) activity.findViewById(R.id.preference_show_desk_lrc);
    }

    @Override
    public void onStart() {
        super.onStart();
        FloatWindowUtil.checkPermissionResult(
                activity,
                20,
                new PermissionCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        if (ok) {
                            // Only a granted result enables the feature; a denial leaves the
                            // current setting as it was.
                            DeskLrcManager.getInstance().setDeskLrcEnabled(true);

                        }
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        deskLrcPreference.checkDeskLrcPermission();
    }
}
