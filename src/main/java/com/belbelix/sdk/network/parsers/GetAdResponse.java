/*
 * Parses the ad server's JSON reply into an ordered list of mediation commands, alongside the
 * status, message and handshake held by BaseResponse. create receives those three values and reads
 * commands from the builder's json, but only for an OK status. Each entry goes through
 * parseCommand, which maps the type field to a show, server or client command and returns null for
 * anything else. readStrings turns the callback URL arrays into string lists.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.model.NativeAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to an ad request (and to a report): the mediation commands, tried in order.
 * <pre>
 * {"status":"OK"|"EMPTY"|"ERROR", "message":"..", "handshake":{"key":"..","ttl":s},
 *  "commands":[
 *   {"type":"SHOW", "mediationToken":"..", "html":".." | "nativeData":{..},
 *    "callbacks":{"clickUrls":[..],"impressionUrls":[..]}},
 *   {"type":"SERVER", "mediationToken":"..", "requestData":".."},
 *   {"type":"CLIENT", "mediationToken":"..", "adNetworkId":"..", "settings":{"key":"value"}}]}
 * </pre>
 * A command of an unknown type is skipped.
 */
public class GetAdResponse extends BaseResponse {

    /**
     * Kept in reply order because the commands are tried in that order. The list is empty for
     * non-OK replies or when no entry could be parsed.
     */
    @NonNull
    private final List<MediationCommand> mediationCommands;

    GetAdResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable Handshake handshake,
                  @NonNull List<MediationCommand> mediationCommands) {
        super(status, message, handshake);
        this.mediationCommands = mediationCommands;
    }

    @NonNull
    public List<MediationCommand> getMediationCommands() {
        return mediationCommands;
    }

    public static class Builder extends BaseResponse.Builder<GetAdResponse> {

        public Builder(@NonNull String responseJson) throws ResponseParsingException {
            super(responseJson);
        }

        @NonNull
        @Override
        protected GetAdResponse create(@NonNull ResponseStatus status, @Nullable String message,
                                       @Nullable Handshake handshake) {
            final List<MediationCommand> commands = new ArrayList<>();
            // Commands in a non-OK reply are ignored even if present. A missing or non-array
            // commands field leaves the list empty.
            final JSONArray array = status == ResponseStatus.OK ? json.optJSONArray("commands") : null;
            for (int i = 0; array != null && i < array.length(); i++) {
                // optJSONObject yields null for entries that are not objects, and parseCommand
                // skips them. Example: [5, {"type":"VIDEO"}, {"type":"SERVER"}] gives one server
                // command, whose token and request data are both null.
                final MediationCommand command = parseCommand(array.optJSONObject(i));
                if (command != null) {
                    commands.add(command);
                }
            }
            return new GetAdResponse(status, message, handshake, commands);
        }
    }

    @Nullable
    private static MediationCommand parseCommand(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        // The null fallback keeps a missing token null. The type is read without a fallback, so a
        // missing type matches no case and the entry is dropped.
        final String token = json.optString("mediationToken", null);
        switch (json.optString("type")) {
            case "SHOW":
                final JSONObject nativeData = json.optJSONObject("nativeData");
                final JSONObject callbacks = json.optJSONObject("callbacks");
                // html and nativeData are both optional here. A missing callbacks object gives two
                // empty URL lists rather than null.
                return new ShowAdCommand(token, json.optString("html", null),
                        nativeData == null ? null : NativeAdData.parse(nativeData),
                        new Callbacks(readStrings(callbacks, "clickUrls"), readStrings(callbacks, "impressionUrls")));
            case "SERVER":
                return new GetServerAdCommand(token, json.optString("requestData", null));
            case "CLIENT":
                // Every settings value is read with optString, so numbers or booleans in the JSON
                // arrive in text form. A missing settings object yields an empty map.
                final Map<String, String> settings = new HashMap<>();
                final JSONObject settingsJson = json.optJSONObject("settings");
                if (settingsJson != null) {
                    for (Iterator<String> keys = settingsJson.keys(); keys.hasNext(); ) {
                        final String key = keys.next();
                        settings.put(key, settingsJson.optString(key));
                    }
                }
                return new GetClientAdCommand(token, json.optString("adNetworkId", null), settings);
            default:
                return null;
        }
    }

    @NonNull
    private static List<String> readStrings(@Nullable JSONObject json, @NonNull String key) {
        // Returns an immutable empty list both for a missing object and for a missing key; the
        // list built below is mutable. Items are read with optString, so ["a", 1] gives "a" and
        // "1".
        final JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return Collections.emptyList();
        }
        final List<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }
}
