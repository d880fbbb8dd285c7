package com.lanmelix;

import android.content.Context;

final class JobTimeConfig extends TagJobBuilder {
    JobTimeConfig(Context context, String tag) {
        // The tag comes from the caller, and the job id is package + .job. + tag.
        super(context, tag);
    }
}
