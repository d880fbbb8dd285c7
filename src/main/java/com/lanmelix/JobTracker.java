package com.lanmelix;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanmelix.core.util.IContext;

import java.util.Set;
import java.util.TreeSet;

/**
 * Records the job tags the last config enabled, and whether jobs may run in the background.
 */
final class JobTracker {
    private static final String ENABLED_JOBS_KEY = "enabled_jobs";
    /**
     * Static and shared by all instances. The TreeSet keeps tags sorted and unique, for example
     * {b, a, a} saves as "a,b".
     */
    private static final Set<String> enabledTags = new TreeSet<>();
    private final IContext context;

    JobTracker(IContext context) {
        this.context = context;
    }

    /**
     * Callers reset, then add tags, then save. Saving right after a reset stores an empty string.
     */
    static synchronized void resetEnabled() {
        enabledTags.clear();
    }

    static synchronized void addTagJobs(String tag) {
        enabledTags.add(tag);
    }

    static synchronized void saveEnabled(Context context) {
        SdkManager.getPreferences(context).putString(ENABLED_JOBS_KEY, TextUtils.join(",", enabledTags));
    }

    final boolean isAllowed() {
        ActivityManager activityManager = context.getActivityManager();
        // Background restriction exists only from Android P. Earlier versions, or no
        // ActivityManager, count as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activityManager == null || !activityManager.isBackgroundRestricted();
    }

    final String getEnabledJobs(Context context) {
        // The empty string is returned when nothing has been saved yet.
        return SdkManager.getPreferences(context).getString(ENABLED_JOBS_KEY, "");
    }
}
