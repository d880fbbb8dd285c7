package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.RemoteLoggerSettings;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the events at or above logLevel to the REMOTE_LOGGER url of the last handshake through
 * LogEventsSender: they are queued, and one background thread posts what has gathered as one batch.
 * Without a url nothing is queued.
 */
class RemoteLoggingChannel extends LoggingChannel implements Runnable {

    @NonNull
    private final BlockingQueue<LogEvent> events = new LinkedBlockingQueue<>();
    @Nullable
    private volatile LogEventsSender sender;
    @Nullable
    private Thread thread;

    /**
     * @param settings the url and the name of the lowest level sent (WARN when missing or unknown);
     *                 null or without a url to stop sending
     */
    synchronized void setSettings(@Nullable RemoteLoggerSettings settings) {
        // The level name must match exactly: "debug" in lower case leaves WARN.
        logLevel = Level.WARN;
        for (Level value : Level.values()) {
            if (settings != null && value.name().equals(settings.level)) {
                logLevel = value;
            }
        }
        // Every call makes a new sender. A null url stops new events from being queued, and events
        // already queued are skipped by run.
        sender = settings == null || settings.url == null ? null : new LogEventsSender(new HttpClient(), settings.url);
        // The thread starts at most once and keeps running after the url is cleared. As a daemon,
        // it does not keep the process alive.
        if (sender != null && thread == null) {
            thread = new Thread(this, "Belbelix_Remote_Logger");
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public void run() {
        final List<LogEvent> batch = new ArrayList<>();
        try {
            while (true) {
                // take blocks until an event arrives. drainTo then adds whatever else has
                // gathered, so a burst goes out as one post.
                batch.add(events.take());
                events.drainTo(batch);
                // sender is read once, so a settings change part-way through cannot switch senders
                // within one batch.
                final LogEventsSender current = sender;
                if (current != null) {
                    current.send(batch);
                }
                // A batch read while there is no sender is dropped, not kept for later.
                batch.clear();
            }
        } catch (InterruptedException e) {
            // the thread lives as long as the process
        }
    }

    private void add(@NonNull Level level, @NonNull String msg) {
        // Checking sender first means no event is made or queued without a url. The queue has no
        // bound.
        if (sender != null && level.ordinal() >= logLevel.ordinal()) {
            events.add(new LogEvent(level, msg, System.currentTimeMillis()));
        }
    }

    @Override
    void debug(@NonNull String msg, @Nullable String... args) {
        add(Level.DEBUG, msg);
    }

    @Override
    void error(@NonNull String msg, @Nullable Throwable t, @Nullable String... args) {
        // Only msg is queued: args and the throwable are not sent.
        add(Level.ERROR, msg);
    }

    @Override
    void info(@NonNull String msg, @Nullable String... args) {
        add(Level.INFO, msg);
    }

    @Override
    void verbose(@NonNull String msg, @Nullable String... args) {
        add(Level.VERBOSE, msg);
    }

    @Override
    void warn(@NonNull String msg, @Nullable String... args) {
        add(Level.WARN, msg);
    }
}
