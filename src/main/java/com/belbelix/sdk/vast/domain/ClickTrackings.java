package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects ClickTracking builders in order and turns them into a list of built entries; the outer
 * class has no members of its own and only scopes its Builder.
 */
abstract class ClickTrackings
{


    static class Builder
    {
        @Nullable
        private List<ClickTracking.Builder> clickTrackings;


        /**
         * Each existing entry becomes a builder again, so the copied list can be extended and
         * rebuilt.
         */
        Builder(@NonNull List<ClickTracking> source)
        {
            this.clickTrackings = new ArrayList<>(source.size());
            for (ClickTracking clickTracking : source) {
                clickTrackings.add(clickTracking.newBuilder());
            }
        }

        @NonNull
        Builder addClickTracking(@NonNull ClickTracking.Builder clickTracking)
        {
            if (clickTrackings == null) {
                clickTrackings = new ArrayList<>();
            }
            clickTrackings.add(clickTracking);
            return this;
        }

        @NonNull
        List<ClickTracking> build()
        {
            // No entries give the shared immutable empty list. Otherwise, entries whose build
            // returns null are dropped, so three builders with one returning null give a list of
            // two in their original order.
            if (clickTrackings == null || clickTrackings.isEmpty()) {
                return Collections.emptyList();
            } else {
                final List<ClickTracking> list = new ArrayList<>(clickTrackings.size());
                for (ClickTracking.Builder clickTracking : clickTrackings) {
                    final ClickTracking builtClickTracking = clickTracking.build();
                    if (builtClickTracking != null) {
                        list.add(builtClickTracking);
                    }
                }
                return list;
            }
        }
    }

}
