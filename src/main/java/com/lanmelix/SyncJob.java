package com.lanmelix;

import android.content.Intent;

import com.lanmelix.com.evernote.android.job.JobManager;
import com.lanmelix.core.Exceptions.ExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.messaging.LocalMessagesManager;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The SyncJob reads the job configuration and schedules every job listed in it.
 * Jobs that are not enabled in the configuration are skipped.
 * A period and a flex value may be given to configure the single sync job.
 */
final class SyncJob extends BaseJob {

    private static final Logger log = new Logger();
    private static char[] e_c = {};
    private static long e_k = 672990176985193049L;

    // Decodes nd characters of e_c starting at n, using c as key
    private static String decode(final int nd, int n, final char c) {
        char[] s_d = new char[nd];
        for (int i = 0; i < nd; i++) {
            s_d[i] = (char) (e_c[n + i] ^ i * e_k ^ c);
        }
        return new String(s_d);
    }

    @Override
    protected final int onRunJob() {
        int result;
        if (getParams().getTag().equals(SdkManager.SDK_JOB)) {
            result = rescheduleJobs(false);
        } else if (getParams().getTag().equals(SdkManager.SDK_SHORT_JOB)) {
            result = rescheduleJobs(true);
        } else {
            result = TaskState.FAILURE;
        }
        return result;
    }

    /**
     * Start or reschedule all jobs of the configuration
     *
     * @param shortJob whether this run was started by the short job tag
     * @return one of the values of {@link TaskState}
     */
    private int rescheduleJobs(boolean shortJob) {

        int result = TaskState.FAILURE;
        ExtrasBundle global;
        long minPeriod;
        Set<String> jobsScheduled;

        try {
            JobManager.instance().cancelAllContainingTag(SdkManager.getFlavorName());

            global = SdkManager.getInstance(getContext()).config;

            PreferenceHelper.setEnabled((global.hasKey(decode(2, 67, '\0').intern())
                    ? global.getInteger(decode(2, 67, '\0').intern()).intValue() : 0) != 0);
            if (global.hasKey(decode(2, 69, '\0').intern())) {
                global.getBoolean(decode(2, 69, '\0').intern());
            }

            ExtrasBundle jobs = global.getChildren(decode(5, 188, '\u55d4').intern()).get(0);
            jobsScheduled = jobs.getSortedKeys();
            minPeriod = TimeUnit.HOURS.toMillis(24);

            JobTracker.resetEnabled();

            for (String tag : jobsScheduled) {
                try {
                    ExtrasBundle jobConfig = jobs.getChild(tag);
                    boolean enabled = jobConfig.getBoolean(decode(10, 71, '\u96c6').intern());
                    if (!enabled) {
                        continue;
                    }

                    JobTracker.addTagJobs(tag);

                    long period;
                    if (jobConfig.hasKey(decode(13, 123, '\0').intern())) {
                        period = jobConfig.getLong(decode(13, 123, '\0').intern()).longValue();
                        minPeriod = Math.min(minPeriod, period);
                    } else {
                        period = 86400L;
                    }

                    if (tag.equals(decode(4, 136, '\0').intern())) {
                        long flex = 120L;

                        if (jobConfig.hasKey(decode(5, 140, '\0').intern())) {
                            flex = jobConfig.getLong(decode(5, 140, '\0').intern()).longValue();
                        }

                        SdkManager.scheduleSingleSync(SdkManager.createSyncWindow(period, flex), getContext());
                        continue;
                    }

                    IJobBuilder jobCreator = JobBuilderFactory.createJobBuilder(getContext(), tag);

                    if (jobCreator != null) {
                        jobCreator.scheduleJob(jobConfig);
                    }
                } catch (Throwable t) {
                    // A failing job must not stop the others from being scheduled
                    ExceptionManager.handleCaughtException(t, SDKSection.J.getValue());
                }
            }
            JobTracker.saveEnabled(getContext());

            SdkManager.scheduleSyncJob(getContext(), minPeriod, shortJob);

            if (shortJob) {
                SdkManager.runShortJobTasks(getContext());
            }

            Intent intent = new Intent(decode(20, 47, '\0').intern());
            LocalMessagesManager.getInstance(getContext()).sendBroadcast(intent);
            result = TaskState.SUCCESS;
        } catch (Exception ex) {
            ExceptionManager.handleCaughtException(ex, SDKSection.J.getValue());
        }

        return result;
    }
}
