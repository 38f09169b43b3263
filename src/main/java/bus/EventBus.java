package bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus, over Otto: an event reaches every registered object with a public
 * {@code @Subscribe} method taking the event's class. Events are delivered on the main thread,
 * whatever thread posts them.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return instance;
    }

    public static EventBus getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    /**
     * Unregistering an object that isn't registered does nothing.
     */
    public void unregister(Object subscriber) {
        try {
            bus.unregister(subscriber);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
