package com.lanmelix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns an event's map into records and hands them to the record sink.
 */
abstract class BaseHandler {
    final List<Persistable> pendingRecords = new ArrayList<>();
    final PersistenceAdapter recordSink;

    BaseHandler(PersistenceAdapter recordSink) {
        this.recordSink = recordSink;
    }

    abstract void handleEntries(Map map, String event, ActionRecord descriptor);
}
