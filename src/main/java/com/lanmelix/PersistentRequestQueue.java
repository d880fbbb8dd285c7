/*
 * Keeps JSON requests in a disk-backed folder and sends them to the network manager one at a time.
 * start() starts the network manager, sets the started flag and tries a send.
 * sendOneFromQueueIfIdle checks that flag and the listener's busy state, then sendOneFromQueue
 * reads the folder's head item, discarding entries that cannot be read. sendActualRequest submits
 * the item with a RequestCallback that removes it on success and asks for the next one. stop()
 * clears the flag and stops the network manager; it also runs when the local broadcast registered
 * in the constructor arrives.
 */
package com.lanmelix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanmelix.core.Exceptions.ExceptionManager;
import com.lanmelix.core.io.BaseRestrictedFolder;
import com.lanmelix.core.io.IRestrictedFolder;
import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.messaging.LocalMessageReceiver;
import com.lanmelix.core.messaging.LocalMessagesManager;
import com.lanmelix.core.network.INetworkManager;
import com.lanmelix.core.network.IRequest;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.util.SerializeException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

final class PersistentRequestQueue {
    static int opCounter = 0;

    static int opIndex = 1;
    /**
     * Pending request items, stored under a per-name directory; an item stays here after sending
     * until RequestCallback.onFinished removes it by key.
     */
    final IRestrictedFolder<JsonRequestItem> folder;
    private final Context context;
    private final INetworkManager networkManager;
    /**
     * Set by start() and cleared by stop(); while false, sendOneFromQueueIfIdle returns without
     * sending, so a stopped queue ignores completion callbacks.
     */
    private AtomicBoolean started;
    /**
     * Held weakly so the queue does not keep its owner alive; callers check get() for null, and in
     * several paths a cleared listener makes the queue stop itself.
     */
    WeakReference<QueueListener> listenerRef;
    /**
     * Any broadcast matching the filter registered in the constructor stops the queue; stop()
     * ignores the call while not started.
     */
    private LocalMessageReceiver mMessageReceiver = new LocalMessageReceiver() {
        final PersistentRequestQueue queue = PersistentRequestQueue.this;
        @Override
        public final void onReceive(Context context, Intent intent) {
            this.queue.stop();
        }
    };

    static final ILogger logger;

    /**
     * Key and character table read only by decodeString, which builds the broadcast action and the
     * network queue tag used below.
     */
    private static long decodeKey;
    private static char[] decodeChars;

    static {
        try {
            opCounter = 0;
            opIndex = 1;
            decodeChars = new char[520];

            ByteBuffer wrap = ByteBuffer.wrap("".getBytes("ISO-8859-1"));
            CharBuffer charBuffer = wrap.asCharBuffer();
            charBuffer.get(decodeChars, 0, 520);

            decodeKey = (long) (-6985133017448192703L);
            logger = new Logger();

            int j = opIndex + 109;
            opCounter = j % 128;
            boolean b = (j % 2 == 0) ? false : true;
            switch (b ? 1 : 0) {
                case 1:
                    int i1 = 24 / 0;
                    break;
            }
        } catch (Throwable th) {

            // Rethrows any failure in static setup as-is, whether checked or not, so class loading
            // fails with the original cause.
            throw sneakyThrow(th);
        }
    }

    /**
     * Implemented by the queue's owner: isBusy is consulted before each send, setIdle reports
     * whether the queue has gone idle, and RequestCallback calls the two error methods.
     */
    interface QueueListener {
        void onFinishedError();
        boolean isBusy();
        void setIdle(boolean idle);
        void onRequestError();
    }

    /**
     * The directory name is the MD5 of name, so queues built with the same name share stored items
     * and the name's characters never reach the file system. The receiver is registered right
     * away, so a broadcast before start() reaches stop(), which does nothing then.
     */
    PersistentRequestQueue(String name, Context context, INetworkManager networkManager, QueueListener queueListener) throws IOException {
        super();
        listenerRef = new WeakReference<>(queueListener);
        started = new AtomicBoolean(false);
        this.context = context;
        this.folder = new BaseRestrictedFolder<>(
                new File(SdkManager.getSDKFilesDir(context), SecureUtility.md5(name)),
                10485760L);
        this.networkManager = networkManager;
        LocalMessagesManager.getInstance(context).registerReceiver(
                this.mMessageReceiver,
                new IntentFilter(decodeString(36, 10, (char) 0).intern()));
    }

    /**
     * The item's key goes to the callback so the exact stored entry can be removed once the server
     * answers; nothing is removed here. The checked crypto exceptions propagate to start() and the
     * callback.
     */
    private void sendActualRequest(JsonRequestItem jsonRequestItem, String key) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        String jsonData = jsonRequestItem.getJsonData();
        IRequest encodedRequest = RequestFactory.buildEncodedRequest(jsonRequestItem.getUrl(),jsonData, new RequestCallback(this,key));
        this.networkManager.addToRequestQueue(
                encodedRequest,
                decodeString(21, 453, (char) '\ufaae').intern());

        int i = opCounter + 123;
        opIndex = i % 128;
        boolean b = (i % 2 == 0) ? true : false;
    }

    /**
     * Peeks until it gets a readable item or the folder is empty. A SerializeException or
     * NullPointerException reports the head and removes it, then retries; for example two
     * unreadable entries followed by a good one cost two removals and three peeks.
     */
    private void sendOneFromQueue() throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        boolean b = true;
        JsonRequestItem jsonRequestItem = null;
        while (jsonRequestItem == null && b) {
            int i = opIndex + 13;
            opCounter = i % 128;
            boolean z;
            if (i % 2 != 0) {
                try {
                    jsonRequestItem = this.folder.peek();
                    z = false;
                } catch (SerializeException serializeException) {
                    ExceptionManager.handleCaughtException(serializeException, SDKSection.DC.getValue());
                    this.folder.remove();
                    z = true;
                } catch (NullPointerException nullPointerException) {
                    ExceptionManager.handleCaughtException(nullPointerException, SDKSection.DC.getValue());
                    this.folder.remove();
                    z = true;
                }
            } else {
                try {
                    jsonRequestItem = this.folder.peek();
                    z = false;
                } catch (SerializeException serializeException) {
                    ExceptionManager.handleCaughtException(serializeException, SDKSection.DC.getValue());
                    this.folder.remove();
                    z = true;
                } catch (NullPointerException nullPointerException) {
                    ExceptionManager.handleCaughtException(nullPointerException, SDKSection.DC.getValue());
                    this.folder.remove();
                    z = true;
                }
            }
            // A discarded entry (z true) only loops again; a clean peek that returned null means
            // the folder is empty, so b turns false and the loop ends.
            switch (!z ? 13 : '8') {
                case 13:
                    int j = opCounter + 63;
                    opIndex = j % 128;
                    boolean b2 = (j % 2 != 0) ? true : false;
                    if (jsonRequestItem == null) {
                        int k = opCounter + 123;
                        opIndex = k % 128;
                        b = false;
                    }
                    break;
                case 56:
                    break;
            }
        }
        if (jsonRequestItem != null) {
            // The item's timestamp string is the key that RequestCallback later passes to
            // folder.remove.
            sendActualRequest(jsonRequestItem, String.valueOf(jsonRequestItem.getItemTimestamp()));
            return;
        }
        // Empty folder: a live listener is told the queue is idle; if the listener was collected
        // the queue stops itself.
        QueueListener listener = this.listenerRef.get();
        switch (listener != null ? '\'' : 24) {
            case 24:
                stop();
                break;
            default:
                int i3 = opIndex + 59;
                opCounter = i3 % 128;
                boolean b5 = (i3 % 2 == 0) ? true : false;
                listener.setIdle(true);
                break;
        }
    }

    /**
     * Returns without sending while stopped. With a live listener that is not busy, it marks the
     * listener not idle and returns without sending; a send happens only when the listener reports
     * busy or has been collected.
     */
    final void sendOneFromQueueIfIdle() throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        int i = opCounter + 41;
        opIndex = i % 128;
        boolean b = (i % 2 == 0) ? true : false;
        switch (!this.started.get() ? 39 : 70) {
            case 39:
                int n = opIndex + 9;
                opCounter = n % 128;
                return;
        }
        int i2 = opCounter + 11;
        opIndex = i2 % 128;
        boolean b2 = (i2 % 2 == 0) ? true : false;
        PersistentRequestQueue.QueueListener listener = this.listenerRef.get();
        if (listener != null) {
            switch (!listener.isBusy() ? 61 : 45) {
                case 61:
                    listener.setIdle(false);
                    return;
            }
        }
        sendOneFromQueue();
        int m = opIndex + 9;
        opCounter = m % 128;
    }

    /**
     * On a second call the network manager is not restarted; only a send is attempted. On the
     * first, the network manager starts before the flag is set, so the send that follows finds the
     * queue started.
     */
    final void start() throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        int i = opCounter + 101;
        opIndex = i % 128;
        boolean b = (i % 2 == 0) ? true : false;
        switch (this.started.get() ? '\'' : '_') {
            case 39:
                int i2 = opCounter + 27;
                opIndex = i2 % 128;
                boolean b2 = (i2 % 2 == 0) ? true : false;
                sendOneFromQueueIfIdle();
                return;
            default:
                this.networkManager.start(this.context);
                this.started.set(true);
                sendOneFromQueueIfIdle();
                int j = opIndex + 63;
                opCounter = j % 128;
                switch ((j % 2 != 0) ? '[' : 18) {
                    case '[':
                        int i3 = 51 / 0;
                        break;
                }
                break;
        }
    }

    /**
     * Acts only when started. Clearing the flag first makes later completion callbacks return
     * early from sendOneFromQueueIfIdle; the listener, if still alive, is then marked not idle.
     */
    final void stop() {
        switch (!this.started.get() ? '2' : '9') {
            case '9':
                this.started.set(false);
                this.networkManager.stop();
                QueueListener listener = this.listenerRef.get();
                switch (listener != null ? 'E' : '+') {
                    case '+':
                        return;
                    default:
                        int j = opIndex + 1;
                        opCounter = j % 128;
                        switch ((j % 2 == 0) ? 'I' : 18) {
                            case 'I':
                                break;
                        }
                        listener.setIdle(false);
                        int k = opCounter + 21;
                        opIndex = k % 128;
                        switch ((k % 2 != 0) ? 'h' : '/') {
                            case 'h':
                                break;
                        }
                        return;
                }
        }
    }

    // Decodes a string from the packed character table by XOR with the position, the key and the given char.
    private static String decodeString(int i, int i2, char c) {
        int j = opCounter + 41;
        opIndex = j % 128;
        char[] chars_of_s;
        int k;
        switch ((j % 2 == 0) ? 79 : 82) {
            case 79:
                chars_of_s = new char[i];
                k = 1;
                break;
            default:
                chars_of_s = new char[i];
                k = 0;
                break;
        }
        while (k < i) {
            int n = opIndex + 91;
            opCounter = n % 128;
            boolean b = (n % 2 != 0) ? true : false;

            // i is the output length and i2 the start offset into decodeChars; each table char is
            // XORed with k times decodeKey and with c, then cut to 16 bits.
            chars_of_s[k] = (char) (decodeChars[i2 + k] ^ (k * decodeKey) ^ (long) c);
            k++;
        }
        return new String(chars_of_s);
    }

    /**
     * The cast to T is unchecked, so a checked throwable leaves without being declared; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }


}
