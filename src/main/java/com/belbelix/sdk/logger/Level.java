package com.belbelix.sdk.logger;

/**
 * Log levels, ordered by rising severity.
 */
enum Level {
    /**
     * The comparison uses ordinal(), so reordering changes what is filtered. The names are matched
     * against the "level" setting and sent in events.
     */
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
