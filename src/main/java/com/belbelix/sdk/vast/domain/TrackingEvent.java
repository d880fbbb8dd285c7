/*
 * Lists the tracking event kinds and maps each one to the event attribute value used in the XML.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum TrackingEvent {
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MID_POINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PAUSE("pause"),
    RESUME("resume"),
    CLOSE("close"),
    CLOSE_LINEAR("closeLinear"),
    PROGRESS("progress"),
    SKIP("skip"),
    MUTE("mute"),
    UNMUTE("unmute"),
    FULLSCREEN("fullscreen"),
    EXIT_FULLSCREEN("exitFullscreen"),
    /**
     * This key differs from the constant name, so lookups must go through parse rather than
     * valueOf.
     */
    ACCEPT_INVITATION("acceptInvitationLinear"),
    COLLAPSE("collapse");

    @NonNull
    private final String key;

    TrackingEvent(String key) {
        this.key = key;
    }

    /**
     * Case-insensitive lookup by event key; returns null for unknown keys
     */
    @Nullable
    public static TrackingEvent parse(@Nullable String key) {
        TrackingEvent[] values = values();
        TrackingEvent event = null;

        for (TrackingEvent value : values) {
            // A null key never matches, so parse(null) returns null. Keys are unique, so the first
            // match is the only one.
            if (value.key.equalsIgnoreCase(key)) {
                event = value;
                break;
            }
        }

        return event;
    }
}
