/*
 * Passes the value of each app event of type 2 or 5 to ScreenDimGate as its new state, and ignores
 * all other events.
 */
package app.common;

import com.lb.library.AppHolder;

/**
 * 屏幕变暗监听
 */
public class ScreenDimListener implements AppHolder.EventListener {
    @Override
    public void onEvent(AppHolder.Event appStateEvent) {
        if (appStateEvent.getType() == 2 || appStateEvent.getType() == 5) {
            ScreenDimGate.getInstance().onStateChanged(appStateEvent.getValue());
        }
    }
}
