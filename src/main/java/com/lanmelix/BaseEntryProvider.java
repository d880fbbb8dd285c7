/*
 * Provides the shared scheduling flow for job builders that turn an ExtrasBundle into a list of
 * Entry objects. canBeScheduled reads a boolean flag from the bundle and then requires
 * supportedByOs and hasPermission, which both return true unless a subclass overrides them.
 * scheduleJob calls canBeScheduled, asks the subclass for entries through createJobs, and submits
 * requests for each entry to JobRegistry using the stored context. Bundle keys and messages come
 * from the static decodeText, which reads the shared static tables.
 */
package com.lanmelix;

import android.content.Context;

import com.lanmelix.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

abstract class BaseEntryProvider implements IJobBuilder {
    private static byte[] encoded = new byte[]{};
    private static int indexBase = 120109318;
    private static int lengthBase = 46;
    private static int charBase = 1070511084;
    private final String tag;
    private final Context context;

    static {
        new Logger();
    }

    abstract List<Entry> createJobs(ExtrasBundle bundle) throws UnsupportedEncodingException;

    @SuppressWarnings("WeakerAccess")
    final class Entry {

        /**
         * Entry is an inner class, so each one needs an enclosing provider instance, which is kept
         * here.
         */
        private BaseEntryProvider owner = BaseEntryProvider.this;
        long period;
        String jobId;
        boolean enabled;

        /**
         * New entries start enabled, so scheduleJob cancels and then reschedules them unless
         * enabled is set to false after construction.
         */
        Entry(long period, String jobId) {
            this.period = period;
            this.jobId = jobId;
            this.enabled = true;
        }
    }

    @SuppressWarnings("SameParameterValue")
    BaseEntryProvider(String tag, Context context) {
        this.tag = tag;
        this.context = context;
    }

    @Override
    public boolean supportedByOs() {
        return true;
    }

    @Override
    public boolean hasPermission() {
        return true;
    }

    final Context getContext() {
        return context;
    }

    @Override
    public boolean canBeScheduled(ExtrasBundle bundle) {
        // The result stays false unless the bundle flag is set and both checks pass, so a missing
        // or false flag blocks scheduling whatever the overrides return.
        boolean schedulable = false;
        if (bundle.getBoolean(decodeText(-1070510979, (short) -74, -120109318, -36).intern())) {
            if (supportedByOs() && hasPermission()) {
                schedulable = true;
            } else {
                // message and arguments are built but not used
                decodeText(-1070510985, (short) 5, -120109252, 36).intern();
                Object[] logArgs = {tag, supportedByOs(), hasPermission()};
            }
        } else {
            // message and arguments are built but not used
            decodeText(-1070510985, (short) -58, -120109309, 12).intern();
            Object[] logArgs = {tag};
        }
        return schedulable;
    }

    @Override
    public boolean scheduleJob(ExtrasBundle bundle) throws UnsupportedEncodingException {
        if (canBeScheduled(bundle)) {
            List<BaseEntryProvider.Entry> jobs = createJobs(bundle);
            for (BaseEntryProvider.Entry entry : jobs) {
                // Each entry's cancel request is submitted before its schedule request, so a
                // disabled entry ends with only a cancel and an enabled one with a cancel followed
                // by a schedule.
                JobRegistry.submit(JobRegistry.buildCancelRequest(entry.jobId, entry.period), context);
                if (entry.enabled) {
                    JobRegistry.submit(JobRegistry.buildScheduleRequest(entry.jobId, entry.period), context);
                }
            }
            // Returns true once the checks pass, even if createJobs returned an empty list and
            // nothing was submitted.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a string whose length is lengthBase plus variantLen: the first character is charBase
     * plus decLen, and each later one adds a byte offset, read backwards from encoded, to the
     * previous character.
     */
    private static String decodeText(int decLen, short psLen, int keyLen, int variantLen) {
        int variantShort = lengthBase + variantLen;
        // A computed length of exactly -1 means the length is read from the table instead, and the
        // read start moves one slot further.
        boolean empty = variantShort == -1;
        if (empty) {
            variantShort = (byte) (encoded[indexBase + keyLen] + lengthBase);
        }

        StringBuilder firstLetter = new StringBuilder();
        if (variantShort > 0) {
            int pos = keyLen + variantShort - 2 + indexBase + (empty ? 1 : 0);
            char i = (char) (charBase + decLen);

            firstLetter.append(i);
            for (int j = 1; j < variantShort; j++) {
                // The byte cast wraps the sum to the range -128..127 before it is added, so each
                // step can move the character up or down.
                i = (char) ((byte) (encoded[pos--] + psLen) + i);
                firstLetter.append(i);
            }
        }
        return firstLetter.toString();
    }
}
