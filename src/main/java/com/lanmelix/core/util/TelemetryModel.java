package com.lanmelix.core.util;

/**
 * A telemetry record that converts itself to and from bytes.
 */
public interface TelemetryModel<T> extends ISerialize<TelemetryModel<T>> {

    /**
     * Returns the record's content; conversion to bytes comes from ISerialize.
     */
    T getDataObject();
}
