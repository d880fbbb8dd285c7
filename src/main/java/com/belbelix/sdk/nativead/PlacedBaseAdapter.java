package com.belbelix.sdk.nativead;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.belbelix.sdk.logger.Logger;

/**
 * Base adapter class for managing native stream places.
 *
 * <p>This adapter wraps the provided {@link Adapter} to take care of
 * placing provided {@link #getPlacedView(int, View, ViewGroup)} placements.
 * This is achieved by overriding all methods from the {@link BaseAdapter} that are dealing with
 * views, item ids etc.
 *
 * <p>It supports "delegating" or "composing" those calls to the provided {@link Adapter}
 * in order to get the real/original position of the item, as well as letting subclasses
 * determine their behaviour.
 */
public abstract class PlacedBaseAdapter extends BaseAdapter implements PlacedBaseAdapterDelegate {

  /**
   * The {@link Adapter} to be "placed".
   */
  @NonNull private final Adapter adapter;

  /**
   * A stub View for returning on {@link #getView(int, View, ViewGroup)}
   */
  @Nullable
  private View stubView;

  /**
   * Creates a new instance on the provided {@link Adapter}.
   */
  @UiThread
  public PlacedBaseAdapter(@NonNull final BaseAdapter adapter) {
    this.adapter = adapter;
  }

  @NonNull
  @VisibleForTesting
  static View buildStubView(@NonNull final Context context) {
    final View stubView = new View(context);
    stubView.setBackgroundResource(android.R.color.transparent);
    return stubView;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return adapter instanceof ListAdapter &&
        ((ListAdapter) adapter).areAllItemsEnabled();
  }

  @Override
  public int getCount() {
    return getAdjustedCount();
  }

  @Nullable
  @Override
  public Object getItem(final int position) {
    return isPlacedPosition(position)
        ? getPlacedItem(position)
        : adapter.getItem(getOriginalPosition(position));
  }

  @Override
  public long getItemId(final int position) {
    return isPlacedPosition(position)
        ? getPlacedItemId(position)
        : adapter.getItemId(getOriginalPosition(position));
  }

  @Override
  public int getItemViewType(final int position) {
    return isPlacedPosition(position)
        ? adapter.getViewTypeCount() + getPlacedItemViewType(position) - 1
        : adapter.getItemViewType(getOriginalPosition(position));
  }

  /**
   * Gets the {@link View} produced by the original adapter for the provided positions.
   */
  @Nullable
  @UiThread
  @VisibleForTesting
  View getOriginalAdapterView(final int position,
                              @Nullable final View recycledView,
                              @NonNull final ViewGroup parent) {
    final View result;
    final int originalPosition = getOriginalPosition(position);
    final int originalSize = adapter.getCount();

    // The original adapter may have shrunk since the adjusted count was computed; asking it for an
    // out-of-range position would fail, so null is returned and the caller falls back to the stub
    // view.
    if (originalPosition < originalSize) {
      result = adapter.getView(originalPosition, recycledView, parent);
    } else {
      Logger.error("Adapter content has unsynchronized updates: "
          + "unable to clarify original view to return for "
          + "position = " + originalPosition
          + ", with total adapter content size = " + originalSize);
      result = null;
    }

    return result;
  }

  @NonNull
  @UiThread
  @VisibleForTesting
  View getStubView(@NonNull final Context context) {
    // One stub view is built lazily and reused for every position that has no real view.
    if (stubView == null) {
      stubView = buildStubView(context);
    }

    return stubView;
  }

  @Nullable
  @UiThread
  @Override
  public View getView(final int position, @Nullable final View recycledView, @NonNull final ViewGroup parent) {

    final boolean viewIsInstantiated = isViewInstantiated(recycledView);

    // Placed views only get a recycled view they can reuse
    View view = getPlacedView(position, viewIsInstantiated ? recycledView : null, parent);

    if (view == null) {
      // In case we didn't return a view for the specific position,
      // ask the original adapter to handle it.
      // A recycled view not usable for placements is passed to the original adapter instead
      view = getOriginalAdapterView(position, viewIsInstantiated ? null : recycledView, parent);
    }

    // Only real views are bound; the stub is never put into the position map or the visibility
    // tracker.
    if (view != null) {
      onBindView(view, position);
    } else {
      //when there is no original view => return a STUB view to avoid recycling exceptions
      view = getStubView(parent.getContext());
    }

    return view;
  }

  @Override
  public int getViewTypeCount() {
    // The placed-type formula in getItemViewType relies on this total covering every original type
    // plus every placed type.
    return adapter.getViewTypeCount() + getPlacedViewTypeCount();
  }

  @Override
  public boolean hasStableIds() {
    return adapter.hasStableIds();
  }

  /**
   * Initializes the parent adapter {@link PlacedBaseAdapter} by registering for
   * listening to changes in the provided {@link #adapter}.
   */
  @CallSuper
  protected void init() {
    adapter.registerDataSetObserver(new DataSetObserver() {

      @Override
      public void onChanged() {
        // The original count is updated before observers are notified, so the adjusted count they
        // read already reflects the new content.
        setOriginalCount(adapter.getCount());
        notifyDataSetChanged();
      }

      @Override
      public void onInvalidated() {
        // On invalidation the original content is treated as empty rather than re-read.
        setOriginalCount(0);
        notifyDataSetInvalidated();
      }
    });

    // The count is seeded here because the observer above only reacts to later changes.
    setOriginalCount(adapter.getCount());
    registerPlacedDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }
    });
  }

  @Override
  public boolean isEmpty() {
    return adapter.isEmpty();
  }

  @Override
  public boolean isEnabled(final int position) {
    // Placed positions are always enabled; original positions are enabled only when the wrapped
    // adapter is a ListAdapter that says so.
    return isPlacedPosition(position) || adapter instanceof ListAdapter && ((ListAdapter) adapter).isEnabled(getOriginalPosition(position));
  }
}
