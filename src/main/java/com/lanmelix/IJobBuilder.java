package com.lanmelix;

import java.io.UnsupportedEncodingException;

/**
 * Schedules the jobs of one config tag.
 */
interface IJobBuilder {
    /**
     * These report whether the OS, the granted permissions and the given bundle each allow
     * scheduling.
     */
    boolean supportedByOs();

    boolean hasPermission();

    boolean canBeScheduled(ExtrasBundle bundle);

    boolean scheduleJob(ExtrasBundle bundle) throws UnsupportedEncodingException;
}
