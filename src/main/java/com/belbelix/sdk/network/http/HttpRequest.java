/*
 * Describes one HTTP call, which HttpClient reads through package-private fields. Instances come
 * only from the Builder, which defaults to GET with no body.
 */
package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HttpRequest {

    @NonNull
    final HttpMethod httpMethod;
    @NonNull
    final String url;
    @Nullable
    final ByteArrayHttpBody body;

    private HttpRequest(@NonNull HttpMethod httpMethod, @NonNull String url, @Nullable ByteArrayHttpBody body) {
        this.httpMethod = httpMethod;
        this.url = url;
        this.body = body;
    }

    public static class Builder {
        @NonNull
        private HttpMethod httpMethod = HttpMethod.GET;
        /**
         * setUrl must be called before build, because the url is passed on to the request as is.
         */
        @Nullable
        private String url;
        @Nullable
        private ByteArrayHttpBody body;

        @NonNull
        public Builder setHttpMethod(@NonNull HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        @NonNull
        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        /**
         * Passing null removes a body set earlier. When a body is present, HttpClient writes it
         * along with its content type.
         */
        @NonNull
        public Builder setBody(@Nullable ByteArrayHttpBody body) {
            this.body = body;
            return this;
        }

        @NonNull
        public HttpRequest build() {
            return new HttpRequest(httpMethod, url, body);
        }
    }
}
