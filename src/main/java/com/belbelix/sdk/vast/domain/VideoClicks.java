/*
 * Holds a video's click data: an optional click-through, plus read-only lists of click trackings
 * and custom clicks. Builder either reads a VideoClicks element from an XmlPullParser or starts
 * from an existing instance. applyWrapper appends the click trackings of an enclosing wrapper.
 * build replaces any list that was never started with an empty one, so the lists in a built
 * VideoClicks are never null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VideoClicks {

    @Nullable
    /* package */ final ClickThrough clickThrough;

    @NonNull
    /* package */ final List<ClickTracking> clickTrackings;

    @NonNull
    /* package */ final List<CustomClick> customClicks;

    private VideoClicks(
            @Nullable final ClickThrough clickThrough,
            @NonNull final List<ClickTracking> clickTrackings,
            @NonNull final List<CustomClick> customClicks) {
        this.clickThrough = clickThrough;
        // Both lists are stored as read-only views.
        this.clickTrackings = Collections.unmodifiableList(clickTrackings);
        this.customClicks = Collections.unmodifiableList(customClicks);
    }

    @NonNull
    /* package */ Builder newBuilder() {
        return new Builder(this);
    }

    static class Builder {

        @Nullable
        private ClickThrough.Builder clickThrough;

        @Nullable
        private ClickTrackings.Builder clickTrackings;

        @Nullable
        private CustomClicks.Builder customClicks;

        /* package */ Builder() {
        }

        /* package */ Builder(@NonNull final VideoClicks videoClicks) {
            this.clickThrough = videoClicks.clickThrough == null
                    ? null
                    : videoClicks.clickThrough.newBuilder();
            // Both list builders are always set here, unlike the no-argument constructor, where
            // they stay null until the first add or build.
            this.clickTrackings = new ClickTrackings.Builder(videoClicks.clickTrackings);
            this.customClicks = new CustomClicks.Builder(videoClicks.customClicks);
        }

        /* package */ Builder(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {
            // The parser must sit on the VideoClicks start tag. Child names match ignoring case. A
            // later ClickThrough replaces an earlier one, while ClickTracking and CustomClick
            // entries accumulate in document order.
            parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                if ("ClickThrough".equalsIgnoreCase(name)) {
                    this.clickThrough = new ClickThrough.Builder(parser);
                } else if ("ClickTracking".equalsIgnoreCase(name)) {
                    this.addClickTracking(new ClickTracking.Builder(parser, "ClickTracking"));
                } else if ("CustomClick".equalsIgnoreCase(name)) {
                    this.addCustomClick(new CustomClick.Builder(parser));
                } else {
                    // Unknown children are skipped whole, so the loop's next END_TAG is still this
                    // element's own.
                    XmlParser.skip(parser);
                }
            }
        }

        @SuppressWarnings("checkstyle:HiddenField")
        @NonNull
        /* package */ Builder addClickTracking(@NonNull final ClickTracking.Builder clickTracking) {
            // The list builder is created on first use, so adding works on a builder made without
            // one.
            if (this.clickTrackings == null) {
                this.clickTrackings = new ClickTrackings.Builder(Collections.<ClickTracking>emptyList());
            }
            this.clickTrackings.addClickTracking(clickTracking);
            return this;
        }

        @NonNull
        /* package */ Builder addCustomClick(final CustomClick.Builder customClick) {
            if (this.customClicks == null) {
                this.customClicks = new CustomClicks.Builder(Collections.<CustomClick>emptyList());
            }
            this.customClicks.addCustomClick(customClick);
            return this;
        }

        @NonNull
        /* package */ Builder applyWrapper(@NonNull final VideoClicks from) {
            // Only the wrapper's click trackings are taken, appended after this builder's own. Its
            // click-through and custom clicks are ignored.
            if (!from.clickTrackings.isEmpty()) {
                for (final ClickTracking clickTracking : from.clickTrackings) {
                    this.addClickTracking(clickTracking.newBuilder());
                }
            }
            return this;
        }

        @NonNull
        /* package */ VideoClicks build() {
            // A builder given nothing builds a VideoClicks with a null click-through and two empty
            // lists.
            if (clickTrackings == null) {
                clickTrackings = new ClickTrackings.Builder(Collections.<ClickTracking>emptyList());
            }
            if (customClicks == null) {
                customClicks = new CustomClicks.Builder(Collections.<CustomClick>emptyList());
            }
            return new VideoClicks(
                    clickThrough == null ? null : clickThrough.build(), clickTrackings.build(), customClicks.build()
            );
        }

    }

}
