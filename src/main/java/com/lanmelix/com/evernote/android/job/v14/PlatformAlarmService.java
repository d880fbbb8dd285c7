package com.lanmelix.com.evernote.android.job.v14;

import android.app.Service;
import android.content.Intent;

import com.lanmelix.com.evernote.android.job.JobManager;
import com.lanmelix.core.log.ILogger;

/**
 * Runs the job an alarm intent names.
 */
public final class PlatformAlarmService {

    static final String EXTRA_JOB_ID = "job_id";

    private PlatformAlarmService() {
    }

    /**
     * Runs the pending job whose id the intent carries, on the calling thread.
     */
    public static void runJob(Intent intent, Service service, ILogger logger) {
        if (intent == null) {
            logger.w("Delivered intent is null");
            return;
        }
        // -1 is returned when the extra is absent. JobManager ids start at 1, so that case is
        // logged as not found.
        int jobId = intent.getIntExtra(EXTRA_JOB_ID, -1);
        // Runs on the caller's thread. Pending jobs live only in memory, so after a process
        // restart, a cancel or an earlier run, the id is not found.
        if (!JobManager.instance().runPendingJob(jobId, service)) {
            logger.w("Did not find pending job with id %d", jobId);
        }
    }
}
