/*
 * Keeps a JSON layout template as text and parses it anew on each read, so every caller gets its
 * own JSONObject.
 */
package com.belbelix.sdk.json2view;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A layout template given as JSON (fetched from the handshake's TEMPLATE url).
 */
public class DynamicLayoutTemplate {

    @NonNull
    private final String json;

    DynamicLayoutTemplate(@NonNull String json) {
        this.json = json;
    }

    @NonNull
    public JSONObject asJson() throws JSONException {
        // Can throw when the stored text is not valid JSON.
        return new JSONObject(json);
    }

    public static class Builder {
        @NonNull
        private final JSONObject json;

        public Builder(@NonNull JSONObject json) {
            this.json = json;
        }

        @NonNull
        public DynamicLayoutTemplate build() {
            // Serializing at build time fixes the content, so later changes to the builder's
            // JSONObject don't reach the template.
            return new DynamicLayoutTemplate(json.toString());
        }
    }
}
