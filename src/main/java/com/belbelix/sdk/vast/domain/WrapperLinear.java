/*
 * Holds a Linear creative inside a wrapper ad: tracking events, video clicks and icons, with id,
 * sequence and adId passed up to CreativeElement. The Builder is filled either from XML or from an
 * existing instance through newBuilder, so a changed copy can be built. create substitutes empty
 * builders for any section that was never set, so an instance never carries null parts. self
 * returns the concrete builder type for the generic Init base.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class WrapperLinear extends CreativeElement implements WrapperCreative {

    /**
     * Wrapped with Collections.unmodifiableList in the constructor, so holders of the instance
     * cannot change the list through this field.
     */
    @NonNull
    final List<Tracking> trackingEvents;
    @NonNull
    final VideoClicks videoClicks;
    @NonNull
    final List<Icon> icons;

    private WrapperLinear(@Nullable String id,
                          @Nullable String adId,
                          @Nullable Integer sequence,
                          @NonNull List<Tracking> trackingEvents,
                          @NonNull VideoClicks videoClicks,
                          @NonNull List<Icon> icons) {
        // The superclass takes sequence before adId, unlike this constructor's own order.
        super(id, sequence, adId);
        this.trackingEvents = Collections.unmodifiableList(trackingEvents);
        this.videoClicks = videoClicks;
        this.icons = Collections.unmodifiableList(icons);
    }

    /**
     * Seeds a builder with this instance's sections, each turned back into its own builder.
     */
    @NonNull
    WrapperLinear.Builder newBuilder() {
        return new WrapperLinear.Builder(this);
    }

    static class Builder extends Init<WrapperLinear.Builder, WrapperLinear> {

        @Nullable
        private TrackingEvents.Builder trackingEvents;
        @Nullable
        private VideoClicks.Builder videoClicks;
        @Nullable
        private Icons.Builder icons;

        public Builder(@NonNull WrapperLinear linear) {
            super(linear);
            this.trackingEvents = new TrackingEvents.Builder(linear.trackingEvents);
            this.videoClicks = linear.videoClicks.newBuilder();
            this.icons = new Icons.Builder(linear.icons);
        }

        Builder(@NonNull XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            // Must start on a Linear start tag. Children other than TrackingEvents, VideoClicks
            // and Icons are skipped whole.
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Linear");
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = xmlPullParser.getName();
                if ("TrackingEvents".equalsIgnoreCase(name)) {
                    // A repeated TrackingEvents element replaces the earlier builder instead of
                    // merging with it; the same holds for the other two sections.
                    trackingEvents = new TrackingEvents.Builder(xmlPullParser);
                } else if ("VideoClicks".equalsIgnoreCase(name)) {
                    videoClicks = new VideoClicks.Builder(xmlPullParser);
                } else if ("Icons".equalsIgnoreCase(name)) {
                    icons = new Icons.Builder(xmlPullParser);
                } else {
                    XmlParser.skip(xmlPullParser);
                }
            }
        }

        @Nullable
        @Override
        protected WrapperLinear create(@Nullable String id,
                                       @Nullable Integer sequence,
                                       @Nullable String adId) {
            // Sections absent from the XML become empty builders, so the constructor always gets
            // non-null lists and clicks. The defaults stay assigned to the fields after the first
            // call.
            if (trackingEvents == null) {
                trackingEvents = new TrackingEvents.Builder();
            }
            if (videoClicks == null) {
                videoClicks = new VideoClicks.Builder();
            }
            if (icons == null) {
                icons = new Icons.Builder();
            }
            // Arguments are reordered to this class's constructor order: id, adId, sequence.
            return new WrapperLinear(id, adId, sequence,
                    trackingEvents.build(), videoClicks.build(), icons.build());
        }

        /**
         * Lets the generic Init base return the concrete builder type from its chained calls.
         */
        @NonNull
        @Override
        WrapperLinear.Builder self() {
            return this;
        }
    }
}
