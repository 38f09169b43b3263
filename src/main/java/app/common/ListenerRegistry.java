/*
 * Keeps a singleton list of ChangeListener objects. Adding one that is already present by equals
 * is ignored, and removal drops the first equal entry.
 */
package app.common;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理所有的监听者的注册，注销
 */
public class ListenerRegistry implements ChangeListener {

    private static volatile ListenerRegistry instance;

    private final List<ChangeListener> listeners = new LinkedList<>();

    private ListenerRegistry() {

    }

    /**
     * The lock is taken on every call, not only the first.
     */
    public static ListenerRegistry getInstance() {
        synchronized (ListenerRegistry.class) {
            if (instance == null) {
                instance = new ListenerRegistry();
            }
        }
        return instance;
    }

    public void addListener(ChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

}
