/*
 * Base service that registers itself with the AppHolder singleton when created and reports its own
 * creation and destruction to it; subclasses get an empty onAppCreate.
 */
package com.lb.library.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lb.library.AppHolder;

/**
 * Service在onCreate()中监听应用程序的声明周期。
 */
public abstract class LifecycleService extends Service implements AppHolder.Callback {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.getInstance().register(this, this);
        AppHolder.getInstance().onServiceCreate(this);
    }

    @Override
    public void onAppCreate(Application application) {
        // Empty
    }


    @Override
    public void onDestroy() {
        AppHolder.getInstance().onServiceDestroy(this);
        super.onDestroy();
    }
}
