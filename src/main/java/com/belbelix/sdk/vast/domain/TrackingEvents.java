/*
 * Gathers Tracking builders and builds them into a list of Tracking objects. The builders come
 * from a TrackingEvents element, from an existing list, or one at a time through addTracking.
 * Entries whose build returns null are dropped. Unlike the media file builder, build never returns
 * null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

abstract class TrackingEvents {

    static class Builder {

        @Nullable
        private List<Tracking.Builder> trackings;

        Builder() {
        }

        Builder(@NonNull List<Tracking> trackings) {
            // Copy all the trackings
            this.trackings = new ArrayList<>(trackings.size());
            for (Tracking tracking : trackings) {
                this.trackings.add(tracking.newBuilder());
            }
        }

        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(START_TAG, null, "TrackingEvents");
            // Stops at the next END_TAG, which is meant to be the closing TrackingEvents tag, so
            // each child must be consumed through its own end tag.
            while (parser.next() != END_TAG) {
                if (parser.getEventType() != START_TAG) {
                    continue;
                }
                if ("Tracking".equalsIgnoreCase(parser.getName())) {
                    // Allocated lazily; it stays null when no Tracking child is present.
                    if (trackings == null) {
                        trackings = new ArrayList<>();
                    }
                    final Tracking.Builder builder = new Tracking.Builder(parser);
                    trackings.add(builder);
                } else {
                    XmlParser.skip(parser);
                }
            }
        }

        @NonNull
        public Builder addTracking(@NonNull Tracking.Builder trackingBuilder) {
            // Allocated on first use, so the no-argument constructor can be followed by any number
            // of additions.
            if (trackings == null) {
                trackings = new ArrayList<>();
            }

            trackings.add(trackingBuilder);
            return this;
        }

        @NonNull
        List<Tracking> build() {
            List<Tracking> outputTrackings;

            if (trackings == null || trackings.isEmpty()) {
                // With no builders, build returns the shared immutable empty list, so callers must
                // not add to the result. If builders exist but every one fails, a new empty
                // ArrayList is returned instead.
                outputTrackings = Collections.emptyList();
            } else {
                outputTrackings = new ArrayList<>(trackings.size());
                for (Tracking.Builder trackingBuilder : trackings) {
                    final Tracking tracking = trackingBuilder.build();
                    if (tracking != null) {
                        outputTrackings.add(tracking);
                    }
                }
            }

            return outputTrackings;
        }
    }
}
