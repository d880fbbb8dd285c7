/*
 * Buffers event payloads in memory and merges them into a persisted list, either on a repeating
 * 30-second timer or at once when a batch fills. `enqueue` adds to the shared pending list and
 * starts or restarts the timer. The timer task calls `flush` and then `scheduleFlush` again, so
 * flushing repeats until `cancelScheduled` runs. `flush` passes a copy of pending to
 * `mergeAndSave`, which reads the stored list, falls back to the subclass's empty list, appends
 * payloads it does not yet contain and saves. Every method that touches pending or futures is
 * synchronized on the instance.
 */
package com.lanmelix;

import com.lanmelix.core.Exceptions.ExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.storage.IPersistence;
import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * T is the list type read and written through IPersistence; subclasses supply its empty instance
 * and the batch threshold.
 */
abstract class NodeBase<T extends List> {
    private static char[] charTable;
    private static long charKey;
    private final ILogger logger = new Logger(getClass().getSimpleName());
    /**
     * One worker thread runs the scheduled flushes, and they re-enter the synchronized methods
     * below, so they take turns with callers.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private final List<EventPayload> pending = new ArrayList<>();
    /**
     * Holds at most one future, because scheduleFlush cancels and clears any existing one before
     * adding the next.
     */
    private final List<ScheduledFuture> futures = new ArrayList<>();
    private IPersistence<T> persistence;

    static {
        try {
            char[] chars = new char[628];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 628);
            charTable = chars;
            charKey = -2422289769338827064L;
        } catch (Throwable t) {
            // Any failure while building the table is rethrown unchanged through sneakyThrow, so
            // class loading fails with the original error.
            throw sneakyThrow(t);
        }
    }

    NodeBase(IPersistence<T> persistence) {
        this.persistence = persistence;
    }

    /**
     * Null payloads are ignored. When pending reaches the batch size, the timer restarts and a
     * flush runs immediately; with a size of 10, the tenth payload triggers it.
     */
    final synchronized void enqueue(EventPayload payload) {
        if (payload != null) {
            String name = Thread.currentThread().getName();
            String content = payload.toString();
            pending.add(payload);
            if (futures.size() == 0) {
                scheduleFlush();
            }
            if (pending.size() >= getBatchSize()) {
                scheduleFlush();
                flush();
            }
        }
    }

    final synchronized void cancelScheduled() {
        for (ScheduledFuture f : futures) {
            // Passing false lets a flush that is already running finish instead of being
            // interrupted.
            f.cancel(false);
        }
        futures.clear();
    }

    /**
     * Each call replaces the pending timer, so the 30-second delay counts from the latest call.
     */
    final synchronized void scheduleFlush() {
        if (futures.size() > 0) {
            cancelScheduled();
        }
        futures.add(executor.schedule(new Runnable() {
            private final byte[] data = {};
            private final int offset = -888375756;
            private final int bias = 66;
            private final int seed = -231880396;

            @Override
            public void run() {
                try {
                    StringBuilder builder = new StringBuilder();
                    // A length of -1 means the real length is stored in the first data byte
                    boolean lengthFromData = bias - 67 == -1;
                    int length = lengthFromData ? (byte) (data[offset + 888375756] + bias) : bias - 67;
                    if (length > 0) {
                        int index = offset + (length + 888375756 - 2) + (lengthFromData ? 1 : 0);
                        char c = (char) (231880508 + seed);
                        builder.append(c);
                        // Each character is derived from the previous one, reading the data backwards
                        for (int i = 1; i < length; i++) {
                            c = (char) (((byte) data[index] ^ 0x74) + c);
                            builder.append(c);
                            index--;
                        }
                    }
                    builder.toString().intern();
                    NodeBase.this.flush();
                    NodeBase.this.scheduleFlush();
                } catch (Throwable t) {
                    ExceptionManager.handleCaughtException(t, SDKSection.A.getValue());
                }

            }
        }, 30L, TimeUnit.SECONDS));
    }

    /**
     * On success, pending is cut down to its last payload, which the next merge skips if the
     * stored list already contains it. On failure, pending stays intact and is retried on the next
     * flush.
     */
    final synchronized void flush() {
        if (pending.size() > 0) {
            ArrayList<EventPayload> temp = new ArrayList<EventPayload>(pending);
            EventPayload last = pending.get(pending.size() - 1);
            if (mergeAndSave(temp, last) && last != null) {
                pending.clear();
                pending.add(last);
            }
        }
    }

    /**
     * Returns false only when save throws; it returns true when there is no persistence or when
     * nothing needed saving.
     */
    private boolean mergeAndSave(List<EventPayload> payloads, EventPayload last) {
        if (persistence != null) {
            T current = null;
            try {
                current = persistence.read();
            } catch (FileNotFoundException fnf) {
                // nothing stored yet
            } catch (Throwable t) {
                // A read error other than a missing file is reported, and the stored data is
                // deleted so the merge starts from an empty list.
                ExceptionManager.handleCaughtException(t, SDKSection.A.getValue());
                try {
                    persistence.delete();
                } catch (FileNotFoundException notFound) {
                    ExceptionManager.handleCaughtException(notFound, SDKSection.A.getValue());
                }
            }

            if (current == null) {
                current = newEmptyStorage();
            }

            for (EventPayload event : payloads) {
                if (!current.contains(event)) {
                    Map<String, Object> props = event.getProperties();
                    char[] chars = new char[2];
                    for (int i = 0; i < 2; i++) {
                        chars[i] = (char) (int) (charTable[i + 381] ^ i * charKey ^ 0x88b7L);
                    }
                    props.get(new String(chars).intern());
                    current.add(event);
                }
            }

            // Saves only when the merged list holds more than one entry, or exactly one with no
            // last payload. A first flush of a single non-null payload is therefore not written,
            // yet it still reports success.
            if (current.size() > 1 || (current.size() == 1 && last == null)) {
                try {
                    persistence.save(current);
                } catch (SerializeException se) {
                    ExceptionManager.handleCaughtException(se, SDKSection.A.getValue());
                    return false;
                } catch (IOException ioe) {
                    ExceptionManager.handleCaughtException(ioe, SDKSection.A.getValue());
                    return false;
                }
            }
        }
        return true;
    }

    abstract T newEmptyStorage();

    abstract int getBatchSize();

    /**
     * Lets a checked Throwable be thrown without being declared, because the unchecked cast to E
     * is not checked at runtime.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
