package com.lanmelix;

import android.content.Context;

final class PeriodicJobBuilder extends TagJobBuilder {
    PeriodicJobBuilder(Context context) {
        // The class name is the tag, giving job id package + .job.PeriodicJobBuilder.
        super(context, PeriodicJobBuilder.class.getSimpleName());
    }
}
