/*
 * Fetches the content that an MRAID expand should display, as a Loader.Loadable. load picks the
 * source by URL scheme: file URLs are read from the app's assets, and anything else is requested
 * over HTTP, with redirects followed. The text ends up in result, which getResult returns only
 * after a successful load. cancelLoad only raises the flag reported by isLoadCanceled, and load
 * itself never reads that flag.
 */
package com.belbelix.sdk.mraid;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ExpandedContentLoadable implements Loader.Loadable {

    @NonNull
    private static final String LOCATION = "Location";

    @NonNull
    private static final String ASSET_PATH_SEGMENT = "android_asset";

    @NonNull
    private static final String ASSET_PREFIX = "file:///" + ASSET_PATH_SEGMENT + "/";

    private static final int ASSET_PREFIX_LENGTH = ASSET_PREFIX.length();

    @NonNull
    private final Context context;

    @NonNull
    private final HttpClient httpClient;

    @NonNull
    private final String url;

    private boolean isCanceled;

    @Nullable
    private String result;

    ExpandedContentLoadable(
            @NonNull final Context context,
            @NonNull final HttpClient httpClient,
            @NonNull final String url) {
        this.context = context;
        this.httpClient = httpClient;
        this.url = url;
    }

    /**
     * Takes a path relative to the assets folder; the error message uses this.url, the original
     * full URL.
     */
    private void loadContentFromDevice(@NonNull final String url) throws IOException {
        final InputStream in = context.getAssets().open(url);
        if (in == null) {
            throw new IOException("Failed to read file [" + this.url + "]");
        }
        result = read(in);
    }

    private void loadContentFromWeb(@NonNull final String url) throws IOException {
        final HttpResponse response = httpClient.execute(
                new HttpRequest.Builder().setHttpMethod(HttpMethod.GET).setUrl(url).build());

        // Any status of 400 or more fails the load with an IOException that carries the code.
        if (response.getStatusCode() >= 400) {
            throw new IOException("Received status " + response.getStatusCode() + " for url [" + url + "]");
        }
        // 3xx statuses are redirects and need a Location header
        if (response.getStatusCode() >= 300) {
            final String location = response.getHeader(LOCATION);
            if (TextUtils.isEmpty(location)) {
                throw new IOException("Received redirect for url [" + url + "]," +
                        " but didn't find [" + LOCATION + "] header in response");
            }
            // Recursion follows each redirect using the Location value as given, and the final
            // response's content becomes result.
            loadContentFromWeb(location);
        } else {
            // Statuses below 300 count as success, but a missing body still fails, so result is
            // set whenever this method returns normally.
            final String content = response.getContent();
            if (content != null) {
                result = content;
            } else {
                throw new IOException("Failed to load content from url [" + url + "]");
            }
        }
    }

    @NonNull
    private static String read(@NonNull final InputStream in)
            throws IOException {
        final StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Decoding is fixed to UTF-8, and closing the reader also closes the asset stream.
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so each line gets its newline back
                sb.append(line).append('\n');
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // Every line is followed by a newline, so the result ends with one even when the file did
        // not.
        return sb.toString();
    }

    @Override
    public void cancelLoad() {
        isCanceled = true;
    }

    @Nullable
    String getResult() {
        return this.result;
    }

    @Override
    public boolean isLoadCanceled() {
        return isCanceled;
    }

    @Override
    public void load() throws IOException, InterruptedException {
        final Uri uri = Uri.parse(url);
        // Only the scheme is checked: any file URL is taken to start with ASSET_PREFIX, whose
        // length is cut off before the asset is opened.
        if ("file".equals(uri.getScheme())) {
            loadContentFromDevice(url.substring(ASSET_PREFIX_LENGTH));
        } else {
            loadContentFromWeb(url);
        }
    }
}
