package com.belbelix.sdk.vast.player.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.File;

/**
 * Utility class that extracts from a {@link VastModel} the appropriate
 * {@link VastMediaModel#cacheStatus}
 * It is designed to be lazy. You can easily call {@link #getUriAsync()}
 * in order to trigger an async operation when uri may be ready to be
 * returned to {@link #listener}
 * <p>
 * The result is always delivered asynchronously, posted to the main thread.
 */
class UriExtractor implements VastMediaLoadingEventSubscriber.Listener {

    //---------------------------------------------------------
    // Inner listener
    //---------------------------------------------------------
    interface Listener {
        void onUriReady(@Nullable final Uri uri);
    }

    //---------------------------------------------------------
    // Fields
    //---------------------------------------------------------
    @NonNull
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    @NonNull
    private final Context context;

    @Nullable
    private Listener listener;

    @Nullable
    private VastMediaLoadingEventSubscriber subscriber;

    @Nullable
    private VastModel vastModel;

    //---------------------------------------------------------
    // Ctor
    //---------------------------------------------------------
    UriExtractor(@NonNull final Context context, @NonNull final VastModel vastModel) {
        this.context = context;
        this.vastModel = vastModel;
    }

    //---------------------------------------------------------
    // VastMediaLoadingEventSubscriber.Listener
    //---------------------------------------------------------
    @Override
    public void onLoaded(@NonNull final String source, @NonNull final String cacheUrl) {
        // The subscriber is single-use: unsubscribe it and drop it before looking up the uri
        // again.
        EventManager.getInstance().unsubscribe(subscriber);
        subscriber = null;

        // Marking the media as loaded with its cache path makes the next getUriAsync take the
        // LOADED branch and deliver a file uri.
        vastModel = vastModel != null
                ? vastModel.newBuilder()
                        .setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                            @Override
                            public VastMediaModel.Builder set(@NonNull final VastMediaModel.Builder builder) {
                                return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.LOADED, cacheUrl));
                            }
                        })
                        .build()
                : null;

        getUriAsync();
    }

    @Override
    public void onError(@NonNull final String source, @Nullable final String cacheUrl) {
        EventManager.getInstance().unsubscribe(subscriber);
        subscriber = null;

        // Marking the cache as errored makes the next lookup deliver null, so no subscription
        // happens again.
        vastModel = vastModel != null
                ? vastModel.newBuilder()
                        .setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                            @Override
                            public VastMediaModel.Builder set(@NonNull final VastMediaModel.Builder builder) {
                                return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.ERROR));
                            }
                        })
                        .build()
                : null;

        getUriAsync();
    }

    //---------------------------------------------------------
    // Non-Public methods
    //---------------------------------------------------------

    /**
     * It gets async the appropriate Uri for the given {@link #vastModel}
     * and provides the result via {@link #listener}
     * <p>
     * Note: it is UI thread orientated
     */
    void getUriAsync() {
        if (vastModel == null || vastModel.mediaModel == null) {
            callOnUriReady(null);

        } else {
            final VastMediaModel model = vastModel.mediaModel;

            final CacheStatus cacheStatus = model.cacheStatus;
            switch (cacheStatus.status) {
                case ERROR:
                    callOnUriReady(null);
                    break;
                // Nothing is delivered yet. The download, started after subscribing so its result
                // is not missed, ends in onLoaded or onError, which rewrite the model and call back
                // here.
                case IS_LOADING:
                    subscriber = new VastMediaLoadingEventSubscriber(model.mediaUrl);
                    subscriber.setListener(this);
                    EventManager.getInstance().subscribe(subscriber, VastMediaLoadingEventSubscriber.getEventActions());
                    VastMediaLoadingEventSubscriber.load(context, model.mediaUrl);
                    break;
                case STREAMING:
                    callOnUriReady(Uri.parse(model.mediaUrl));
                    break;
                case LOADED:
                    // A LOADED state with an empty path delivers null instead of a file uri.
                    callOnUriReady(!TextUtils.isEmpty(cacheStatus.url)
                            ? Uri.fromFile(new File(cacheStatus.url))
                            : null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A type-safe way to get the stored {@link VastModel}
     *
     * @return technically {@link #vastModel}
     */
    @Nullable
    VastModel getVastModel() {
        return vastModel;
    }

    private void callOnUriReady(@Nullable final Uri uri) {
        // Delivery is always posted, never synchronous. The listener is read at run time, so
        // clearing it before then drops the result.
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUriReady(uri);
                }
            }
        });
    }

    void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

}
