/*
 * Holds an icon's click-through URL and its click-tracking entries. The parser-based Builder takes
 * the IconClickThrough text as the click-through and turns each IconClickTracking child into a
 * ClickTracking builder kept in a ClickTrackings.Builder. After the empty constructor, code can
 * add entries directly through addClickTracking. build returns null without a click-through and
 * otherwise builds the tracking list, which may be empty.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class IconClicks {

    @NonNull
    final String clickThrough;

    @NonNull
    final List<ClickTracking> clickTrackings;

    IconClicks(@NonNull String clickThrough, @NonNull List<ClickTracking> clickTrackings) {
        this.clickThrough = clickThrough;
        this.clickTrackings = Collections.unmodifiableList(clickTrackings);
    }


    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }


    static class Builder {


        @Nullable
        private String clickThrough;
        @Nullable
        private ClickTrackings.Builder clickTrackings;

        Builder() {
        }


        Builder(@NonNull IconClicks iconClicks) {
            this.clickThrough = iconClicks.clickThrough;
            // Hands the existing entries to a ClickTrackings builder, so later addClickTracking
            // calls extend them.
            this.clickTrackings = new ClickTrackings.Builder(iconClicks.clickTrackings);
        }


        /**
         * Builds an initializer from parser's data
         *
         * @param parser parser to retrieve data from
         */
        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "IconClicks");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if ("IconClickThrough".equalsIgnoreCase(name)) {

                    // A repeated IconClickThrough replaces the earlier value, so only the last one
                    // is kept.
                    clickThrough = XmlParser.parseText(parser, name);

                } else if ("IconClickTracking".equalsIgnoreCase(name)) {
                    // Each IconClickTracking child goes through addClickTracking, the same path
                    // code uses to add entries directly.
                    addClickTracking(new ClickTracking.Builder(parser, name));

                } else {
                    XmlParser.skip(parser);
                }
            }
        }


        /**
         * Adds click tracking.
         *
         * @param clickTracking the click tracking to add
         * @return this builder instance
         */
        @NonNull
        Builder addClickTracking(@NonNull ClickTracking.Builder clickTracking) {
            if (clickTrackings == null) {
                // Created on first use from an empty list, so a builder with no tracking children
                // holds no ClickTrackings builder at all.
                clickTrackings = new ClickTrackings.Builder(Collections.<ClickTracking>emptyList());
            }
            clickTrackings.addClickTracking(clickTracking);
            return this;
        }

        @Nullable
        IconClicks build() {

            // Without a click-through there is no IconClicks, and Icon.Builder then stores null
            // for the icon's clicks.
            if (clickThrough == null) {
                return null;
            }

            // build the list of click tracking allowing null click tracking
            if (clickTrackings == null) {
                // Because the field is assigned, a second build reuses this empty builder instead
                // of creating another.
                clickTrackings = new ClickTrackings.Builder(Collections.<ClickTracking>emptyList());
            }
            List<ClickTracking> newClickTrackings = clickTrackings.build();

            return new IconClicks(clickThrough, newClickTrackings);
        }

    }

}
