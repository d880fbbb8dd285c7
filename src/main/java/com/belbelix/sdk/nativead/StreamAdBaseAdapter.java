/*
 * Inserts native ads into a wrapped list adapter, using the view mapping inherited from
 * PlacedBaseAdapter. The constructor links three things. Visibility callbacks set the placement's
 * visible range, ad-set changes from the placement reach the list through a DataSetObservable, and
 * init() starts syncing the wrapped adapter's count. loadAd() runs a settings request on a lazily
 * created Loader. On completion the placement gets positioning and pool settings and starts
 * loading ads. Each view bound through getView is recorded by position and added to the visibility
 * tracker, and destroy() releases the loader, tracker and placement.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;
import com.belbelix.sdk.mediation.VisibilityTracker;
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
import java.util.WeakHashMap;

public class StreamAdBaseAdapter extends PlacedBaseAdapter implements Loader.Callback {

  /**
   * One options and checker pair is shared by every instance of this adapter and passed with each
   * view that onBindView adds to the tracker.
   */
  @NonNull
  private static final VisibilityOptions VISIBILITY_OPTIONS = new VisibilityOptions(1);
  @NonNull
  private static final StandaloneVisibilityChecker VISIBILITY_CHECKER = new StandaloneVisibilityChecker();

  /**
   * The base class's init() registers an observer here through registerPlacedDataSetObserver, so a
   * placement ad-set change becomes notifyDataSetChanged on this adapter.
   */
  @NonNull
  private final DataSetObservable dataSetObservable = new DataSetObservable();
  @NonNull
  private final Context context;
  @NonNull
  private final NativeAdView.Builder adViewBuilder;
  @Nullable
  private final NativeAdView.Attributes adViewAttributes;
  @NonNull
  private final VisibilityTracker visibilityTracker;
  @NonNull
  private final StreamAdPlacement adPlacement;
  /**
   * Maps each bound view to the adjusted position it was last bound at. Rebinding overwrites the
   * entry, and the weak keys let views the list drops leave the map.
   */
  @NonNull
  private final WeakHashMap<View, Integer> viewPositions;
  @Nullable
  private StreamNativeAdCallback callback;
  /**
   * Created on first loadAd() and set back to null by destroy(), so a later loadAd() builds a
   * fresh loader.
   */
  @Nullable
  private Loader loader;
  @NonNull
  private final Loader.Loadable loadable;

  @RequiresPermission(value = "android.permission.ACCESS_NETWORK_STATE")
  protected StreamAdBaseAdapter(@NonNull final Context context,
                                @NonNull final BaseAdapter adapter,
                                @NonNull final String adUnitId,
                                @NonNull final NativeAdView.Builder adViewBuilder,
                                @Nullable final NativeAdView.Attributes adViewAttributes,
                                @Nullable final StreamNativeAdCallback callback,
                                @Nullable final NativeAdConfig config) {

    // The placement is told whether the dynamic builder is in use by reference comparison with
    // DynamicNativeAdView.BUILDER.
    this(context, adapter, adUnitId, adViewBuilder, adViewAttributes, VisibilityTracker.build(context),
        new StreamAdPlacement(StreamAdSource.getInstance(context, adUnitId), callback, adViewBuilder == DynamicNativeAdView.BUILDER, config), callback);
  }

  @VisibleForTesting
  StreamAdBaseAdapter(@NonNull final Context context,
                      @NonNull final BaseAdapter adapter,
                      @NonNull String adUnitId,
                      @NonNull final NativeAdView.Builder adViewBuilder,
                      @Nullable final NativeAdView.Attributes adViewAttributes,
                      @NonNull final VisibilityTracker visibilityTracker,
                      @NonNull final StreamAdPlacement adPlacement,
                      @Nullable final StreamNativeAdCallback callback) {
    super(adapter);

    this.context = context;
    this.adViewBuilder = adViewBuilder;
    this.adViewAttributes = adViewAttributes;
    this.visibilityTracker = visibilityTracker;
    this.adPlacement = adPlacement;
    this.callback = callback;

    viewPositions = new WeakHashMap<>();

    AdUnitStorage adUnitStorage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);
    // The loadable runs a handshake for this ad unit with the available native mediation adapters,
    // and onLoadCompleted reads its positioning and pool settings.
    loadable  = new StreamAdSettingsLoadable(
        context, adUnitStorage, new HandshakeCall(adUnitId,
                                                  NativeMediationAdapterRegistry.getAvailableAdapters(),
                                                  AdType.NATIVE, adUnitStorage, new HttpClient()
                                                 )
    );

    // Only the visible views are used; the invisible list is ignored.
    visibilityTracker.setListener(new VisibilityTracker.Listener() {
      @Override
      public void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews) {
        handleVisibilityChange(visibleViews);
      }
    });

    adPlacement.setListener(new StreamAdPlacement.Listener() {
      @Override
      public void onAdSetChanged() {
        dataSetObservable.notifyChanged();
      }
    });

    // Must run last: init() calls setOriginalCount, which needs adPlacement, and registers the
    // observer on dataSetObservable.
    init();
  }

  /**
   * Clears the parent itself and then every descendant depth-first, so no click handler set for a
   * previous ad stays on a reused view.
   */
  private static void clearClickListeners(@NonNull final ViewGroup parent) {
    clearClickListener(parent);

    for (int i = parent.getChildCount() - 1; i >= 0; i--) {
      final View child = parent.getChildAt(i);

      if (child instanceof ViewGroup) {
        clearClickListeners((ViewGroup) child);
      } else if (child != null) {
        clearClickListener(child);

      }
    }
  }

  private static void clearClickListener(@NonNull final View view) {
    view.setOnClickListener(null);
    view.setClickable(false);
  }

  private void dump(@NonNull final Printer printer, @NonNull final String prefix) {
    printer.println(prefix + this + " @ " + SystemClock.elapsedRealtime());

    visibilityTracker.dump(printer, prefix + "  ");
    adPlacement.dump(printer, prefix + "  ");
  }

  @NonNull
  private Loader getLoader() {
    if (loader == null) {
      loader = new Loader("Belbelix_StreamAdAdapter_Loader");
    }

    return loader;
  }

  /**
   * Positions are adjusted list positions of any bound view, ad or content. Visible views bound at
   * 5, 3 and 4 give setVisibleRange(3, 6), with an exclusive end. Views without a recorded
   * position are skipped; if none has one, the call receives Integer.MAX_VALUE and 1.
   */
  private void handleVisibilityChange(@NonNull final List<View> views) {
    int firstPlacedPosition = Integer.MAX_VALUE;
    int lastPlacedPosition = 0;

    for (final View view : views) {
      final Integer position = viewPositions.get(view);
      if (position != null) {
        firstPlacedPosition = Math.min(position, firstPlacedPosition);
        lastPlacedPosition = Math.max(position, lastPlacedPosition);
      }
    }

    adPlacement.setVisibleRange(firstPlacedPosition, lastPlacedPosition + 1);
  }

  @UiThread
  public void destroy() {
    if (loader != null) {
      loader.release();
      loader = null;
    }

    visibilityTracker.destroy();
    adPlacement.destroy();
  }

  /**
   * Writes to Log.d under the tag "Dump": this adapter with elapsed realtime, then the tracker and
   * placement state indented two more spaces.
   */
  public void dump() {
    dump(new DumpPrinter(), "  ");
  }

  /**
   * The placement derives the adjusted count from the count that setOriginalCount gives it.
   */
  @Override
  public int getAdjustedCount() {
    return adPlacement.getAdjustedCount();
  }

  @Override
  public int getOriginalPosition(int position) {
    return adPlacement.getOriginalPosition(position);
  }

  @Nullable
  @Override
  public Object getPlacedItem(final int position) {
    return adPlacement.getPlacedAd(position);
  }

  /**
   * Derived from the ad object's identity hash, so the same ad object keeps the same id. Positions
   * with no ad give 0.
   */
  @Override
  public long getPlacedItemId(final int position) {
    final Object placedItem = getPlacedItem(position);

    return placedItem != null ? -System.identityHashCode(placedItem) : 0;
  }

  /**
   * The base maps this to the wrapped adapter's view type count plus this value minus 1. With 2
   * wrapped types and adapterId 1 that is type 2. Only adapterId 1 to 9 stays below
   * getViewTypeCount, which is 2 + 9.
   */
  @Override
  public int getPlacedItemViewType(final int position) {
    final NativeAdImpl data = adPlacement.getPlacedAd(position);

    return data == null ? -1 : data.adapterId;
  }

  /**
   * Returning null for a non-ad position makes the base fall back to the wrapped adapter.
   */
  @Nullable
  @Override
  public View getPlacedView(final int position,
                            @Nullable final View recycledView,
                            @Nullable final ViewGroup parent) {

    final NativeAdImpl data = adPlacement.getPlacedAd(position);

    if (data == null) {
      return null;
    }

    NativeAdView adView = null;

    // A recycled ad view already showing this ad id is returned without rendering again.
    if (recycledView instanceof NativeAdView) {
      adView = (NativeAdView) recycledView;

      if (data.id.equals(adView.adId)) {
        return adView; // we are all set
      }
    }

    if (adView == null) {
      adView = adViewBuilder.createAdView(context, parent);
      if (adViewAttributes != null) {
        adView.setAttributes(adViewAttributes);
      }
    } else {
      // A reused view may still carry click handlers from the ad it showed before, so they are
      // cleared before rendering.
      clearClickListeners(adView);
    }

    data.renderAdView(adView);

    // The id is stamped after rendering, so the next reuse for the same ad can take the early
    // return above.
    adView.adId = data.id;

    return adView;
  }

  @Override
  public int getPlacedViewTypeCount() {
    // Reserved slots for ad view types, added to the wrapped adapter's count in getViewTypeCount.
    return 9;
  }

  @Override
  public boolean isPlacedPosition(final int position) {
    return adPlacement.isPlacedPosition(position);
  }

  /**
   * The base passes a recycled view to getPlacedView only when this returns true; any other
   * recycled view goes to the wrapped adapter.
   */
  @Override
  public boolean isViewInstantiated(@Nullable final View view) {
    return view instanceof NativeAdView;
  }

  @UiThread
  @RequiresPermission(value = "android.permission.INTERNET")
  public void loadAd() {
    getLoader().startLoading(loadable, this);
  }

  /**
   * Called for every non-stub view that getView returns, content rows included, so visibility
   * ranges cover the whole list.
   */
  @Override
  public void onBindView(@NonNull final View view, final int position) {
    viewPositions.put(view, position);
    visibilityTracker.addView(view, VISIBILITY_CHECKER, VISIBILITY_OPTIONS);
  }

  @Override
  public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
  }

  @Override
  public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
    // The cast relies on this adapter only ever loading its own StreamAdSettingsLoadable.
    // Positioning and pool settings are applied before the placement starts loading.
    StreamAdSettingsLoadable streamLoadable = (StreamAdSettingsLoadable)loadable;
    adPlacement.setPositionTranslator(streamLoadable.getStreamAdPositioning());
    adPlacement.setAdPoolSettings(streamLoadable.getInFeedAdPoolSettings());
    adPlacement.loadAd();
  }

  @Override
  public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
    // Server errors are logged by message alone; other I/O failures are logged with their stack
    // trace.
    if (exception instanceof ServerException) {
      Logger.error(exception.getMessage());
    } else {
      Logger.error(exception.getMessage(), exception);
    }

    // Uses whichever callback is current at failure time, including one set later through
    // setStreamNativeAdCallback.
    if (callback != null) {
      callback.onStreamAdLoadFailed();
    }
  }

  @Override
  public void registerPlacedDataSetObserver(@NonNull final DataSetObserver observer) {
    dataSetObservable.registerObserver(observer);
  }

  @Override
  public void setOriginalCount(final int count) {
    // Called from init() and from the wrapped adapter's observer, which passes 0 on invalidation.
    adPlacement.setCount(count);
  }

  public void setStreamNativeAdCallback(@Nullable StreamNativeAdCallback callback) {
    // Replaces only the callback used for load errors here; the StreamAdPlacement keeps the
    // callback it was constructed with.
    this.callback = callback;
  }

  private static class DumpPrinter implements Printer {
    @Override
    public void println(String s) {
      Log.d("Dump", s);
    }
  }

  /**
   * Collects settings in any order; nothing is validated until build().
   */
  public static class Builder {
    @Nullable
    private NativeAdView.Builder adViewBuilder;
    @Nullable
    private NativeAdView.Attributes adViewAttributes;
    @Nullable
    private BaseAdapter adapter;
    @Nullable
    private String adUnitId;
    @Nullable
    private StreamNativeAdCallback callback;
    @Nullable
    private NativeAdConfig.Builder nativeAdConfig;

    public Builder() {
    }

    @RequiresPermission(value = "android.permission.ACCESS_NETWORK_STATE")
    @NonNull
    public StreamAdBaseAdapter build(@NonNull final Context context) {
      // Throws IllegalArgumentException naming the field: a null adapter, a null or empty ad unit
      // id, or a missing or fullscreen view builder.
      if (adapter == null) {
        throw new IllegalArgumentException("adapter");
      }

      if (TextUtils.isEmpty(adUnitId)) {
        throw new IllegalArgumentException("adUnitId");
      }

      if (adViewBuilder == null || adViewBuilder == FullscreenNativeAdView.BUILDER) {
        throw new IllegalArgumentException("adViewBuilder");
      }
      // The config builder is built only now, so changes made to it before build() are included.
      return new StreamAdBaseAdapter(context, adapter, adUnitId, adViewBuilder, adViewAttributes,
                                     callback, nativeAdConfig == null ? null : nativeAdConfig.build());
    }

    @NonNull
    public Builder setAdUnitId(@Nullable final String adUnitId) {
      this.adUnitId = adUnitId;
      return this;
    }

    @NonNull
    public Builder setAdViewAttributes(
        @Nullable final NativeAdView.Attributes adViewAttributes) {

      this.adViewAttributes = adViewAttributes;

      return this;
    }

    @NonNull
    public Builder setAdViewBuilder(
        @NonNull final NativeAdView.Builder adViewBuilder,
        @Nullable final NativeAdView.Attributes adViewAttributes) {

      // Always overwrites the attributes, even with null, unlike setViewBuilder, which leaves them
      // as they are.
      this.adViewBuilder = adViewBuilder;
      this.adViewAttributes = adViewAttributes;

      return this;
    }

    @NonNull
    public Builder setAdapter(@Nullable final BaseAdapter adapter) {
      this.adapter = adapter;
      return this;
    }

    /**
     * Use the method {@link #setStreamNativeAdCallback(StreamNativeAdCallback)} instead.
     */
    @Deprecated
    @NonNull
    public Builder setNativeAdCallback(@Nullable final StreamNativeAdCallback callback) {
      // Writes the same field as setStreamNativeAdCallback, so whichever is called last wins.
      this.callback = callback;
      return this;
    }

    @NonNull
    public Builder setNativeAdConfig(@Nullable final NativeAdConfig.Builder nativeAdConfig) {
      this.nativeAdConfig = nativeAdConfig;
      return this;
    }

    @NonNull
    public Builder setStreamNativeAdCallback(@Nullable final StreamNativeAdCallback callback) {
      this.callback = callback;
      return this;
    }

    @NonNull
    public Builder setViewBuilder(@Nullable final NativeAdView.Builder adViewBuilder) {
      this.adViewBuilder = adViewBuilder;
      return this;
    }

  }
}
