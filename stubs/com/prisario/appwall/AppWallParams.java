// Stand-in for the app-wall SDK's AppWallParams: whether the app wall is switched on (off unless set).
package com.prisario.appwall;

public class AppWallParams {

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
