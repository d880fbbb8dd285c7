package com.lanmelix;

import android.content.Context;

final class FallbackJobBuilder extends TagJobBuilder {
    FallbackJobBuilder(Context context) {
        // The class name is the tag, giving job id package + .job.FallbackJobBuilder.
        super(context, FallbackJobBuilder.class.getSimpleName());
    }
}
