package com.belbelix.sdk.mraid;

import android.support.annotation.NonNull;

/**
 * An MRAID command that can't be carried out; the action is reported back to the creative.
 */
public class MraidActionException extends Exception {

    /**
     * Name of the MRAID command that could not be carried out, such as "resize". It is reported to
     * the creative together with the message.
     */
    @NonNull
    private final String action;

    public MraidActionException(@NonNull String message, @NonNull String action) {
        super(message);
        this.action = action;
    }

    @NonNull
    public String getAction() {
        return action;
    }
}
