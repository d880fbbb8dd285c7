package com.lanmelix;

import android.content.Context;

final class OsGatedSchedule extends TagJobBuilder {
    OsGatedSchedule(Context context) {
        // The class name is the tag, giving job id package + .job.OsGatedSchedule.
        super(context, OsGatedSchedule.class.getSimpleName());
    }
}
