/*
 * Adds to the base parsing an endpoint string and a settings object, which is split into several
 * feature sections, each built by its own builder. HandshakeResponse.Builder first runs the base
 * constructor and then reads "endpoint" and "settings" from the same parsed json. create() is
 * called from the base build(). It clears the endpoint for every status except OK and builds the
 * Settings, whatever the status. Settings.Builder makes a sub-builder only for the sections
 * present in the JSON; absent ones become null fields. The convenience getters return null when
 * the response had no settings object at all.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.belbelix.sdk.base.AdPoolSettings;
import com.belbelix.sdk.base.DoNotDisturb;
import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.base.RemoteLoggerSettings;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.StreamAdPositioning;

import org.json.JSONObject;

public class HandshakeResponse extends BaseResponse {

    /**
     * Server endpoint to use for further calls.
     */
    @Nullable
    private final String endpoint;

    /**
     * Additional settings
     */
    @Nullable
    public final Settings settings;

    /**
     * Status, message and handshake have already been checked and adjusted by the base build(), so
     * this constructor does no checking of its own.
     */
    @VisibleForTesting
    HandshakeResponse(@NonNull final ResponseStatus status,
                      @Nullable final String message,
                      @Nullable final Handshake handshake,
                      @Nullable final String endpoint,
                      @Nullable final Settings settings) {
        super(status, message, handshake);
        this.endpoint = endpoint;
        this.settings = settings;
    }

    /**
     * @return ad pool settings of the response
     */
    @Nullable
    public AdPoolSettings getAdPoolSettings() {
        // This and the getters below return null both when the settings object was absent and when
        // that one section was absent.
        return settings == null ? null : settings.adPoolSettings;
    }

    /**
     * @return do not disturb settings of the response
     */
    @Nullable
    public DoNotDisturb getDoNotDisturb() {
        return settings == null ? null : settings.doNotDisturb;
    }

    /**
     * @return endpoint of the response
     */
    @Nullable
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * @return in-feed ad pool settings of the response
     */
    @Nullable
    public InFeedAdPoolSettings getInFeedAdPoolSettings() {
        return settings == null ? null : settings.inFeedAdPoolSettings;
    }

    /**
     * @return remote logger settings of the response
     */
    @Nullable
    public RemoteLoggerSettings getRemoteLoggerSettings() {
        return settings == null ? null : settings.remoteLoggerSettings;
    }

    /**
     * @return stream positioning settings of the response
     */
    @Nullable
    public StreamAdPositioning getStreamAdPositioning() {
        return settings == null ? null : settings.streamAdPositioning;
    }

    /**
     * Additional settings
     */
    public static class Settings {

        /**
         * @see DoNotDisturb
         */
        @Nullable
        public final DoNotDisturb doNotDisturb;

        /**
         * @see StreamAdPositioning
         */
        @Nullable
        public final StreamAdPositioning streamAdPositioning;

        /**
         * @see AdPoolSettings
         */
        @Nullable
        public final AdPoolSettings adPoolSettings;

        /**
         * @see InFeedAdPoolSettings
         */
        @Nullable
        public final InFeedAdPoolSettings inFeedAdPoolSettings;

        /**
         * @see CoolDown
         */
        @Nullable
        public final CoolDown coolDown;

        /**
         * @see RemoteLoggerSettings
         */
        @Nullable
        final RemoteLoggerSettings remoteLoggerSettings;

        /**
         * @see Template
         */
        @Nullable
        public final String dynamicLayoutTemplateUrl;

        /**
         * @see ImpressionOptions
         */
        @Nullable
        public final ImpressionOptions impressionOptions;

        /**
         * The last two parameters come in a different order from the field declarations,
         * impression options before the template URL, and Settings.Builder.build() relies on this
         * order.
         */
        Settings(@Nullable final DoNotDisturb doNotDisturb,
                 @Nullable final StreamAdPositioning streamAdPositioning,
                 @Nullable final AdPoolSettings adPoolSettings,
                 @Nullable final InFeedAdPoolSettings inFeedAdPoolSettings,
                 @Nullable final CoolDown coolDown,
                 @Nullable final RemoteLoggerSettings remoteLoggerSettings,
                 @Nullable final ImpressionOptions impressionOptions,
                 @Nullable final String dynamicLayoutTemplateUrl) {
            this.doNotDisturb = doNotDisturb;
            this.streamAdPositioning = streamAdPositioning;
            this.adPoolSettings = adPoolSettings;
            this.inFeedAdPoolSettings = inFeedAdPoolSettings;
            this.coolDown = coolDown;
            this.remoteLoggerSettings = remoteLoggerSettings;
            this.dynamicLayoutTemplateUrl = dynamicLayoutTemplateUrl;
            this.impressionOptions = impressionOptions;
        }

        /**
         * The template section is reduced to its url string; build() returns that string, not a
         * Template object.
         */
        static class Template {
            private interface JsonKeys {
                String URL = "url";
            }

            static class Builder {

                @Nullable
                private final String url;

                Builder(@NonNull final JSONObject object) {
                    // optString without a default gives an empty string, not null, when "url" is
                    // missing, so a present TEMPLATE object always yields a non-null URL.
                    this.url = object.optString(JsonKeys.URL);
                }

                @Nullable
                String build() {
                    return url;
                }

            }

        }

        /**
         * Parses the "settings" object once in its constructor; build() then turns each collected
         * sub-builder into its settings object.
         */
        private static final class Builder {

            @Nullable
            private DoNotDisturb.Builder doNotDisturb;
            @Nullable
            private StreamAdPositioning.Builder streamAdPositioning;
            @Nullable
            private AdPoolSettings.Builder adPoolSettings;
            @Nullable
            private InFeedAdPoolSettings.Builder adPoolInFeedSettings;
            @Nullable
            private CoolDown.Builder coolDown;
            @Nullable
            private RemoteLoggerSettings.Builder remoteLoggerSettings;
            @Nullable
            private Template.Builder template;
            @Nullable
            private ImpressionOptions.Builder impressionOptions;

            /**
             * Each section except do-not-disturb is read only when its value is a JSON object; a
             * key holding any other type is ignored as if absent.
             */
            private Builder(@NonNull final JSONObject object) {
                if (object.optJSONObject(JsonKeys.REMOTE_LOGGER) != null) {
                    remoteLoggerSettings = new RemoteLoggerSettings.Builder(object.optJSONObject(JsonKeys.REMOTE_LOGGER));
                }
                if (object.optJSONObject(JsonKeys.DO_NOT_DISTURB) != null) {
                    doNotDisturb = new DoNotDisturb.Builder(object.optJSONObject(JsonKeys.DO_NOT_DISTURB));
                } else if (object.has(JsonKeys.DO_NOT_DISTURB)) {
                    /*
                     * key is present but not an object: switch do not disturb to forever mode.
                     */
                    doNotDisturb = new DoNotDisturb.Builder().setForeverMode(true);
                }
                if (object.optJSONObject(JsonKeys.IN_FEED) != null) {
                    streamAdPositioning = new StreamAdPositioning.Builder(object.optJSONObject(JsonKeys.IN_FEED));
                }
                if (object.optJSONObject(JsonKeys.AD_POOL) != null) {
                    adPoolSettings = new AdPoolSettings.Builder(object.optJSONObject(JsonKeys.AD_POOL));
                }
                if (object.optJSONObject(JsonKeys.AD_POOL_IN_FEED) != null) {
                    adPoolInFeedSettings = new InFeedAdPoolSettings.Builder(object.optJSONObject(JsonKeys.AD_POOL_IN_FEED));
                }
                if (object.optJSONObject(JsonKeys.COOLDOWN) != null) {
                    coolDown = new CoolDown.Builder(object.optJSONObject(JsonKeys.COOLDOWN));
                }
                if (object.optJSONObject(JsonKeys.TEMPLATE) != null) {
                    template = new Template.Builder(object.optJSONObject(JsonKeys.TEMPLATE));
                }
                if (object.optJSONObject(JsonKeys.IMPRESSION_CHECKING) != null) {
                    impressionOptions = new ImpressionOptions.Builder(object.optJSONObject(JsonKeys.IMPRESSION_CHECKING));
                }
            }

            /**
             * Any section whose builder was never created becomes a null field in Settings.
             */
            private Settings build() {
                return new Settings(
                        doNotDisturb == null ? null : doNotDisturb.build(),
                        streamAdPositioning == null ? null : streamAdPositioning.build(),
                        adPoolSettings == null ? null : adPoolSettings.build(),
                        adPoolInFeedSettings == null ? null : adPoolInFeedSettings.build(),
                        coolDown == null ? null : coolDown.build(),
                        remoteLoggerSettings == null ? null : remoteLoggerSettings.build(),
                        impressionOptions == null ? null : impressionOptions.build(),
                        template != null ? template.build() : null
                );
            }
        }

        private interface JsonKeys {
            String DO_NOT_DISTURB = "DO_NOT_DISTURB";
            String IN_FEED = "IN_FEED";
            String AD_POOL = "AD_POOL";
            String DEBUG = "DEBUG";
            String AD_POOL_IN_FEED = "AD_POOL_IN_FEED";
            String COOLDOWN = "COOLDOWN";
            String REMOTE_LOGGER = "REMOTE_LOGGER";
            String TEMPLATE = "TEMPLATE";
            String IMPRESSION_CHECKING = "IMPRESSION_CHECKING";
        }

        /**
         * Holds four cooldown durations in milliseconds; a null field means the JSON gave no
         * usable value for it.
         */
        @VisibleForTesting
        public static final class CoolDown {
            @Nullable
            @VisibleForTesting
            public Long impressionMillis;
            @Nullable
            @VisibleForTesting
            public Long clickMillis;
            @Nullable
            @VisibleForTesting
            public Long responseEmptyMillis;
            @Nullable
            @VisibleForTesting
            public Long responseErrorMillis;

            private CoolDown(@Nullable final Long impressionMillis,
                             @Nullable final Long clickMillis,
                             @Nullable final Long responseEmptyMillis,
                             @Nullable final Long responseErrorMillis) {
                this.impressionMillis = impressionMillis;
                this.clickMillis = clickMillis;
                this.responseEmptyMillis = responseEmptyMillis;
                this.responseErrorMillis = responseErrorMillis;
            }

            @VisibleForTesting
            interface JsonKeys {
                String IMPRESSION = "impression";
                String CLICK = "click";
                String RESPONSE_EMPTY = "responseEmpty";
                String RESPONSE_ERROR = "responseError";
            }

            @VisibleForTesting
            static final class Builder {
                @Nullable
                private Long impressionMillis;
                @Nullable
                private Long clickMillis;
                @Nullable
                private Long responseEmptyMillis;
                @Nullable
                private Long responseErrorMillis;

                @VisibleForTesting
                Builder() {
                }

                /**
                 * optInt(key, -1) returns -1 when a key is missing or not numeric, so -1 serves as
                 * "absent" and an explicit -1 is ignored too. The JSON holds seconds and the
                 * product is taken in long, so 30 becomes 30000 with no int overflow. Other
                 * negative values, such as -5 giving -5000, pass this check and are cleared in
                 * build().
                 */
                @VisibleForTesting
                Builder(@NonNull final JSONObject object) {
                    if (object.optInt(JsonKeys.IMPRESSION, -1) != -1) {
                        this.impressionMillis = object.optInt(JsonKeys.IMPRESSION) * 1000L;
                    }
                    if (object.optInt(JsonKeys.CLICK, -1) != -1) {
                        this.clickMillis = object.optInt(JsonKeys.CLICK) * 1000L;
                    }
                    if (object.optInt(JsonKeys.RESPONSE_EMPTY, -1) != -1) {
                        this.responseEmptyMillis = object.optInt(JsonKeys.RESPONSE_EMPTY) * 1000L;
                    }
                    if (object.optInt(JsonKeys.RESPONSE_ERROR, -1) != -1) {
                        this.responseErrorMillis = object.optInt(JsonKeys.RESPONSE_ERROR) * 1000L;
                    }
                }

                @NonNull
                @VisibleForTesting
                CoolDown build() {
                    // Negative durations are turned into null, so every non-null field in a built
                    // CoolDown is zero or more; the no-argument builder gives all nulls.
                    if (impressionMillis != null && impressionMillis < 0) {
                        impressionMillis = null;
                    }
                    if (clickMillis != null && clickMillis < 0) {
                        clickMillis = null;
                    }
                    if (responseEmptyMillis != null && responseEmptyMillis < 0) {
                        responseEmptyMillis = null;
                    }
                    if (responseErrorMillis != null && responseErrorMillis < 0) {
                        responseErrorMillis = null;
                    }
                    return new CoolDown(impressionMillis, clickMillis, responseEmptyMillis,
                            responseErrorMillis);
                }
            }
        }
    }

    /**
     * Adds the endpoint and settings on top of the base status, message and handshake parsing.
     */
    public static class Builder extends BaseResponse.Builder<HandshakeResponse> {

        @Nullable
        private String endpoint;

        @Nullable
        private Settings.Builder settings;

        /**
         * @throws ResponseParsingException if the response can't be parsed
         */
        public Builder(@NonNull final String responseJson) throws ResponseParsingException {
            super(responseJson);
            // optString without a default gives an empty string, not null, when the key is
            // missing, so an OK response without an endpoint has "" here.
            endpoint = json.optString(JsonKeys.ENDPOINT);
            // A non-object "settings" value is ignored, leaving settings null.
            if (json.optJSONObject(JsonKeys.SETTINGS) != null) {
                settings = new Settings.Builder(json.optJSONObject(JsonKeys.SETTINGS));
            }
        }

        @NonNull
        @Override
        protected HandshakeResponse create(@NonNull final ResponseStatus status,
                                           @Nullable final String message,
                                           @Nullable final Handshake handshake) {
            // Only OK keeps the endpoint; EMPTY and ERROR responses report null even if the JSON
            // held one. Settings are kept for every status.
            if (status != ResponseStatus.OK) {
                endpoint = null;
            }
            return new HandshakeResponse(status, message, handshake, endpoint,
                    settings != null ? settings.build() : null);
        }
    }

    /**
     * Top-level keys read next to the status, message and handshake keys that the base class
     * reads.
     */
    private interface JsonKeys {
        String ENDPOINT = "endpoint";
        String SETTINGS = "settings";
    }
}
