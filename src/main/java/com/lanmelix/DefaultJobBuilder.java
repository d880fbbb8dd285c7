package com.lanmelix;

import android.content.Context;

final class DefaultJobBuilder extends TagJobBuilder {
    DefaultJobBuilder(Context context) {
        // The simple class name is the tag, so the job id ends in .job.DefaultJobBuilder, and
        // renaming the class changes it.
        super(context, DefaultJobBuilder.class.getSimpleName());
    }
}
