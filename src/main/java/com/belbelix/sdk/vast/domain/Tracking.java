/*
 * Represents one Tracking element: an event, the URL to call for it and an optional offset parsed
 * from the offset attribute. build returns null when the event name is unknown or no URL text was
 * read.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

class Tracking {

    @NonNull
    public final TrackingEvent event;

    @NonNull
    public final String url;

    @Nullable
    public final SkipOffset offset;

    private Tracking(@NonNull TrackingEvent event,
                     @NonNull String url,
                     @Nullable SkipOffset offset) {
        this.event = event;
        this.url = url;
        this.offset = offset;
    }

    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    static class Builder {

        @Nullable
        private final TrackingEvent event;
        @Nullable
        private final String url;
        @Nullable
        private final SkipOffset.Builder offset;

        private Builder(@NonNull Tracking tracking) {
            this.event = tracking.event;
            this.url = tracking.url;
            this.offset = tracking.offset == null ? null : tracking.offset.newBuilder();
        }

        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(START_TAG, null, "Tracking");
            // Attributes are read before parseText, while the parser is still on the start tag.
            this.event = TrackingEvent.parse(parser.getAttributeValue(null, "event"));
            // A builder is created even when the attribute is absent; its build then returns null,
            // which leaves the offset null.
            this.offset = new SkipOffset.Builder(parser.getAttributeValue(null, "offset"));
            this.url = XmlParser.parseText(parser);
            parser.require(END_TAG, null, "Tracking");
        }

        @Nullable
        Tracking build() {
            // For the URL only null is checked, and an unrecognised event attribute makes the
            // whole entry null.
            return url != null && event != null ?
                    new Tracking(event, url, offset == null ? null : offset.build()) : null;
        }
    }
}
