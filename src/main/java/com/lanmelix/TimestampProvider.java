package com.lanmelix;

import android.content.Context;

final class TimestampProvider extends TagJobBuilder {
    TimestampProvider(Context context) {
        // The class name is the tag, giving job id package + .job.TimestampProvider.
        super(context, TimestampProvider.class.getSimpleName());
    }
}
