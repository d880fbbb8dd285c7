/*
 * Handles the outcome of one request sent by PersistentRequestQueue, identified by the stored
 * item's key. On success it removes that item from the queue's folder and asks the queue to send
 * the next one. If that step fails, or the request itself fails, it notifies the queue's listener,
 * or stops the queue when the listener has been collected. The headers passed to onHeaders are not
 * used.
 */
package com.lanmelix;

import com.lanmelix.core.network.BaseNetworkError;
import com.lanmelix.core.network.NetworkCallback;

import java.util.Map;

final class RequestCallback implements NetworkCallback {
    private static int opCounter = 0;
    private static int opIndex = 1;


    /**
     * Table, offsets and seed read only by decodeString.
     */
    private static byte[] decodeTable = {};
    private static int decodeOffsetA = 1978380943;
    private static int decodeOffsetB = 112;
    private static int decodeSeed = -1917370632;


    /**
     * The queue whose folder and listener this callback touches, and the item key (the item's
     * timestamp as a string) given by sendOneFromQueue.
     */
    private PersistentRequestQueue queue;
    private String key;

    RequestCallback(PersistentRequestQueue queue, String key) {
        this.queue = queue;
        this.key = key;
    }


    /**
     * The stored item is not removed on error, so it stays in the folder; the listener decides
     * what follows, or the queue stops if the listener is gone.
     */
    @Override
    public final void onError(Object object) {
        int i = opCounter + 43;
        opIndex = i % 128;
        boolean b = (i % 2 == 0) ? true : false;
        BaseNetworkError error = (BaseNetworkError) object;
        // Tag, message and error text are prepared but not passed to the logger.
        decodeString(1917370715, -1978380943, -102).intern();
        decodeString(1917370664, -1978380853, -64).intern();
        error.toString();
        PersistentRequestQueue.QueueListener listener = this.queue.listenerRef.get();
        switch (!(listener != null) ? '1' : '7') {
            case '1':
                this.queue.stop();
                int j = opIndex + 91;
                opCounter = j % 128;
                switch ((j % 2 != 0) ? 'f' : '5') {
                    case 'f':
                        break;
                }
                return;
            case '7':
                break;
        }
        listener.onRequestError();
    }

    @Override
    public final void onFinished(Object object) {
        int i = opCounter + 125;
        opIndex = i % 128;
        boolean b = (i % 2 == 0) ? true : false;
        decodeString(1917370715, -1978380943, -102).intern();
        decodeString(1917370664, -1978380934, -64).intern();
        try {
            // Removal comes before the next send so the finished item is no longer in the folder
            // when sendOneFromQueue peeks again.
            this.queue.folder.remove(this.key);
            this.queue.sendOneFromQueueIfIdle();


        } catch (Throwable exception) {
            decodeString(1917370715, -1978380943, -102).intern();
            decodeString(1917370664, -1978380887, -77).intern();
            PersistentRequestQueue.QueueListener listener = this.queue.listenerRef.get();

            switch (listener != null ? 'Y' : '2') {
                case '2':
                    this.queue.stop();
                    int j = 71 + opCounter;
                    opIndex = j % 128;
                    boolean b2 = (j % 2 == 0) ? true : false;
                    break;
                case 'Y':
                    listener.onFinishedError();
                    break;
            }
        }
    }

    @Override
    public final void onHeaders(Map headers) {
        int k = 119 + opIndex;
        opCounter = k % 128;
        switch ((k % 2 != 0) ? 1 : 0) {
            case 1:
                int i1 = 70 / 0;
                break;
        }
    }

    // Decodes a string as a start char followed by byte deltas read backwards from the table.
    private static String decodeString(int k, int i, int i2) {
        StringBuilder builder = new StringBuilder();
        // prefix is the output length: decodeOffsetB plus i2, so i2 of -102 gives 112 - 102 = 10
        // chars. A sum of -1 means the length is read from the table instead.
        int prefix = decodeOffsetB + i2;
        boolean lengthFromTable = (prefix == -1);
        if (lengthFromTable) {
            if (decodeTable != null) {
                int i5 = opIndex + 33;
                opCounter = i5 % 128;
                prefix = (byte) (decodeTable[decodeOffsetA + i] + decodeOffsetB);
            } else {
                prefix = (short) (((short[]) null)[decodeOffsetA + i] + decodeOffsetB);
            }
        }

        // A length of zero or less skips the loop and returns an empty string.
        switch (prefix > 0 ? '6' : 7) {

            case '6':
                // tmp indexes the table from the last delta backwards; each later char adds a
                // signed table byte to the previous one.
                int tmp = (lengthFromTable ? 1 : 0) + (i + prefix - 2 + decodeOffsetA);
                char ch = (char) (k + decodeSeed);
                builder.append(ch);
                for (int j = 1; j < prefix; j++) {


                    ch = (char) ((decodeTable != null) ? (ch + (byte) decodeTable[tmp--]) : (ch + (short) ((short[]) null)[tmp--]));
                    builder.append(ch);
                }


        }
        String result = builder.toString();
        int i3 = opIndex + 89;
        opCounter = i3 % 128;
        switch ((i3 % 2 != 0) ? ']' : '\r') {
            case '\r':
                break;
            case ']':
                int i4 = 31 / 0;
                break;
        }
        return result;
    }
}
