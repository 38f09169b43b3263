package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the application and follows the life of its activities and services. The Application hands
 * itself over in {@link #init(Application)}; listeners registered here learn when the app starts,
 * when activities and services come and go ({@link LifecycleEvent}) and when the screen or the
 * app's foreground state changes ({@link Event}).
 */
public class AppHolder implements Application.ActivityLifecycleCallbacks {

    /** Lifecycle event types. */
    private static final int ACTIVITY_CREATED = 1;
    private static final int ACTIVITY_STARTED = 2;
    private static final int ACTIVITY_RESUMED = 3;
    private static final int ACTIVITY_PAUSED = 4;
    private static final int ACTIVITY_STOPPED = 5;
    private static final int ACTIVITY_DESTROYED = 6;
    private static final int SERVICE_CREATED = 7;
    private static final int SERVICE_DESTROYED = 8;

    /** Event types: the screen turned on (value 1) or off (0); the app came to the foreground (1) or left it (0). */
    private static final int EVENT_SCREEN = 2;
    private static final int EVENT_FOREGROUND = 5;

    private static final AppHolder instance = new AppHolder();

    private Application application;
    private boolean initialized;
    private WeakReference<Activity> topActivity;
    private int createdCount;
    private int foregroundCount;
    private final List<ApplicationListener> applicationListeners = new CopyOnWriteArrayList<>();
    private final List<LifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<Service, Callback> serviceCallbacks = Collections.synchronizedMap(new HashMap<Service, Callback>());

    public static AppHolder getInstance() {
        return instance;
    }

    /**
     * Called once by the Application in its onCreate: follows its activities and the screen, and
     * tells the application listeners and service callbacks that the app is created.
     */
    public void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                postEvent(EVENT_SCREEN, Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? 1 : 0);
            }
        }, filter);
        for (ApplicationListener listener : applicationListeners) {
            listener.onCreate(application);
        }
        for (Callback callback : callbacks) {
            callback.onAppCreate(application);
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /**
     * The activity most recently started or resumed that is still alive, or null.
     */
    public Activity getTopActivity() {
        Activity activity = topActivity == null ? null : topActivity.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    /**
     * Whether the one-time start-up work of the app has run in this process.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void register(ApplicationListener listener) {
        applicationListeners.add(listener);
        if (application != null) {
            listener.onCreate(application);
        }
    }

    public void register(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void register(EventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * A service asks to be told when the app is created; told at once when it already is.
     */
    public void register(Service service, Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        serviceCallbacks.put(service, callback);
        if (application != null) {
            callback.onAppCreate(application);
        }
    }

    public void onServiceCreate(Service service) {
        postLifecycle(SERVICE_CREATED);
    }

    public void onServiceDestroy(Service service) {
        if (service instanceof Callback) {
            callbacks.remove(service);
        }
        Callback registered = serviceCallbacks.remove(service);
        if (registered != null) {
            callbacks.remove(registered);
        }
        postLifecycle(SERVICE_DESTROYED);
    }

    private void postLifecycle(int type) {
        LifecycleEvent event = new LifecycleEvent(type, createdCount, foregroundCount);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onLifecycleEvent(event);
        }
    }

    private void postEvent(int type, int value) {
        Event event = new Event(type, value);
        for (EventListener listener : eventListeners) {
            listener.onEvent(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
        topActivity = new WeakReference<>(activity);
        postLifecycle(ACTIVITY_CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        foregroundCount++;
        topActivity = new WeakReference<>(activity);
        postLifecycle(ACTIVITY_STARTED);
        if (foregroundCount == 1) {
            postEvent(EVENT_FOREGROUND, 1);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
        postLifecycle(ACTIVITY_RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        postLifecycle(ACTIVITY_PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        foregroundCount = Math.max(0, foregroundCount - 1);
        postLifecycle(ACTIVITY_STOPPED);
        if (foregroundCount == 0) {
            postEvent(EVENT_FOREGROUND, 0);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount = Math.max(0, createdCount - 1);
        if (topActivity != null && topActivity.get() == activity) {
            topActivity = null;
        }
        postLifecycle(ACTIVITY_DESTROYED);
    }

    /** Told when the Application is created. */
    public interface ApplicationListener {
        void onCreate(Application application);
    }

    /** A service's hook for the Application's creation. */
    public interface Callback {
        void onAppCreate(Application application);
    }

    public interface LifecycleListener {
        void onLifecycleEvent(LifecycleEvent event);
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** A change in the app's activities or services, with the counts after it. */
    public static class LifecycleEvent {
        private final int type;
        private final int createdCount;
        private final int foregroundCount;

        LifecycleEvent(int type, int createdCount, int foregroundCount) {
            this.type = type;
            this.createdCount = createdCount;
            this.foregroundCount = foregroundCount;
        }

        public int getType() {
            return type;
        }

        /** Activities created and not yet destroyed. */
        public int getCreatedCount() {
            return createdCount;
        }

        /** Activities started and not yet stopped. */
        public int getForegroundCount() {
            return foregroundCount;
        }
    }

    /** A screen or foreground change: its type and its new value. */
    public static class Event {
        private final int type;
        private final int value;

        Event(int type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
