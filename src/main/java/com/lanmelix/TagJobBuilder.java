package com.lanmelix;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Builder of a config tag whose job runs once a day under the builder's job id.
 */
abstract class TagJobBuilder extends BaseEntryProvider {
    /**
     * 86400 seconds is one day, in the seconds unit that JobRegistry periods use.
     */
    private static final long DAILY = 86400L;
    private final String jobId;

    TagJobBuilder(Context context, String tag) {
        super(tag, context);
        this.jobId = SdkManager.getFlavorName() + ".job." + tag;
    }

    @Override
    final List<Entry> createJobs(ExtrasBundle bundle) {
        // Returns the same single daily entry whatever the bundle holds.
        return Collections.singletonList(new Entry(DAILY, jobId));
    }
}
