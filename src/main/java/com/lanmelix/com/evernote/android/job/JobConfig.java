package com.lanmelix.com.evernote.android.job;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Settings shared by the job components.
 */
public final class JobConfig {

    /**
     * A cached pool adds a thread per concurrent job and reuses idle ones, which end after 60 idle
     * seconds.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    private JobConfig() {
    }

    /**
     * @return the executor that runs the jobs started by the job services.
     */
    public static ExecutorService getExecutorService() {
        return EXECUTOR_SERVICE;
    }
}
