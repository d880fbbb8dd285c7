package com.lanmelix.com.evernote.android.job;

import android.content.Context;

/**
 * Base of a job: {@link JobManager} gives it its parameters when scheduled and runs {@link #onRunJob()}
 * once its time has come.
 */
public abstract class Job {

    /**
     * These fields are volatile because params are set on the scheduling thread, while the job
     * runs and may be cancelled from other threads.
     */
    private volatile Params mParams;
    private volatile Context mContext;
    private volatile boolean mCanceled;
    private volatile boolean mFinished;

    /**
     * The id and tag the job was scheduled with.
     */
    public static final class Params {

        private final int mId;
        private final String mTag;

        Params(int id, String tag) {
            mId = id;
            mTag = tag;
        }

        public int getId() {
            return mId;
        }

        public String getTag() {
            return mTag;
        }
    }

    /**
     * Does the job's work on a background thread.
     *
     * @return the job's result code
     */
    protected abstract int onRunJob();

    final void setParams(Params params) {
        mParams = params;
    }

    /**
     * This only sets a flag. onRunJob has to poll isCanceled to stop early.
     */
    final void cancel() {
        mCanceled = true;
    }

    /**
     * Finished is set even when onRunJob throws, and the exception still propagates.
     */
    final int runJob(Context context) {
        mContext = context;
        try {
            return onRunJob();
        } finally {
            mFinished = true;
        }
    }

    public final Context getContext() {
        return mContext;
    }

    public final Params getParams() {
        return mParams;
    }

    public final boolean isCanceled() {
        return mCanceled;
    }

    public final boolean isFinished() {
        return mFinished;
    }
}
