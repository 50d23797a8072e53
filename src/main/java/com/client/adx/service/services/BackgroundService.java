/*
 * Runs AdScheduler from a started service: scheduling begins when the service is created,
 * START_STICKY asks the system to recreate the service after it is killed, and destruction removes
 * the pending fetch task from the scheduler's handler. Binding is not offered.
 */
package com.client.adx.service.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import generator.lib.AdScheduler;

public class BackgroundService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdScheduler.getInstance(this).schedule();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdScheduler scheduler = AdScheduler.getInstance(this);
        // Removal is skipped when either the handler or the task is null.
        if (!(scheduler.handler == null || scheduler.fetchTask == null)) {
            scheduler.handler.removeCallbacks(scheduler.fetchTask);
        }
    }
}
