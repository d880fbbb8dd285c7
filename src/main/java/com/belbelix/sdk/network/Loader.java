/*
 * Wraps a single-thread executor, so loads run one after another in submission order. current,
 * touched by the caller and the main-thread callbacks, is the only shared state. Each submitted
 * load posts exactly one of the three Callback methods to the main thread, unless release() drops
 * it before it starts. A cancelled flag takes precedence, so callers must treat onLoadCanceled as
 * the outcome of any superseded or released load.
 */
package com.belbelix.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one Loadable at a time on its own named thread and reports the outcome on the main thread.
 * Starting a new load cancels the current one; release() cancels it and ends the thread.
 */
public final class Loader {

    @NonNull
    private final ExecutorService executor;
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The most recently started loadable. It is cleared only by its own completion or by
     * release(), so an older load finishing does not clear a newer one.
     */
    @Nullable
    private Loadable current;

    public Loader(@NonNull final String threadName) {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, threadName);
            }
        });
    }

    public void startLoading(@NonNull final Loadable loadable, @NonNull final Callback callback) {
        if (current != null) {
            // Cancelling only flags the previous loadable. Its task still runs or finishes and
            // reports onLoadCanceled.
            current.cancelLoad();
        }
        current = loadable;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    // A load cancelled while still queued is skipped but still reports
                    // onLoadCanceled.
                    if (!loadable.isLoadCanceled()) {
                        loadable.load();
                    }
                } catch (IOException e) {
                    error = e;
                } catch (InterruptedException e) {
                    // Interruption, as from shutdownNow in release(), is turned into a cancel so
                    // the load reports onLoadCanceled rather than an error.
                    loadable.cancelLoad();
                }
                final IOException loadError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only clears current if it still refers to this loadable; a newer
                        // startLoading may have replaced it.
                        if (current == loadable) {
                            current = null;
                        }
                        // Order matters: a load cancelled while running reports onLoadCanceled
                        // even if it finished or failed.
                        if (loadable.isLoadCanceled()) {
                            callback.onLoadCanceled(loadable);
                        } else if (loadError != null) {
                            callback.onLoadError(loadable, loadError);
                        } else {
                            callback.onLoadCompleted(loadable);
                        }
                    }
                });
            }
        });
    }

    public void release() {
        if (current != null) {
            current.cancelLoad();
            current = null;
        }
        // shutdownNow interrupts a running task and drops queued ones, which then never report. A
        // later startLoading is rejected by the executor, so the Loader cannot be reused.
        executor.shutdownNow();
    }

    public interface Loadable {
        void cancelLoad();

        boolean isLoadCanceled();

        void load() throws IOException, InterruptedException;
    }

    public interface Callback {
        void onLoadCanceled(@NonNull Loadable loadable);

        void onLoadCompleted(@NonNull Loadable loadable);

        void onLoadError(@NonNull Loadable loadable, @NonNull IOException exception);
    }
}
