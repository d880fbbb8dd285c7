/*
 * Records a time span from startTime to endTime plus an ordered list of SessionRecord segments,
 * and exports them as a map. addSegment appends segments. It skips a repeat of an unfinished last
 * segment's name and otherwise fills that segment's empty duration with the new segment's time.
 * setEndTime stores endTime once and gives an open last segment that end time as its duration. The
 * segment list is created lazily, so null means addSegment was never called.
 */
package com.lanmelix;

import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Time span with a start and end time and the named segments recorded inside it.
 */
final class Timeline implements MapSource<String, Object>, Serializable {

    /**
     * Both are package-visible; an endTime of 0 means it is not yet set, which is how setEndTime
     * decides whether to store a value.
     */
    long startTime;
    long endTime;

    private List<SessionRecord> segments;

    /**
     * Leaves segments null, so toMap writes no segment entry and lastSegmentName returns null
     * until addSegment runs.
     */
    Timeline (long startTime) {
        this.startTime = startTime;
    }

    /**
     * Opens the first segment at the timeline's own start time.
     */
    Timeline(String sessionName, long startTime) {
        this.startTime = startTime;
        addSegment(sessionName, startTime);
    }

    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

    }

    private void writeObject(ObjectOutputStream oos)
            throws IOException {
        oos.defaultWriteObject();

    }


    //<editor-fold desc="DATA Export">

    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put(decodeKey("", 1, false, 1, 273).intern(), startTime);
        map.put(decodeKey("", 1, true, 1, 259).intern(), endTime);

        // The segment entry appears only after at least one addSegment call.
        if (segments != null) {
            List segmentMaps = new ArrayList();

            for (SessionRecord rec : segments) {
                segmentMaps.add(rec.toMap());
            }
            map.put(decodeKey("", 3, false, 10, 265).intern(), segmentMaps);
        }

        if (endTime < startTime) {
            decodeKey("", 29, false, 52, 252).intern();
        }

        return map;
    }
    //</editor-fold>


    final void addSegment(String sessionName, long time) {
        if (segments == null) {
            segments = new ArrayList<SessionRecord>();
        }

        // With no earlier segment there is nothing to continue or close, so the new record is
        // simply appended.
        if (segments.size() > 0) {
            SessionRecord last = segments.get(segments.size() - 1);

            // an unfinished last segment is either continued or closed here
            if (!(last.startTime != 0 && last.duration != 0)) {
                if (sessionName.equals(last.sessionName)) {
                    return;
                }

                // Inside the unfinished branch, the duration is filled only if it is still 0; a
                // record that is unfinished because its startTime is 0 keeps its duration.
                if (last.duration == 0) {
                    last.duration = time;
                }
            }
        }
        segments.add(new SessionRecord(sessionName, time));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Timeline timeline = (Timeline) o;
        return startTime == timeline.startTime && endTime == timeline.endTime
                && (segments != null ? segments.equals(timeline.segments) : timeline
                .segments == null);
    }

    @Override
    public final int hashCode() {
        // Folds each 64-bit time into an int by XORing its high and low halves.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (segments != null ? segments.hashCode() : 0);
        return result;
    }

    /**
     * Name of the most recently added segment, or null when there are none.
     */
    final String lastSegmentName() {
        if (segments != null && segments.size() != 0) {
            return segments.get(segments.size() - 1).sessionName;
        }
        return null;
    }

    final void setEndTime(long endTime) {
        if (endTime < startTime) {
           decodeKey("", 29, false, 52, 252).intern();
        }

        // Only the first call takes effect: setEndTime(500) and then setEndTime(700) leave endTime
        // at 500.
        if (this.endTime == 0) {
            this.endTime = endTime;
        } else {
            decodeKey("", 15, true, 30, 242).intern();
            Object[] substitution = new Object[]{this.endTime};
        }

        if (segments != null && segments.size() > 0) {

            SessionRecord last = segments.get(segments.size() - 1);

            // Reads the stored field rather than the argument, so on a repeated call the last
            // segment is closed with the first end time.
            long end = this.endTime;

            // Only a segment that is still open gets a duration; one that is already closed keeps
            // its value.
            if (last.duration == 0) {
                last.duration = end;
            }
            if (this.endTime < this.startTime) {
                decodeKey("", 62, false, 66, 250).intern();
                Object[]  substitution = new Object[]{last.sessionName};
            }
        }
        if (this.endTime < startTime) {
           decodeKey("", 29, false, 52, 252).intern();
        }
    }

    private static int stateA;
    private static int stateB;
    private static int shiftKey;

    static {
        // These run once at class load; stateA ends up as (1 + 69) % 128 = 70, and decodeKey reads
        // shiftKey.
        stateA = 0;
        stateB = 1;
        shiftKey = 158;
        new Logger();
        stateA = (stateB + 69) % 128;
    }


    /**
     * Decodes an obfuscated key: offsets each char, rotates the result
     * by {@code shift} and optionally reverses it.
     */
    private static String decodeKey(String enc, int shift, boolean rev, int critical, int salt) {
        // Produces a string of length critical, so enc must hold at least critical chars and shift
        // must lie between 0 and critical. Each char first moves by salt minus shiftKey, with char
        // wrap-around; salt 273 gives a net +115. The array is then rotated left by shift and, if
        // rev is set, reversed.
        char[] source = enc.toCharArray();
        char[] dest = new char[critical];

        for (int i = 0; i < critical; i++) {
            dest[i] = (char) (source[i] + salt);
            dest[i] -= shiftKey;
        }

        if (shift > 0) {
            char[] copy = new char[critical];
            System.arraycopy(dest, 0, copy, 0, critical);
            // The first shift chars go to the end and the rest move to the front: with critical 5
            // and shift 2, "abcde" becomes "cdeab".
            System.arraycopy(copy, 0, dest, critical - shift, shift);
            System.arraycopy(copy, shift, dest, 0, critical - shift);
        }

        if (rev) {
            char[] reverse = new char[critical];

            // dest.length equals critical here, so reverse is filled exactly.
            for (int i = 0; i < dest.length; i++) {
                reverse[i] = dest[dest.length - i - 1];
            }
            dest = reverse;
        }

        return new String(dest);
    }
}
