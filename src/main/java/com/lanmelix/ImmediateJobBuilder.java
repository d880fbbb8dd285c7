package com.lanmelix;

import android.content.Context;

final class ImmediateJobBuilder extends TagJobBuilder {
    ImmediateJobBuilder(Context context) {
        // The class name is the tag, giving job id package + .job.ImmediateJobBuilder.
        super(context, ImmediateJobBuilder.class.getSimpleName());
    }
}
