package com.lanmelix.com.evernote.android.job;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the pending jobs by id until they are run or cancelled.
 */
public final class JobManager {

    private static JobManager sInstance;

    /**
     * Insertion order is kept, so cancels visit jobs in the order they were scheduled.
     */
    private final Map<Integer, Job> mPendingJobs = new LinkedHashMap<>();
    private int mNextId = 1;

    private JobManager() {
    }

    public static synchronized JobManager instance() {
        if (sInstance == null) {
            sInstance = new JobManager();
        }
        return sInstance;
    }

    /**
     * Adds a job to the pending jobs.
     *
     * @return the job id to start it with
     */
    public synchronized int schedule(Job job, String tag) {
        // Ids start at 1 and only grow within a process. Past Integer.MAX_VALUE they wrap to
        // negative values.
        int id = mNextId++;
        job.setParams(new Job.Params(id, tag));
        mPendingJobs.put(id, job);
        return id;
    }

    /**
     * Takes the pending job with this id and runs it.
     *
     * @return false if no job with this id is pending
     */
    public boolean runPendingJob(int jobId, Context context) {
        // The job is removed under the lock but run outside it. So each job runs at most once, and
        // a long job doesn't block scheduling.
        Job job;
        synchronized (this) {
            job = mPendingJobs.remove(jobId);
        }
        if (job == null) {
            return false;
        }
        job.runJob(context);
        return true;
    }

    /**
     * Cancels every pending job whose tag contains the given text.
     *
     * @return the number of jobs cancelled
     */
    public synchronized int cancelAllContainingTag(String tag) {
        int count = 0;
        Iterator<Job> iterator = mPendingJobs.values().iterator();
        while (iterator.hasNext()) {
            Job job = iterator.next();
            // This is a substring match, so a tag such as x.job.sdk also matches x.job.sdk.short.
            if (job.getParams().getTag().contains(tag)) {
                job.cancel();
                // Removing through the iterator avoids ConcurrentModificationException during the
                // walk.
                iterator.remove();
                count++;
            }
        }
        return count;
    }
}
