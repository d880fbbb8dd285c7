package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class HttpResponse {

    private final int statusCode;
    @NonNull
    private final Map<String, List<String>> headers;
    @Nullable
    private final String content;

    HttpResponse(int statusCode, @NonNull Map<String, List<String>> headers, @Nullable String content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * First value of the header, the name matched without regard to case; null if absent.
     */
    @Nullable
    public String getHeader(@NonNull String name) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // An entry whose list is empty is skipped, and the search goes on, so a later entry of
            // the same name can still match.
            if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * @return the body as a String (UTF-8), null if there is none
     */
    @Nullable
    public String getContent() {
        return content;
    }
}
