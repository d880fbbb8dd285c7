package com.lanmelix;

import android.content.Context;

final class ScheduledJobBuilder extends TagJobBuilder {
    ScheduledJobBuilder(Context context) {
        // The class name is the tag, giving job id package + .job.ScheduledJobBuilder.
        super(context, ScheduledJobBuilder.class.getSimpleName());
    }
}
