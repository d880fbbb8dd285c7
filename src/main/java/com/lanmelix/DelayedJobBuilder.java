package com.lanmelix;

import android.content.Context;

final class DelayedJobBuilder extends TagJobBuilder {
    DelayedJobBuilder(Context context) {
        // The class name is the tag, giving job id package + .job.DelayedJobBuilder.
        super(context, DelayedJobBuilder.class.getSimpleName());
    }
}
