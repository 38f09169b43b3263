/*
 * Common base for settings sections: holds the hosting activity and provides empty lifecycle,
 * event and theme hooks that subclasses override only when they need them.
 */
package app.ui.preference;

import com.prisario.music.activity.base.BaseActivity;
import app.core.skin.theme.Theme;

public abstract class BasePreference {

    protected final BaseActivity activity;

    public BasePreference(BaseActivity activity) {
        this.activity = activity;
    }

    public void onEvent(Object event) {

    }

    public void onDestroy() {

    }

    public void onStart() {

    }

    public void onSettingChanged(Theme theme) {

    }

    public void onResume() {

    }
}
