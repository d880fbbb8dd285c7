package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;

import java.util.Collection;

/**
 * A native ad delivered as assets (title, text, images) that the app lays out itself; obtained
 * from {@link NativeAssetsAdPool#load}.
 */
public interface NativeAssetsAd {

    @UiThread
    void destroy();

    @NonNull
    String getAdUnitId();

    @Nullable
    NativeAssetsAdCallback getCallback();

    @NonNull
    NativeAssetsConfig getConfig();

    @NonNull
    Context getContext();

    boolean isReady();

    void registerAdChoiceViewForClick(@NonNull View adChoiceView);

    void registerViewForImpression(@NonNull View view);

    void registerViewsForClick(@NonNull Collection<View> views);

    /**
     * @deprecated use {@code NativeAssetsAdPool.load()} instead.
     */
    @Deprecated
    @UiThread
    void reloadAd();

    void setCallback(@Nullable NativeAssetsAdCallback callback);

    void unregisterViews();
}
