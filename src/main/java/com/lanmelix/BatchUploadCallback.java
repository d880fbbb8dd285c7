/*
 * Handles the result of one batch upload for a NetworkSyncTask. On success it marks the task
 * successful and removes every key of the batch from the task's folder. On error it marks failure,
 * raises the retry count of each stored item and writes it back under the same key. Both paths
 * count down the task's ready latch, which is what lets the waiting task resume. The static
 * counters are shared by every instance and are stepped modulo 128 on each call.
 */
package com.lanmelix;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.network.BaseNetworkError;
import com.lanmelix.core.network.NetworkCallback;
import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;

final class BatchUploadCallback implements NetworkCallback {
    /**
     * Shared step counters, each kept in the range 0 to 127; their parity picks branches in the
     * methods below.
     */
    private static int sequenceIndex = 0;
    private static int sequenceValue = 1;
    private static char[] encodedText = {};
    /**
     * The task whose state, request batch, folder and latch both callbacks read and change.
     */
    private NetworkSyncTask owner;

    BatchUploadCallback(NetworkSyncTask task) {
        this.owner = task;
    }

    /**
     * Builds a string from encodedText: indices[0] is the start offset, indices[1] the length,
     * indices[2] a value subtracted from every char, and indices[3] a left-rotation count; high
     * reverses the text.
     */
    private static String decodeText(boolean high, int[] indices, String key) {
        try {
            int i = 0;
            byte[] keyBytes = key.getBytes("");
            int shift = indices[0];
            int length = indices[1];
            int xorKey = indices[2];
            int highShift = indices[3];
            char[] source = encodedText;
            char[] temp = new char[length];
            System.arraycopy(source, shift, temp, 0, length);

            char[] temp2;
            if (keyBytes != null) {
                temp2 = new char[length];
                char prev = 0;

                for (int j = 0; j < length; ++j) {
                    int step = sequenceIndex + 113;
                    sequenceValue = step % 128;
                    if (keyBytes[j] == 1) {
                        int next = sequenceValue + 19;
                        sequenceIndex = next % 128;
                        // When the key byte is 1, each output char is twice the input plus one,
                        // minus the previous output char, so every char depends on all those
                        // before it.
                        temp2[j] = (char) ((temp[j] << 1) + 1 - prev);
                    } else {
                        temp2[j] = (char) ((temp[j] << 1) - prev);
                    }

                    prev = temp2[j];
                }
            } else {
                temp2 = temp;
            }

            if (highShift > 0) {
                int step = sequenceValue + 37;
                sequenceIndex = step % 128;
                if (step % 2 != 0) {
                    char[] temp3 = new char[length];
                    System.arraycopy(temp2, 0, temp3, 1, length);
                    System.arraycopy(temp3, 0, temp2, length << highShift, highShift);
                    System.arraycopy(temp3, highShift, temp2, 0, length >> highShift);
                } else {
                    char[] temp3 = new char[length];
                    System.arraycopy(temp2, 0, temp3, 0, length);
                    // For example, with "abcde" and a shift of 2, the first two chars move to the
                    // end and the other three to the front, giving "cdeab".
                    System.arraycopy(temp3, 0, temp2, length - highShift, highShift);
                    System.arraycopy(temp3, highShift, temp2, 0, length - highShift);
                }
            }

            switch ((high) ? 89 : 35) {
                case 35:
                    break;
                case 89:
                    int step = sequenceValue + 27;
                    sequenceIndex = step % 128;

                    char[] temp3 = new char[length];

                    for (int j = 0; j < length; ++j) {
                        temp3[j] = temp2[length - j - 1];
                    }

                    temp2 = temp3;
            }

            if (xorKey > 0) {
                for (; i < length; ++i) {
                    temp2[i] = (char) (temp2[i] - indices[2]);
                }
            }

            return new String(temp2);
        } catch (Throwable ex) {
            // The caught throwable is passed on unchanged, so checked exceptions leave the method
            // without being declared or wrapped.
            throw rethrow$(ex);
        }
    }

    @Override
    public final void onHeaders(Map headers) {
        // Headers are ignored; only the shared counter moves.
        int step = sequenceValue + 119;
        sequenceIndex = step % 128;
    }

    @Override
    public final void onFinished(Object response) {
        // The state is set before the latch is released, so the task reads SUCCESS once it wakes.
        NetworkSyncTask.setTaskState(this.owner, BaseJob.TaskState.SUCCESS);
        NetworkSyncTask.getLogger();
        decodeText(true, new int[]{}, "").intern();
        // The batch's seen keys name the stored items that went into this upload, and these are
        // now deleted.
        Iterator<String> keyIterator = NetworkSyncTask.getRequestBatch(this.owner).getSeenKeys().iterator();

        while (keyIterator.hasNext()) {
            int step = sequenceIndex + 87;
            sequenceValue = step % 128;
            String key = keyIterator.next();
            NetworkSyncTask.getFolder(this.owner).silentRemove(key);
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }

        // Releases the task waiting in its latch wait.
        NetworkSyncTask.getReadyLatch(this.owner).countDown();

        int next = sequenceIndex + 31;
        sequenceValue = next % 128;
        if (next % 2 == 0) {
            ((BatchUploadCallback) null).superHashCode();
        }
    }

    @Override
    public final void onError(Object error) {
        int step = sequenceIndex + 61;
        sequenceValue = step % 128;
        BaseNetworkError networkError = (BaseNetworkError) error;
        NetworkSyncTask.setTaskState(this.owner, BaseJob.TaskState.FAILURE);
        NetworkSyncTask.getLogger();
        decodeText(false, new int[]{}, "").intern();
        (new Object[1])[0] = networkError.toString();
        // The items stay stored so that a later run can upload them again with a higher retry
        // count.
        Iterator<String> keyIterator = NetworkSyncTask.getRequestBatch(this.owner).getSeenKeys().iterator();

        while (keyIterator.hasNext()) {
            String key = keyIterator.next();

            try {
                JsonRequestItem request = (JsonRequestItem) NetworkSyncTask.getFolder(this.owner).peek(key);
                request.increaseNumberOfRetries();
                NetworkSyncTask.getFolder(this.owner).replace(request, key);
            } catch (SerializeException | FileNotFoundException | NullPointerException ex) {
                // Errors are handled per key, so one unreadable or missing item (peek giving null
                // raises NullPointerException) does not stop the rest from being updated.
                CaughtExceptionManager.handleException(ex);
                NetworkSyncTask.getLogger();
                decodeText(true, new int[]{}, "").intern();
            }
        }

        // Counted down only after every item has been rewritten, so the task never resumes while
        // updates are still in progress.
        NetworkSyncTask.getReadyLatch(this.owner).countDown();

        int next = sequenceValue + 117;
        sequenceIndex = next % 128;
        if (next % 2 != 0) {
            int i = 9 / 0;
        }
    }

    /**
     * Because T is erased, the cast does not check anything at run time and the original throwable
     * is thrown as it is.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
