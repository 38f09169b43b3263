/*
 * startScan starts the service through the app context. Each start queues one scan on the
 * single-thread executor, so scans run one after another. The scanning flag brackets each scan.
 * After the scan a MusicDataChangedEvent goes out through the AudioController.
 */
package com.prisario.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lb.library.AppHolder;
import com.lb.library.handler.TaskExecutor;
import com.prisario.music.model.player.module.AudioController;

import app.lib.music.model.event.MusicDataChangedEvent;
import app.music.sync.MusicScanManager;

/**
 * Scans the device's music into the library in the background, then tells the screens that the
 * library changed. A scan asked for while one runs waits for it.
 */
public class MediaScanService extends Service {

    public static void startScan() {
        AppHolder holder = AppHolder.getInstance();
        holder.getContext().startService(new Intent(holder.getContext(), MediaScanService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        TaskExecutor.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MusicScanManager manager = MusicScanManager.getInstance();
                manager.setScanning(true);
                try {
                    manager.scanLibrary(false, true);
                } finally {
                    manager.setScanning(false);
                }
                AudioController.getInstance().notifyEffectChanged(new MusicDataChangedEvent());
                // Stops only if no later start arrived, so a queued scan keeps the service alive
                // until its own run ends.
                stopSelf(startId);
            }
        });
        // The system won't restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; work comes only through startService.
        return null;
    }
}
