package com.belbelix.sdk.vast.player;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Repeatedly invokes the listener every throttle interval on the handler's thread until stopped.
 */
public class TinyScheduler {

    public interface Listener {

        void onTick();

    }

    /**
     * Default interval of one second.
     */
    private static final long THROTTLE_MILLIS = 1000;

    private final long throttleMillis;

    @NonNull
    private final Handler handler;

    @NonNull
    private final Runnable runnable;

    @Nullable
    private Listener listener;

    private boolean scheduled;

    public TinyScheduler(@NonNull Handler handler) {
        this(handler, THROTTLE_MILLIS);
    }

    public TinyScheduler(@NonNull Handler handler, long throttleMillis) {
        this.handler = handler;
        this.throttleMillis = throttleMillis;
        runnable = new Runnable() {
            @Override
            public void run() {
                // Left set while the listener runs, so a stop() from within it ends the repeating.
                if (listener != null) {
                    listener.onTick();
                }
                // Reschedules after each run unless stopped, giving a fixed delay between calls
                // rather than a fixed rate; stop() first drops a post made by a start() within the
                // listener, so a single timer remains.
                if (scheduled) {
                    stop();
                    schedule();
                }
            }
        };
    }

    private void schedule() {
        // Guards against posting a second runnable, so repeated start calls keep a single timer.
        if (!scheduled) {
            // postDelayed returns false if the looper is quitting, leaving the scheduler
            // unscheduled.
            scheduled = handler.postDelayed(runnable, throttleMillis);
        }
    }

    public void destroy() {
        stop();
        // Listener cleared after stopping so nothing runs and the listener is no longer
        // referenced.
        listener = null;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void start() {
        schedule();
    }

    public void stop() {
        handler.removeCallbacks(runnable);
        scheduled = false;
    }
}
