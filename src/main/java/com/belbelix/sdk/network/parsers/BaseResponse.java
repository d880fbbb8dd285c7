/*
 * Turns a JSON response string into a status, an optional message and an optional handshake, and
 * lets a subclass wrap them in its own result type. The nested Builder does all parsing and
 * checking in its constructor, so bad input fails early with ResponseParsingException. Subclasses
 * call super first and then read more keys from the shared json field. build() then rechecks the
 * status rules, drops the handshake for ERROR and passes the three values to the subclass's
 * create.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {

    /**
     * Response status, see {@link ResponseStatus}
     */
    @NonNull
    private final ResponseStatus status;

    /**
     * Optional, error message if any
     */
    @Nullable
    private final String message;

    /**
     * Handshake information for session
     */
    @Nullable
    private final Handshake handshake;

    BaseResponse(@NonNull final ResponseStatus status,
                 @Nullable final String message,
                 @Nullable final Handshake handshake) {
        this.status = status;
        this.message = message;
        this.handshake = handshake;
    }

    /**
     * @return handshake of response
     */
    @Nullable
    public Handshake getHandshake() {
        return handshake;
    }

    /**
     * @return message of response
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * @return status of response
     */
    @NonNull
    public ResponseStatus getStatus() {
        return status;
    }

    /**
     * T is the type that create returns; the fields are non-final so subclasses and build() can
     * adjust them after parsing.
     */
    abstract static class Builder<T> {

        @NonNull
        final JSONObject json;
        @Nullable
        ResponseStatus status;
        @Nullable
        Handshake.Builder handshake;
        @Nullable
        String message;

        /**
         * Invalid JSON is wrapped in ResponseParsingException, and the raw text is kept in the
         * message for diagnosis.
         */
        Builder(@NonNull final String responseJson) throws ResponseParsingException {
            try {
                json = new JSONObject(responseJson);
                status = ResponseStatus.parse(json.optString(JsonKeys.STATUS, null));
                // A handshake builder is made only when the value is a JSON object; any other
                // value leaves it null, which OK and EMPTY then reject below.
                if (json.optJSONObject(JsonKeys.HANDSHAKE) != null) {
                    handshake = new Handshake.Builder(json.optJSONObject(JsonKeys.HANDSHAKE));
                }
                message = json.optString(JsonKeys.MESSAGE, null);
            } catch (final JSONException jsonException) {
                throw new ResponseParsingException("Couldn't parse response: [" + responseJson + "]", jsonException);
            }

            // A missing status key or a status that parse does not recognise ends here, so a built
            // response always has a status.
            if (status == null) {
                throw new ResponseParsingException("Received response with [unknown] status");
            }

            // OK and EMPTY must carry a handshake, while ERROR and any other status may omit it.
            if ((status == ResponseStatus.OK || status == ResponseStatus.EMPTY)
                    && handshake == null) {
                throw new ResponseParsingException("Response haven't: [" + JsonKeys.HANDSHAKE + "]");
            }
        }

        /**
         * @return an object of type <code>T</code> built from the parsed response
         */
        @NonNull
        public T build() {
            // These checks repeat the constructor's, because the non-final fields can change
            // between construction and build.
            if (status == null) {
                throw new IllegalStateException();
            }
            // An ERROR response drops any handshake the JSON held, so getHandshake() is null for
            // every error.
            if (status == ResponseStatus.ERROR) {
                handshake = null;
            }
            if ((status == ResponseStatus.OK || status == ResponseStatus.EMPTY)
                    && handshake == null) {
                throw new IllegalStateException();
            }
            // The handshake builder runs only here, so a subclass's create sees a finished
            // Handshake or null.
            return create(status, message, handshake != null ? handshake.build() : null);
        }

        @NonNull
        protected abstract T create(@NonNull ResponseStatus status,
                                    @Nullable String message,
                                    @Nullable Handshake handshake);
    }

    private interface JsonKeys {
        String STATUS = "status";
        String HANDSHAKE = "handshake";
        String MESSAGE = "message";
    }
}
