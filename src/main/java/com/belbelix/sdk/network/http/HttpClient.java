/*
 * Sends one HttpRequest per call over a new HttpURLConnection and turns the reply into an
 * HttpResponse. The redirect policy, the timeouts and the method are set first, then any body is
 * written. The status code then decides whether the normal stream or the error stream is read.
 * That stream is either decoded as UTF-8 text or, for a 2xx reply with a target file, copied to
 * disk. The connection is disconnected in the finally block, so this also happens when an
 * exception is thrown.
 */
package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client over HttpURLConnection.
 */
public class HttpClient {

    /**
     * Applied separately as the connect timeout and as the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final boolean followRedirects;

    public HttpClient() {
        this(true);
    }

    /**
     * @param followRedirects false hands 3xx replies (with their Location header) to the caller
     */
    public HttpClient(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    @NonNull
    public HttpResponse execute(@NonNull HttpRequest request) throws IOException {
        return execute(request, null);
    }

    /**
     * @param file when given, a 2xx body is written to it byte for byte and the response has no content
     */
    @NonNull
    public HttpResponse execute(@NonNull HttpRequest request, @Nullable File file) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.httpMethod.name());
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.body.contentType);
                final OutputStream out = connection.getOutputStream();
                try {
                    out.write(request.body.content);
                } finally {
                    out.close();
                }
            }
            final int statusCode = connection.getResponseCode();
            // A status of 400 or more delivers its body through the error stream, because
            // getInputStream throws for such statuses. getErrorStream can return null, which the
            // check below handles.
            final InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String content = null;
            if (in != null) {
                try {
                    // Example: status 206 with a file given is written to disk and content stays
                    // null. Status 404 with a file given is still read as text, so the caller gets
                    // the error body.
                    if (file != null && statusCode / 100 == 2) {
                        IOUtils.writeTo(file, in);
                    } else {
                        content = new String(IOUtils.toByteArray(in), "UTF-8");
                    }
                } finally {
                    in.close();
                }
            }
            // The headers are read here, before the finally block disconnects the connection.
            return new HttpResponse(statusCode, connection.getHeaderFields(), content);
        } finally {
            connection.disconnect();
        }
    }
}
