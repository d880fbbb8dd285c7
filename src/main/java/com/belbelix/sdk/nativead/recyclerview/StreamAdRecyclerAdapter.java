package com.belbelix.sdk.nativead.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.FullscreenNativeAdView;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.NativeAdConfig;
import com.belbelix.sdk.nativead.NativeAdImpl;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.StreamAdSource;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.network.HandshakeCall;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.ServerException;
import com.belbelix.sdk.network.StreamAdSettingsLoadable;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.util.List;

/**
 * This class wraps a native Android {@link RecyclerView.Adapter} to give the ability of placing native ad objects
 * between the original list items.
 * <p>
 * To enable ad loading use {@link #loadAd()}.
 * After loading has been performed, native ads will be placed on each
 * {@link com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback#onStreamAdLoaded()}
 * <p>
 * Note that the wrapped adapter should not be used without the wrapper in a
 * {@link android.support.v7.widget.RecyclerView}. Otherwise the behavior is undefined.
 */
@Keep
public class StreamAdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Loader.Callback {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private static final int BASE_AD_TYPE = -99;

    private final PlacedAds placedAds;
    private final StreamAdSource adSource;
    private final UpdateDispatcher updateDispatcher;
    private final ViewPositionTracker viewPositionTracker;
    private final RecyclerView.Adapter wrappedAdapter;
    @Nullable
    private final NativeAdView.Attributes adViewAttributes;
    @NonNull
    private final NativeAdView.Builder adViewBuilder;
    @NonNull
    private final Loader.Loadable loadable;
    @Nullable
    private StreamNativeAdCallback adEventCallback;
    @Nullable
    private Loader loader;

    @Keep
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public static class Builder {

        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView.Builder adViewBuilder;
        @Nullable
        private NativeAdView.Attributes adViewAttributes;
        @Nullable
        private StreamNativeAdCallback callback;
        @Nullable
        private RecyclerView.Adapter adapter;
        @Nullable
        private NativeAdConfig.Builder nativeAdConfig;

        /**
         * Create a StreamAdRecyclerAdapter instance.
         *
         * @return a StreamAdRecyclerAdapter instance. This instance should be set as your {@link RecyclerView}'s
         * {@link RecyclerView.Adapter}.
         */
        @NonNull
        @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
        public StreamAdRecyclerAdapter build(@NonNull Context context) {
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            // The fullscreen view builder is rejected because only inline ad views can be placed
            // inside list rows.
            if (adViewBuilder == null || adViewBuilder == FullscreenNativeAdView.BUILDER) {
                throw new IllegalArgumentException("adViewBuilder");
            }

            AdUnitStorage adUnitStorage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);
            return new StreamAdRecyclerAdapter(adapter,
                    new TargetAdsPositions(adUnitStorage),
                    StreamAdSource.getInstance(context, adUnitId),
                    new StreamAdSettingsLoadable(context, adUnitStorage,
                            new HandshakeCall(adUnitId, NativeMediationAdapterRegistry.getAvailableAdapters(),
                                    AdType.NATIVE, AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                                    new HttpClient())),
                    adViewBuilder, adViewAttributes, callback, nativeAdConfig == null ? null : nativeAdConfig.build());
        }

        /**
         * Sets ad unit identifier obtained from the dashboard.
         *
         * @param adUnitId the ad unit identifier.
         * @return this builder.
         */
        @NonNull
        public Builder setAdUnitId(@Nullable String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        /**
         * Sets ad view {@link NativeAdView.Builder}
         *
         * @param adViewBuilder      {@link NativeAdView.Builder} containing the layout to use.
         * @param adViewAttributes   optional {@link NativeAdView.Attributes}.
         * @return this builder.
         */
        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder adViewBuilder,
                                        @Nullable NativeAdView.Attributes adViewAttributes) {
            this.adViewBuilder = adViewBuilder;
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        /**
         * Sets the adapter to be wrapped.
         *
         * @param adapter the adapter.
         * @return this builder.
         */
        @NonNull
        public Builder setAdapter(@Nullable RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Sets callback object where ad events are propagated.
         *
         * @param eventCallback a callback (set to null to unregister).
         * @return this builder.
         * @deprecated Use {@link #setStreamNativeAdCallback(StreamNativeAdCallback)}
         */
        @NonNull
        @Deprecated
        public Builder setEventCallback(@Nullable StreamNativeAdCallback eventCallback) {
            this.callback = eventCallback;
            return this;
        }

        /**
         * Sets optional native ad configuration
         *
         * @param nativeAdConfig the configuration as {@link NativeAdConfig.Builder}
         * @return this builder.
         */
        @NonNull
        public Builder setNativeAdConfig(@Nullable NativeAdConfig.Builder nativeAdConfig) {
            this.nativeAdConfig = nativeAdConfig;
            return this;
        }

        /**
         * Sets callback object where ad events are propagated.
         *
         * @param eventCallback a callback (set to null to unregister).
         * @return this builder.
         */
        @NonNull
        public Builder setStreamNativeAdCallback(@Nullable StreamNativeAdCallback eventCallback) {
            this.callback = eventCallback;
            return this;
        }

        /**
         * Sets the ad renderer to handle creation of {@link NativeAdView}s.
         *
         * @param adViewBuilder an instance of {@link NativeAdView.Builder} (Use {@link DynamicNativeAdView#BUILDER} for
         *                      dynamic rendering).
         * @return this builder.
         */
        @NonNull
        public Builder setViewBuilder(@Nullable NativeAdView.Builder adViewBuilder) {
            this.adViewBuilder = adViewBuilder;
            return this;
        }
    }

    /**
     * Convenience constructor which creates a wrapper around an existing {@link RecyclerView.Adapter}.
     * <p>
     * NOTE: The wrapper will accept ownership of the given adapter.
     *
     * @param context            the {@link Context} which will be used.
     * @param adapter            the adapter to be wrapped.
     * @param adUnitId           the ad unit identifier (obtained from the dashboard).
     * @param adViewBuilder      {@link NativeAdView.Builder} containing the layout to use.
     * @param adViewAttributes   optional {@link NativeAdView.Attributes}.
     * @param adEventCallback    callback object where ad events are propagated.
     * @param nativeAdConfig     optional configuration for the native ad.
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    @UiThread
    @SuppressWarnings("unchecked")
    public StreamAdRecyclerAdapter(@NonNull Context context,
                                   @NonNull RecyclerView.Adapter adapter,
                                   @NonNull String adUnitId,
                                   @NonNull NativeAdView.Builder adViewBuilder,
                                   @Nullable NativeAdView.Attributes adViewAttributes,
                                   @Nullable StreamNativeAdCallback adEventCallback,
                                   @Nullable NativeAdConfig nativeAdConfig) {
        this(adapter,
                new TargetAdsPositions(AdUnitStorage.getInstance(adUnitId, AdType.NATIVE)),
                StreamAdSource.getInstance(context, adUnitId),
                new StreamAdSettingsLoadable(context, AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                        new HandshakeCall(adUnitId, NativeMediationAdapterRegistry.getAvailableAdapters(), AdType.NATIVE,
                                AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                                new HttpClient())),
                adViewBuilder,
                adViewAttributes, adEventCallback, nativeAdConfig);
    }

    @UiThread
    @VisibleForTesting
    StreamAdRecyclerAdapter(@NonNull RecyclerView.Adapter wrappedAdapter,
                            @NonNull TargetAdsPositions targetAdsPositions,
                            @NonNull StreamAdSource adSource,
                            @NonNull Loader.Loadable loadable,
                            @NonNull NativeAdView.Builder adViewBuilder,
                            @Nullable NativeAdView.Attributes adViewAttributes,
                            @Nullable StreamNativeAdCallback adEventCallback,
                            @Nullable NativeAdConfig nativeAdConfig) {
        this.wrappedAdapter = wrappedAdapter;

        // configuration
        adSource.setDynamicTemplate(adViewBuilder == DynamicNativeAdView.BUILDER);
        adSource.setNativeAdConfig(nativeAdConfig);
        this.adSource = adSource;
        this.placedAds = new PlacedAds(this.adSource, targetAdsPositions);

        // register delegates
        updateDispatcher = new UpdateDispatcher();
        viewPositionTracker = new ViewPositionTracker(updateDispatcher);

        // attributes
        this.adViewAttributes = adViewAttributes;
        this.adViewBuilder = adViewBuilder;
        this.adEventCallback = adEventCallback;

        this.loadable = loadable;

        // register data observer
        this.wrappedAdapter.registerAdapterDataObserver(updateDispatcher);

        // take over the stable ids flag
        setHasStableIdsInternal(this.wrappedAdapter.hasStableIds());

        // get the count
        placedAds.setCount(this.wrappedAdapter.getItemCount());
    }

    private static void clearClickListener(@NonNull View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * This walks the view tree depth first, clearing the root and then every descendant. Null
     * children are skipped.
     */
    private static void clearClickListeners(@NonNull ViewGroup rootView) {
        clearClickListener(rootView);
        for (int index = rootView.getChildCount() - 1; index >= 0; --index) {
            View child = rootView.getChildAt(index);
            if (child instanceof ViewGroup) {
                clearClickListeners((ViewGroup) child);
            } else if (child != null) {
                clearClickListener(child);
            }
        }
    }

    private void dump(@NonNull Printer p, @NonNull String prefix) {
        p.println(prefix + this + " @ " + SystemClock.elapsedRealtime());
        viewPositionTracker.dump(p, prefix + "  ");
        adSource.dump(p, prefix + "  ");
        placedAds.dump(p, prefix + "  ");
    }

    @NonNull
    private Loader getLoader() {
        if (loader == null) {
            // The loader is created lazily and dropped in destroy(), so a later loadAd() call
            // builds a new one.
            loader = new Loader("Belbelix_RecyclerAdAdapter_Loader");
        }
        return loader;
    }

    /**
     * Sets the stable ids flag on this adapter only, without touching the wrapped adapter.
     *
     * @param hasStableIds whether the wrapped adapter has stable id's
     */
    private void setHasStableIdsInternal(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    /**
     * Releases the currently allocated resources used during loading.
     */
    @UiThread
    public void destroy() {
        if (loader != null) {
            loader.release();
            loader = null;
        }

        // The wrapped adapter is detached so it stops calling back into this instance after
        // release.
        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        placedAds.destroy();
    }

    /**
     * Logs the current data set.
     */
    public void dump() {
        dump(new DumpPrinter(), "  ");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return placedAds.getAdjustedCount();
    }

    /**
     * Will return the identifier for the contained item if the position corresponds to the underlying
     * data, or an artificially constructed one for a native ad. Wrapped adapter support for
     * stable ids affects the result of this method.
     *
     * @param position the position of the item within the adapter's data set.
     * @return the stable identifier of the item at position.
     * @see RecyclerView.Adapter#getItemId(int).
     * @see RecyclerView.Adapter#setHasStableIds(boolean)
     */
    @Override
    public long getItemId(int position) {
        // return no id's
        if (!wrappedAdapter.hasStableIds()) {
            return RecyclerView.NO_ID;
        } else {
            NativeAdImpl nativeAd = placedAds.getAd(position);
            // A stable id for an ad is the negated identity hash of its instance, so it stays the
            // same while that ad object stays placed. It is negated so it stays apart from the
            // non-negative ids that wrapped adapters usually use.
            return nativeAd != null
                    ? -System.identityHashCode(nativeAd)
                    : wrappedAdapter.getItemId(placedAds.getOriginalPosition(position));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(int position) {
        // Ad rows get view types from BASE_AD_TYPE upward, offset by the ad's adapterId. For
        // example, adapterId 3 gives -96. These values must stay in the range that
        // onCreateViewHolder treats as ads, and they must not collide with the wrapped adapter's
        // own view types.
        NativeAdImpl nativeAd = placedAds.getAd(position);
        return nativeAd != null
                ? nativeAd.adapterId + BASE_AD_TYPE
                : wrappedAdapter.getItemViewType(placedAds.getOriginalPosition(position));
    }

    /**
     * Retrieves the original position of the wrapped {@link RecyclerView.Adapter}, given the
     * <code>RecyclerView</code> position specified.
     *
     * @param recyclerViewPosition a position within the <code>RecyclerView</code>, (which includes ads).
     * @return the original position within the wrapped {@link RecyclerView.Adapter} dataset.
     */
    public int getOriginalPosition(int recyclerViewPosition) {
        return placedAds.getOriginalPosition(recyclerViewPosition);
    }

    /**
     * Starts the loading process.
     */
    @UiThread
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public void loadAd() {
        getLoader().startLoading(loadable, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        viewPositionTracker.addRecyclerViewForTracking(recyclerView);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NativeAd nativeAd = placedAds.getAd(position);

        if (nativeAd != null) {
            // A placed ad is always bound to a holder from onCreateViewHolder's ad branch, whose
            // itemView is a NativeAdView, so this cast holds while view types stay in step with
            // placement.
            NativeAdView adView = (NativeAdView) holder.itemView;
            // Recycled ad views may still hold click listeners from the previous ad they showed.
            // Those listeners are stripped from the whole view tree before the new ad renders.
            clearClickListeners(adView);
            nativeAd.renderAdView(adView);
        } else {
            // normal binding
            wrappedAdapter.onBindViewHolder(holder, placedAds.getOriginalPosition(position));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position,
                                 @NonNull List<Object> payloads) {
        // Payloads only make sense to the wrapped adapter, so ad rows always take a full rebind.
        if (placedAds.isPlacedPosition(position)) {
            onBindViewHolder(holder, position);
        } else {
            wrappedAdapter.onBindViewHolder(holder, placedAds.getOriginalPosition(position), payloads);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // Only offsets 0 to 9 from BASE_AD_TYPE are treated as ad types, so any adapterId
            // above 9 would fall through to the wrapped adapter. The wrapped adapter must not use
            // view types from -99 to -90 itself.
            case BASE_AD_TYPE:
            case BASE_AD_TYPE + 1:
            case BASE_AD_TYPE + 2:
            case BASE_AD_TYPE + 3:
            case BASE_AD_TYPE + 4:
            case BASE_AD_TYPE + 5:
            case BASE_AD_TYPE + 6:
            case BASE_AD_TYPE + 7:
            case BASE_AD_TYPE + 8:
            case BASE_AD_TYPE + 9: {
                NativeAdView layout = adViewBuilder.createAdView(parent.getContext(), parent);
                if (adViewAttributes != null) {
                    layout.setAttributes(adViewAttributes);
                }
                return new AdViewHolder(layout);
            }
            default:
                return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only one RecyclerView is tracked at a time, so detaching clears whichever view is
        // currently tracked.
        viewPositionTracker.removeRecyclerViewFromTracking();
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Ad holders get the default handling. Every other holder came from the wrapped adapter,
        // so the callback goes back to it.
        if (holder instanceof AdViewHolder) {
            return super.onFailedToRecycleView(holder);
        }
        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    // --- loader callbacks

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // The cast holds because the only loadable started here is the one passed to the
        // constructor, which the public constructors build as a StreamAdSettingsLoadable. If the
        // loadable returns no pool settings, the source keeps its current TTL and capacity.
        InFeedAdPoolSettings inFeedAdPoolSettings = ((StreamAdSettingsLoadable) loadable).getInFeedAdPoolSettings();
        if (inFeedAdPoolSettings != null) {
            adSource.setSettings(inFeedAdPoolSettings.adUnitTtlMillis, inFeedAdPoolSettings.capacity);
        }
        adSource.loadAd(adEventCallback, updateDispatcher);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException error) {
        // Server errors are logged by message only. Other I/O errors also log the stack trace.
        if (error instanceof ServerException) {
            Logger.error(error.getMessage());
        } else {
            Logger.error(error.getMessage(), error);
        }
        if (adEventCallback != null) {
            adEventCallback.onStreamAdLoadFailed();
        }
    }

    // --- overridden methods

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewRecycled(holder);
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // This adapter's own flag is set first through the internal setter, so the override is not
        // re-entered. The observer is then detached around the wrapped call, because
        // RecyclerView.Adapter throws if this flag changes while observers are registered.
        setHasStableIdsInternal(hasStableIds);

        // the wrapped adapter refuses the change while observers are registered
        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        wrappedAdapter.setHasStableIds(hasStableIds);
        wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
    }

    /**
     * Set the callback object to propagate the events.
     *
     * @param adEventCallback a callback (set to null to unregister).
     * @see StreamNativeAdCallback
     */
    public void setStreamNativeAdCallback(@Nullable StreamNativeAdCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    @VisibleForTesting
    static class AdViewHolder extends RecyclerView.ViewHolder {

        @VisibleForTesting
        AdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class DumpPrinter implements Printer {
        @Override
        public void println(String x) {
            Log.d("Dump", x);
        }
    }

    private class UpdateDispatcher extends RecyclerView.AdapterDataObserver
            implements StreamAdSource.Listener, ViewPositionTracker.Listener {

        /**
         * Diff work is posted to the main looper rather than run inline, so placement changes
         * never reach the RecyclerView in the middle of an observer callback or layout pass. A
         * null range means nothing is visible yet, so no update is scheduled.
         */
        private void dispatchUpdatesTo(@Nullable final VisibleRange range) {
            if (range != null) {
                UI_HANDLER.post(new Runnable() {

                    @Override
                    public void run() {
                        // Each update computes the inserts and removals needed to bring placed ads
                        // in line with the range, and each operation is replayed on this adapter
                        // so the RecyclerView sees incremental notifications.
                        for (DiffOperation operation : placedAds.update(range)) {
                            operation.dispatchUpdatesTo(StreamAdRecyclerAdapter.this);
                        }
                    }
                });
            }
        }

        // --- source callbacks

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAdsAvailable() {
            // in case more ads are available after the initial load
            dispatchUpdatesTo(viewPositionTracker.getVisibleRange());
        }

        // --- adapter callbacks

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChanged() {
            // update the count
            placedAds.setCount(wrappedAdapter.getItemCount());
            // A full data change makes every earlier ad position invalid, so positions are
            // released and recomputed before the full refresh is sent.
            placedAds.releasePositions();

            VisibleRange range = viewPositionTracker.getVisibleRange();
            if (range != null) {
                // The update's diff operations are discarded here on purpose, because
                // notifyDataSetChanged already covers them.
                placedAds.update(range);
            }

            // this is a full refresh
            notifyDataSetChanged();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Empty ranges are ignored, so the end position is never computed from an index before
            // the start.
            if (itemCount < 1) {
                return;
            }

            placedAds.setCount(wrappedAdapter.getItemCount());

            // calculate the adjusted position
            int endPosition = placedAds.getAdjustedPosition(positionStart + itemCount - 1);
            int startPosition = placedAds.getAdjustedPosition(positionStart);

            // notify the change
            notifyItemRangeChanged(startPosition, endPosition - startPosition + 1);

            dispatchUpdatesTo(viewPositionTracker.getVisibleRange());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount < 1) {
                return;
            }

            placedAds.setCount(wrappedAdapter.getItemCount());

            int newStartPosition = placedAds.getAdjustedPosition(positionStart);
            notifyItemRangeInserted(newStartPosition, itemCount);

            // Every row from the insert point onward is marked changed, because ad slots after it
            // may now sit at different positions. The count passed covers the whole adjusted list,
            // so it can extend past the end.
            notifyItemRangeChanged(newStartPosition, placedAds.getAdjustedCount());

            dispatchUpdatesTo(viewPositionTracker.getVisibleRange());
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("SuspiciousNameCombination")
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are forwarded with the adjusted positions. A single-item move becomes a move
            // notification; a multi-item move, or one across an ad (which one move cannot
            // describe), falls back to a full refresh.
            dispatchUpdatesTo(viewPositionTracker.getVisibleRange());
            if (fromPosition != toPosition) {
                final int adjustedFrom = placedAds.getAdjustedPosition(fromPosition);
                final int adjustedTo = placedAds.getAdjustedPosition(toPosition);
                // more than one item has moved around, just refresh the data set
                if (itemCount == 1 && adjustedTo - adjustedFrom == toPosition - fromPosition) {
                    notifyItemMoved(adjustedFrom, adjustedTo);
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount < 1) {
                return;
            }

            placedAds.setCount(wrappedAdapter.getItemCount());

            int newStartPosition = placedAds.getAdjustedPosition(positionStart);
            // Removing rows can leave ads that are now out of range. Those released ad rows are
            // added to the removal, so the RecyclerView's count matches getAdjustedCount.
            int extraRemoved = placedAds.releasePositions();

            notifyItemRangeRemoved(newStartPosition, itemCount + extraRemoved);
            notifyItemRangeChanged(newStartPosition, placedAds.getAdjustedCount());

            dispatchUpdatesTo(viewPositionTracker.getVisibleRange());
        }

        // --- viewport change listeners

        /**
         * {@inheritDoc}
         */
        @Override
        public void onVisibleRangeChanged(@NonNull VisibleRange range) {
            dispatchUpdatesTo(range);
        }
    }
}
