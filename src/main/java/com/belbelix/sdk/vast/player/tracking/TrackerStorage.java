package com.belbelix.sdk.vast.player.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.belbelix.sdk.vast.domain.VastTrackingModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackerStorage {

    /**
     * This sentinel can also collide with a real argument: a position or duration of exactly -1
     * disables the trigger check.
     */
    private static final int NO_VALUE = -1;

    @NonNull
    @VisibleForTesting
    final SparseArray<List<VastTrackingModel>> availableEvents;

    @VisibleForTesting
    TrackerStorage(@NonNull SparseArray<List<VastTrackingModel>> availableEvents) {
        this.availableEvents = availableEvents;
    }

    /**
     * Returns untracked {@link VastTrackingModel}s for the specified type.
     *
     * @param type a requested tracking type
     * @return unmodifiable collection of untracked
     * {@link VastTrackingModel}s.
     */
    @Nullable
    synchronized List<VastTrackingModel> getTrackers(int type) {
        return getTrackers(type, NO_VALUE, NO_VALUE);
    }

    /**
     * Returns untracked {@link VastTrackingModel}s for the specified type that are triggered
     * at the given playback position.
     *
     * @param type                  a requested tracking type
     * @param currentPositionMillis current playback position, or {@code NO_VALUE} to skip the check
     * @param durationMillis        video duration, or {@code NO_VALUE} to skip the check
     * @return unmodifiable collection of untracked
     * {@link VastTrackingModel}s.
     */
    @Nullable
    synchronized List<VastTrackingModel> getTrackers(int type, long currentPositionMillis, long durationMillis) {
        // A type that never appeared in the model yields null, not an empty list.
        List<VastTrackingModel> trackingModels = availableEvents.get(type);

        if (trackingModels == null) {
            return null;
        }

        // Synchronized so that concurrent callers cannot both claim the same untracked model.
        List<VastTrackingModel> modelsToReturn = new ArrayList<>();
        for (VastTrackingModel model : trackingModels) {
            if (!model.isTracked() && (currentPositionMillis == NO_VALUE || durationMillis == NO_VALUE || model.isTriggered(durationMillis, currentPositionMillis))) {
                // Returning the models also marks them tracked, since add always returns true for
                // an ArrayList. Each model is therefore returned at most once for the lifetime of
                // the storage.
                model.tracked = modelsToReturn.add(model);
            }
        }
        return Collections.unmodifiableList(modelsToReturn);
    }

    public static class Builder {

        @Nullable
        private List<VastTrackingModel> trackingModels;

        @NonNull
        public Builder setTrackingModels(@NonNull List<VastTrackingModel> trackingModels) {
            // The input list is copied, so later changes to the caller's list are not seen. The
            // models themselves are shared, so marking them tracked also marks them in the
            // caller's objects.
            this.trackingModels = new ArrayList<>(trackingModels);
            return this;
        }

        @NonNull
        public TrackerStorage build() {
            List<VastTrackingModel> models = trackingModels == null
                    ? Collections.<VastTrackingModel>emptyList()
                    : trackingModels;

            SparseArray<List<VastTrackingModel>> availableEvents = new SparseArray<>();
            // Null entries are skipped, and models are grouped by type in their original order.
            for (VastTrackingModel model : models) {
                if (model == null) {
                    continue;
                }
                int type = model.type;
                List<VastTrackingModel> trackingModelList = availableEvents.get(type);
                if (trackingModelList == null) {
                    trackingModelList = new ArrayList<>();
                    // append is cheap when keys arrive in increasing order and still stays correct
                    // when they do not.
                    availableEvents.append(type, trackingModelList);
                }
                trackingModelList.add(model);
            }

            return new TrackerStorage(availableEvents);
        }

    }
}
