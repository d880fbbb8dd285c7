/*
 * Appends a record of each handled exception to one file named exception_events in the JVM
 * temporary directory. The persistence is opened lazily on the first call and reused after that.
 */
package com.lanmelix.core.util;

import com.lanmelix.core.Exceptions.TelemetryExceptionInfo;
import com.lanmelix.core.io.AppendableFile;
import com.lanmelix.core.storage.AppendableFilePersistence;

import java.io.File;
import java.io.IOException;

/**
 * Records handled exceptions, one line each, in a file of the temporary directory.
 */
public class TelemetryUtils {

    private static final char DELIMITER = '\n';

    /**
     * Stays null until a call succeeds in creating it, then is reused by every later call.
     */
    private static AppendableFilePersistence<TelemetryModel> exceptionEvents;

    public static synchronized void saveExceptionInfoEvent(int section, String classDescription, String exceptionType)
            throws IOException, SerializeException {
        TelemetryExceptionInfo info = new TelemetryExceptionInfo(section, classDescription, "", exceptionType);
        if (exceptionEvents == null) {
            File file = new File(System.getProperty("java.io.tmpdir"), "exception_events");
            exceptionEvents = new AppendableFilePersistence<TelemetryModel>(new AppendableFile(file), info, DELIMITER);
        }
        // Failures from append reach the caller; the synchronized method keeps two appends from
        // running at once.
        exceptionEvents.append(info);
    }
}
