/*
 * Builds a list of CustomClick objects from their builders, starting from existing clicks and
 * accepting more through addCustomClick. build runs each builder and drops those that return null,
 * so the result holds only clicks that have a URL.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class CustomClicks {


    static class Builder {


        @Nullable
        private List<CustomClick.Builder> customClicks;


        Builder(@NonNull List<CustomClick> customClicks) {
            // Each click becomes its own builder, so later builds create new objects instead of
            // sharing the originals.
            this.customClicks = new ArrayList<>(customClicks.size());
            for (CustomClick customClick : customClicks) {
                this.customClicks.add(customClick.newBuilder());
            }
        }


        @NonNull
        Builder addCustomClick(@NonNull CustomClick.Builder customClick) {
            if (customClicks == null) {
                customClicks = new ArrayList<>();
            }
            customClicks.add(customClick);
            return this;
        }


        @NonNull
        List<CustomClick> build() {

            if (customClicks == null || customClicks.isEmpty()) {
                // Returns an immutable empty list here, while a non-empty result is a fresh
                // mutable ArrayList.
                return Collections.emptyList();
            }

            List<CustomClick> newCustomClicks = new ArrayList<>(customClicks.size());
            for (CustomClick.Builder customClickBuilder : customClicks) {
                CustomClick customClick = customClickBuilder.build();
                if (customClick != null) {
                    newCustomClicks.add(customClick);
                }
            }

            return newCustomClicks;
        }

    }

}
