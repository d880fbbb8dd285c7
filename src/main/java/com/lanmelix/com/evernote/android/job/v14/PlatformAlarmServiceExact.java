/*
 * Runs scheduled jobs in a started service: createIntent builds the intent that starts it, and
 * each onStartCommand hands the intent to PlatformAlarmService.runJob on the shared job executor.
 * Every start id is recorded in a set guarded by one monitor, and each finished job removes its id
 * through stopSelfIfNecessary. The service stops only when that set becomes empty. onCreate must
 * run before any start, because it creates the set; onDestroy clears it so that jobs finishing
 * late do nothing.
 */
package com.lanmelix.com.evernote.android.job.v14;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lanmelix.com.evernote.android.job.JobConfig;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Service variant of {@link PlatformAlarmService} that runs each job on the job executor.
 */
public final class PlatformAlarmServiceExact extends Service {

    /**
     * Shared by every instance and passed to runJob for each job.
     */
    private static final ILogger logger;
    private static int guardCounterA;
    private static int guardCounterB;
    private static char[] encodedChars;

    /**
     * Guards mStartIds and mLastStartId together, so that adding an id and the remove-then-stop
     * check cannot interleave.
     */
    private final Object mMonitor;

    /**
     * Start ids whose jobs have not finished yet; null before onCreate and after onDestroy.
     */
    private volatile Set<Integer> mStartIds;
    /**
     * The newest start id; for example, after starts 1 and 2, finishing job 1 leaves {2}, and
     * finishing job 2 empties the set and calls stopSelfResult(2).
     */
    private volatile int mLastStartId;

    public PlatformAlarmServiceExact() {
        mMonitor = new Object();
    }

    /**
     * Builds an explicit intent for this service that carries the job id and, only when non-null,
     * the transient extras bundle.
     */
    public static Intent createIntent(Context context, int jobId, @Nullable Bundle transientExtras) {
        Intent intent = new Intent(context, PlatformAlarmServiceExact.class);
        intent.putExtra(decodeString(new int[]{}, "").intern(), jobId);

        switch (transientExtras == null ? 1 : 0) {
            case 1:
                break;
            case 0:
                int counter = guardCounterB + 51;
                guardCounterA = counter % 128;
                intent.putExtra(decodeString(new int[]{}, "").intern(), transientExtras);
                break;
        }
        int counter = guardCounterB + 7;
        guardCounterA = counter % 128;
        return intent;
    }

    /**
     * Copies a slice of encodedChars chosen by spec (offset, length, shift, rotation), optionally
     * derives each char from the previous result char, rotates, then subtracts the shift; any
     * exception is rethrown unchecked.
     */
    private static String decodeString(int[] spec, String input) {
        try {
            int counter = guardCounterB + 79;
            guardCounterA = counter % 128;
            byte[] flags = input.getBytes("");
            int offset = spec[0];
            int length = spec[1];
            int shift = spec[2];
            int rotation = spec[3];
            char[] source = new char[length];
            System.arraycopy(encodedChars, offset, source, 0, length);
            char[] result;
            if (flags != null) {
                result = new char[length];
                char previous = 0;
                for (int index = 0; index < length; index++) {
                    int loopCounter = guardCounterB + 23;
                    guardCounterA = loopCounter % 128;
                    if (flags[index] == 1) {
                        // Each char depends on the char produced before it, so the loop must run
                        // in order; a flag of 1 adds one.
                        result[index] = (char) (((source[index] << 1) + 1) - previous);
                    } else {
                        result[index] = (char) ((source[index] << 1) - previous);
                    }
                    previous = result[index];
                }
            } else {
                result = source;
            }
            // rotate the decoded characters left by the given amount
            if (rotation > 0) {
                char[] buffer = new char[length];
                System.arraycopy(result, 0, buffer, 0, length);
                // Left rotation; for example, length 5 and rotation 2 turn "abcde" into "cdeab".
                System.arraycopy(buffer, 0, result, length - rotation, rotation);
                System.arraycopy(buffer, rotation, result, 0, length - rotation);
            }

            if (shift > 0) {
                int shiftCounter = guardCounterA + 101;
                guardCounterB = shiftCounter % 128;
                for (int index = 0; index < length; index++) {
                    int loopCounter = guardCounterA + 107;
                    guardCounterB = loopCounter % 128;
                    result[index] = (char) (result[index] - spec[2]);
                }
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stops the service if we are not processing any job.
     */
    private void stopSelfIfNecessary(int startId) {
        synchronized (mMonitor) {
            Set<Integer> startIds = mStartIds;
            // A null set means onDestroy already ran, so no stop is requested.
            if (startIds != null) {
                startIds.remove(startId);
                if (startIds.isEmpty()) {
                    // stopSelfResult stops the service only if this id is still the newest start,
                    // so a start that arrives concurrently keeps it alive.
                    stopSelfResult(mLastStartId);
                }
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        int counter = guardCounterA + 55;
        guardCounterB = counter % 128;
        int nextCounter = guardCounterB + 47;
        guardCounterA = nextCounter % 128;
        switch (nextCounter % 2 != 0 ? 'F' : '1') {
            case '1':
                break;
            case 'F':
                int length = ((Object[]) null).length;
                break;
        }
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // onStartCommand adds to this set without a null check, so it must exist before the first
        // start.
        mStartIds = new HashSet<>();
        int counter = guardCounterB + 93;
        guardCounterA = counter % 128;
    }

    @Override
    public final void onDestroy() {
        synchronized (mMonitor) {
            // After this, stopSelfIfNecessary ignores jobs that finish late.
            mStartIds = null;
            mLastStartId = 0;
        }
    }

    @Override
    public final int onStartCommand(@Nullable final Intent intent, int flags, final int startId) {
        synchronized (mMonitor) {
            // The id is registered before the job is submitted, so its completion always finds it.
            mStartIds.add(startId);
            mLastStartId = startId;
        }

        // The job runs off the main thread, on the executor shared through JobConfig.
        JobConfig.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PlatformAlarmService.runJob(intent, PlatformAlarmServiceExact.this, logger);
                } finally {
                    // In finally so that a job that throws still releases its start id.
                    stopSelfIfNecessary(startId);
                }
            }
        });
        // The system is not asked to recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        guardCounterA = 0;
        guardCounterB = 1;
        encodedChars = new char[]{};
        logger = new Logger();

        int counter = guardCounterB + 21;
        guardCounterA = counter % 128;
        switch (counter % 2 == 0 ? 0 : 1) {
            case 0:
                break;
            default:
                ((PlatformAlarmServiceExact) null).hashCode();
                break;
        }
    }
}
