package com.lanmelix;

import android.content.Context;

import com.lanmelix.com.evernote.android.job.Job;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.storage.ISharedPreferences;
import com.lanmelix.core.storage.SecuredPreferences;

import java.io.File;

/**
 * The SDK facade: its config, preferences, files dir and the scheduling of its own jobs.
 */
final class SdkManager {
    /**
     * SDK_JOB is a prefix of SDK_SHORT_JOB, so a substring cancel of SDK_JOB also cancels the
     * short job.
     */
    static final String SDK_JOB = getFlavorName() + ".job.sdk";
    static final String SDK_SHORT_JOB = getFlavorName() + ".job.sdk.short";
    static final String elapsedJobId = getFlavorName() + ".job.elapsed";
    private static SdkManager instance;

    final ExtrasBundle config;
    private final Context context;

    private SdkManager(Context context) {
        this.context = context;
        // The config is loaded once per process. If none loads, it stays null, and SettingsStore
        // reports not configured.
        ConfigPayload payload = SecureConfigLoader.loadConfig();
        this.config = payload != null ? payload.config : null;
    }

    /**
     * Only the application context is kept. The first caller creates the instance, and later
     * contexts are ignored.
     */
    static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context.getApplicationContext());
        }
        return instance;
    }

    static String getFlavorName() {
        // This package name is the prefix of the job ids, the preferences name and the files
        // folder.
        return SdkManager.class.getPackage().getName();
    }

    static ISharedPreferences getPreferences(Context context) {
        return new SecuredPreferences(context, getFlavorName(), new SecureUtility(context.getPackageName()), true);
    }

    final ISharedPreferences getPreferences() {
        return getPreferences(context);
    }

    static String getSDKFilesDir(Context context) {
        // The mkdirs result is ignored, so an existing folder and a failed create both return the
        // path.
        File dir = new File(context.getFilesDir(), getFlavorName());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    static SettingsStore loadSettings(Context context) {
        return new SettingsStore(getInstance(context).config);
    }

    /**
     * @return the job that runs under the given tag, or null if this SDK has none for it.
     */
    static Job createJob(String tag) {
        // Both sync tags run SyncJob. Only singleJobId runs NetworkSyncTask, and any other tag
        // gives null.
        if (tag.equals(SDK_JOB) || tag.equals(SDK_SHORT_JOB)) {
            return new SyncJob();
        }
        if (tag.equals(JobRegistry.singleJobId)) {
            return new NetworkSyncTask();
        }
        return null;
    }

    /**
     * @return the delay (seconds) after which a sync with this period and flex may start.
     */
    static long createSyncWindow(long period, long flex) {
        // The result is clamped at 0. Period 3600 and flex 900 give 2700, and a flex larger than
        // the period gives 0.
        return Math.max(period - flex, 0L);
    }

    static void scheduleSingleSync(long delay, Context context) {
        // Cancelling first leaves at most one pending single sync. The old alarm still fires but
        // finds no job.
        JobRegistry.submit(JobRegistry.buildCancelRequest(JobRegistry.singleJobId, delay), context);
        JobRegistry.submit(JobRegistry.buildScheduleRequest(JobRegistry.singleJobId, delay), context);
    }

    static void scheduleSyncJob(Context context, long period, boolean shortJob) {
        JobRegistry.submit(JobRegistry.buildScheduleRequest(shortJob ? SDK_SHORT_JOB : SDK_JOB, period), context);
    }

    static void runShortJobTasks(Context context) {
        // A period of 0 sets the alarm for now. No cancel comes first, so this can queue next to a
        // pending single sync.
        JobRegistry.submit(JobRegistry.buildScheduleRequest(JobRegistry.singleJobId, 0L), context);
    }
}
