/*
 * Blocking helper used on worker threads, such as NativeAdResourceLoader's, to fetch one bitmap
 * per call. It either returns a decoded bitmap or throws IOException, never null.
 */
package com.belbelix.sdk.network;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image and decodes it to fit the screen.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    @NonNull
    @WorkerThread
    public static Bitmap load(@NonNull String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status of 400 or more becomes an IOException whose message carries the code and
            // url, for example "HTTP 404 for …".
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            Bitmap bitmap = BitmapDecoder.decode(connection.getInputStream());
            // A body that BitmapDecoder cannot decode is turned into an IOException too, so
            // callers need only one error path.
            if (bitmap == null) {
                throw new IOException("Can't decode image " + url);
            }
            return bitmap;
        } finally {
            // Disconnects on every path, including both thrown IOExceptions.
            connection.disconnect();
        }
    }
}
