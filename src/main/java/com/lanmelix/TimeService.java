package com.lanmelix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the time-sync alarm: runs the next time sync off the main thread.
 */
public final class TimeService extends Service {

    @Override
    public final int onStartCommand(Intent intent, int flags, final int startId) {
        // onStartCommand runs on the main thread, so the sync runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ActivationTracker().scheduleSync(TimeService.this);
                } finally {
                    // stopSelf(startId) stops the service only if no later start has arrived. It
                    // runs even if the sync throws.
                    stopSelf(startId);
                }
            }
        }).start();
        // If the process is killed, this start is not redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
