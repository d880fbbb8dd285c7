package com.lanmelix;

import android.content.Context;

final class OneShotJobBuilder extends TagJobBuilder {
    OneShotJobBuilder(Context context) {
        // The class name is the tag, giving job id package + .job.OneShotJobBuilder.
        super(context, OneShotJobBuilder.class.getSimpleName());
    }
}
