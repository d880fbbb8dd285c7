package com.lanmelix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.lanmelix.com.evernote.android.job.Job;
import com.lanmelix.com.evernote.android.job.JobManager;
import com.lanmelix.com.evernote.android.job.v14.PlatformAlarmServiceExact;

/**
 * Turns job requests into pending jobs of the {@link JobManager} and alarms that start them.
 * Periods are in seconds, as in the config.
 */
final class JobRegistry {
    /**
     * Ids share the package-name prefix. Cancels match tags by substring, so cancelling one id
     * also drops any pending tag that contains it.
     */
    static final String singleJobId = SdkManager.getFlavorName() + ".job.single";
    static final String primaryJobId = SdkManager.getFlavorName() + ".job.primary";
    static final String secondaryJobId = SdkManager.getFlavorName() + ".job.secondary";

    static final class Request {
        final String jobId;
        final long period;
        final boolean cancel;

        Request(String jobId, long period, boolean cancel) {
            this.jobId = jobId;
            this.period = period;
            this.cancel = cancel;
        }
    }

    static Request buildCancelRequest(String jobId, long period) {
        return new Request(jobId, period, true);
    }

    static Request buildScheduleRequest(String jobId, long period) {
        return new Request(jobId, period, false);
    }

    /**
     * A cancel request only removes pending jobs and schedules nothing. Alarms set earlier still
     * fire, and PlatformAlarmService then finds no job for them.
     */
    static void submit(Request request, Context context) {
        if (request.cancel) {
            JobManager.instance().cancelAllContainingTag(request.jobId);
            return;
        }
        // Tags without a job from SdkManager.createJob are dropped silently, and no alarm is set
        // for them.
        Job job = SdkManager.createJob(request.jobId);
        if (job == null) {
            return;
        }
        int id = JobManager.instance().schedule(job, request.jobId);
        // The JobManager id is the request code, so each scheduled job gets its own PendingIntent
        // instead of replacing another's.
        PendingIntent pending = PendingIntent.getService(context, id, PlatformAlarmServiceExact.createIntent(context, id, null),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The period is in seconds. For example, 3600 sets a wakeup alarm 3 600 000 ms from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + request.period * 1000L, pending);
    }
}
