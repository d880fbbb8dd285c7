/*
 * Forwards Throwables to one registered ICaughtExceptionHandler on a dedicated background
 * HandlerThread, so the handler's work runs off the caller's thread. setCaughtExceptionHandler
 * must be called first: it starts the thread once, binds a Handler to its Looper with
 * messageCallback, and stores the exception handler. handleException then packs each Throwable
 * into a Message and posts it, and messageCallback unpacks it on the background thread and calls
 * the stored handler. All state is static, and the two public entry points are synchronized on the
 * class. Most methods also step the shared cycleCounter and cycleStep values, whose parity chooses
 * between branches.
 */
package com.lanmelix.core.Exceptions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CaughtExceptionManager {
    /**
     * Created and started at most once, by the first setCaughtExceptionHandler call, and null
     * until then.
     */
    private static HandlerThread handlerThread;
    /**
     * Bound to handlerThread's Looper, so messages sent here are processed one at a time, in
     * order, on that thread.
     */
    private static Handler handler;
    /**
     * Replaced by each setCaughtExceptionHandler call and read on the background thread when a
     * message is processed, so a queued exception goes to whichever handler is current at that
     * moment, not the one current when it was posted.
     */
    private static ICaughtExceptionHandler exceptionHandler;
    /**
     * Paired with cycleStep: each method adds a constant to one of them and stores the result
     * modulo 128 in the other, so both stay in 0..127; for example cycleCounter 0 plus 51 gives
     * cycleStep 51 in the static block.
     */
    private static int cycleCounter = 0;
    private static int cycleStep;
    private static char[] encodedChars;
    private static long decodeKey;
    private static Handler.Callback messageCallback;

    static {
        cycleStep = 1;
        encodedChars = new char[]{};
        decodeKey = -3750435976359520233L;
        // Hands every posted Throwable to the registered handler on the handler thread.
        messageCallback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                boolean handled;
                // A message without an object is reported as unhandled by returning false, which
                // lets the Handler fall back to its own handleMessage.
                if (message.obj != null) {
                    Throwable exception = (Throwable) message.obj;
                    CaughtExceptionManager.getExceptionHandler().handleException(exception);
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        };
        int i = cycleCounter + 51;
        cycleStep = i % 128;
        if (i % 2 == 0) {}
    }

    /**
     * Posts the exception for asynchronous handling and returns at once without waiting for the
     * handler. If no exception handler is registered or the Handler has not been created yet, the
     * exception is dropped without notice, and any Throwable raised while sending is caught and
     * discarded.
     */
    public static synchronized void handleException(Throwable exception) {
        switch (exceptionHandler != null ? 48 : 58) {
            case 48:
                switch (handler != null ? 21 : 95) {
                    case 95:
                        break;
                    default:
                        {
                            int i = cycleCounter + 109;
                            cycleStep = i % 128;
                            int i1 = i % 2;
                            try {
                                if (i1 == 0) {
                                    // Message.obtain takes a Message from the shared pool, and obj
                                    // carries the Throwable to messageCallback.
                                    Message msg = Message.obtain();
                                    msg.obj = exception;
                                    handler.sendMessage(msg);
                                    int length = ((Object[]) null).length;
                                    return;
                                }
                                Message msg = Message.obtain();
                                msg.obj = exception;
                                handler.sendMessage(msg);
                                return;
                            } catch (Throwable th) {
                                break;
                            }
                        }
                }
                break;
            default:
                break;
        }
        int i = cycleCounter + 7;
        cycleStep = i % 128;
        if (i % 2 == 0) {}
    }

    /**
     * Supplies the callback that setCaughtExceptionHandler passes in when it builds the Handler.
     */
    static Handler.Callback getMessageCallback() {
        int i = cycleStep + 43;
        cycleCounter = i % 128;
        Handler.Callback callback;
        switch (i % 2 != 0 ? 7 : 16) {
            case 7:
                {
                    callback = CaughtExceptionManager.messageCallback;
                    ((CaughtExceptionManager) null).superHashCode();
                    break;
                }
            default:
                callback = CaughtExceptionManager.messageCallback;
                break;
        }
        return callback;
    }

    /**
     * Stores the given Handler in the static field and returns that same instance to the caller.
     */
    static Handler setHandler(Handler handler) {
        int i = cycleCounter + 75;
        cycleStep = i % 128;
        switch (i % 2 == 0 ? 1 : 0) {
            case 0:
                CaughtExceptionManager.handler = handler;
                break;
            default:
                {
                    CaughtExceptionManager.handler = handler;
                    int i1 = 36 / 0;
                    break;
                }
        }
        return handler;
    }

    /**
     * Registers or replaces the exception handler. The thread is started before getLooper is
     * called, because HandlerThread.getLooper returns null for a thread that is not alive and
     * otherwise waits until its Looper is ready. Later calls only swap the handler and keep the
     * existing thread and Handler.
     */
    public static synchronized void setCaughtExceptionHandler(ICaughtExceptionHandler exceptionHandler) {
        int i = cycleStep + 61;
        cycleCounter = i % 128;
        if (i % 2 != 0) {}
        if (handlerThread == null) {
            (handlerThread = new HandlerThread(threadName().intern())).start();
            CaughtExceptionManager.setHandler(new Handler(CaughtExceptionManager.getHandlerThread().getLooper(),
                    CaughtExceptionManager.getMessageCallback()));
        }
        CaughtExceptionManager.exceptionHandler = exceptionHandler;
        int i1 = cycleCounter + 67;
        cycleStep = i1 % 128;
        switch (i1 % 2 == 0 ? 0 : 1) {
            case 0:
                {
                    ((CaughtExceptionManager) null).superHashCode();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Returns the handler field as it stands when messageCallback runs on the background thread.
     */
    static ICaughtExceptionHandler getExceptionHandler() {
        int i = 1;
        int i1 = cycleStep + 115;
        cycleCounter = i1 % 128;
        ICaughtExceptionHandler current;
        switch (i1 % 2 != 0 ? 0 : 1) {
            case 1:
                current = CaughtExceptionManager.exceptionHandler;
                break;
            default:
                {
                    current = CaughtExceptionManager.exceptionHandler;
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        int i2 = cycleStep + 9;
        cycleCounter = i2 % 128;
        switch (i2 % 2 == 0 ? 0 : i) {
            case 1:
                {
                    int i3 = 71 / 0;
                    break;
                }
            default:
                break;
        }
        return current;
    }

    // Decodes the obfuscated name of the handler thread.
    private static String threadName() {
        int i = 0;
        int i1 = cycleCounter + 69;
        cycleStep = i1 % 128;
        char[] out;
        // The counter's parity chooses the buffer and start index, either 43 slots from index 1 or
        // 42 slots from index 0, and the loop stops once the index reaches 42.
        switch (i1 % 2 == 0 ? 1 : 0) {
            case 1:
                out = new char[43];
                i = 1;
                break;
            default:
                out = new char[42];
                break;
        }
        while (true) {
            switch (i < 42 ? 63 : 13) {
                case 13:
                    return new String(out);
                default:
                    {
                        int i2 = cycleStep + 3;
                        cycleCounter = i2 % 128;
                        // Each step picks one of two character rules by the parity of the running
                        // counter, and the subtractive rule also advances the index by two, so the
                        // slot it passes over keeps the default char value of zero.
                        if (i2 % 2 != 0) {
                            out[i] = (char) (int) (encodedChars[i] - (i ^ decodeKey));
                            i += 2;
                        } else {
                            out[i] = (char) (int) (encodedChars[i] ^ i * decodeKey);
                            i++;
                        }
                        int i3 = cycleStep + 115;
                        cycleCounter = i3 % 128;
                        if (i3 % 2 != 0) {}
                        continue;
                    }
            }
        }
    }

    /**
     * Returns the background thread whose Looper the Handler is built on.
     */
    static HandlerThread getHandlerThread() {
        int i = cycleStep + 49;
        cycleCounter = i % 128;
        HandlerThread thread;
        switch (i % 2 != 0 ? 0 : 1) {
            case 1:
                thread = CaughtExceptionManager.handlerThread;
                break;
            default:
                {
                    thread = CaughtExceptionManager.handlerThread;
                    int i1 = 60 / 0;
                    break;
                }
        }
        return thread;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
