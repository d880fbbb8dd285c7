/*
 * Each load call starts a fresh thread that downloads the requested bitmaps straight into the
 * given AdData. It then posts one callback to the main looper: onAllResourceLoaded with that same
 * object, or onFailedToLoad with the first IOException. The released flag is the only state shared
 * between the threads.
 */
package com.belbelix.sdk.nativeassets.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.ImageLoader;

import java.io.IOException;

/**
 * Fetches the images of a native ad that the options ask for, off the main thread, and reports
 * on the main thread. After release() nothing is reported.
 */
public class NativeAdResourceLoader {

    public interface Listener {
        void onAllResourceLoaded(@NonNull NativeAdData.AdData adData);

        void onFailedToLoad(@NonNull IOException e);
    }

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because release() may be called on any thread, while the flag is read inside the
     * runnable posted to the main thread.
     */
    private volatile boolean released;

    public NativeAdResourceLoader(@NonNull Context context) {
    }

    @Nullable
    private static Bitmap fetch(boolean prefetch, @Nullable String url) throws IOException {
        // Returns null when the image was not requested or has no url. The caller assigns that
        // null, so an unrequested bitmap field is cleared rather than left as it was.
        return prefetch && url != null ? ImageLoader.load(url) : null;
    }

    @UiThread
    public void load(@NonNull final NativeAdData.AdData adData,
                     @NonNull final NativeAdResourceLoaderOptions options,
                     @NonNull final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    // Steps run in order and the first failure skips the rest. For example, if the
                    // icon download throws, the image and ad choice icon are not fetched and the
                    // icon field keeps its previous value.
                    adData.icon = fetch(options.prefetchIcon, adData.iconUrl);
                    adData.image = fetch(options.prefetchImage, adData.imageUrl);
                    if (adData.adChoice != null) {
                        adData.adChoice.icon = fetch(options.prefetchAdChoiceIcon, adData.adChoice.getIconUrl());
                    }
                } catch (IOException e) {
                    error = e;
                }
                // Copied into a final local so the posted runnable can capture it.
                final IOException result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the runnable runs, so a release() after
                        // posting still suppresses the callback. The downloads themselves are not
                        // stopped; their results are only dropped.
                        if (released) {
                            return;
                        }
                        if (result == null) {
                            listener.onAllResourceLoaded(adData);
                        } else {
                            listener.onFailedToLoad(result);
                        }
                    }
                });
            }
        }, "Belbelix_NativeAdResourceLoader").start();
    }

    public void release() {
        released = true;
    }
}
