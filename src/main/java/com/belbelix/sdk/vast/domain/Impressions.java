/*
 * Builds a list of impressions in three steps: existing impressions are turned into builders,
 * callers can append more builders, and then each builder is built in order. build keeps insertion
 * order and leaves out any impression whose builder returns null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Namespace holding only the builder for a list of Impression entries.
 */
abstract class Impressions
{

    static class Builder
    {
        @NonNull
        private final List<Impression.Builder> impressions;

        /**
         * Turns each source impression into its own builder through newBuilder. The list is sized
         * to the source, and builders added later go after the source entries.
         */
        Builder(@NonNull List<Impression> source)
        {
            this.impressions = new ArrayList<>(source.size());
            for (Impression impression : source) {
                impressions.add(impression.newBuilder());
            }
        }

        @NonNull
        Builder addImpression(@NonNull Impression.Builder impression)
        {
            impressions.add(impression);
            return this;
        }

        /**
         * Entries whose builder returns null are dropped.
         */
        @NonNull
        List<Impression> build()
        {
            // Example: three builders where the second builds to null give a list of two, still in
            // their original order.
            final List<Impression> list = new ArrayList<>(impressions.size());
            for (Impression.Builder impression : impressions) {
                final Impression builtImpression = impression.build();
                if (builtImpression != null) {
                    list.add(builtImpression);
                }
            }
            return list;
        }
    }

}
