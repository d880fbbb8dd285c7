package com.lanmelix;

import com.lanmelix.com.evernote.android.job.Job;

/**
 * Base of the SDK jobs: a run calls {@link #initialize()} and, if that succeeded, {@link #execute()}.
 */
abstract class BaseJob extends Job {

    interface TaskState {
        int SUCCESS = 0;
        int FAILURE = 1;
    }

    protected int initialize() {
        return TaskState.SUCCESS;
    }

    protected int execute() {
        return TaskState.SUCCESS;
    }

    @Override
    protected int onRunJob() {
        int result = initialize();
        return result == TaskState.SUCCESS ? execute() : result;
    }
}
