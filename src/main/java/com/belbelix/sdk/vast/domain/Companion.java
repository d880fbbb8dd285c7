/*
 * Immutable model of a VAST Companion element: its declared sizes, placement hints, one
 * RemoteResource built from whichever static, iframe or HTML resources appear, click-through text,
 * click trackings and tracking events. Builder either reads these from a parser positioned at a
 * Companion start tag or copies an existing Companion so it can be changed and rebuilt. build()
 * keeps a companion only when it has positive width and height and a resource, and a Picker then
 * chooses one of the built companions.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Companion
{
    @Nullable
    final String id;
    /**
     * When created through Builder, width and height are always above zero, because build()
     * rejects missing or non-positive sizes.
     */
    final int width;
    final int height;
    /**
     * Unlike width and height, these optional sizes are nullable and build() does not check them.
     */
    @Nullable
    final Integer assetWidth;
    @Nullable
    final Integer assetHeight;
    @Nullable
    final Integer expandedWidth;
    @Nullable
    final Integer expandedHeight;
    @Nullable
    final String apiFramework;
    @Nullable
    final String adSlotID;
    @NonNull
    final RemoteResource remoteResource;
    @Nullable
    final String altText;
    /**
     * Holds the raw text of the CompanionClickThrough element, not a ClickThrough object.
     */
    @Nullable
    final String clickThrough;
    @NonNull
    final List<ClickTracking> clickTrackings;
    @NonNull
    final List<Tracking> trackingEvents;

    @VisibleForTesting
    Companion(@Nullable String id,
              int width,
              int height,
              @Nullable Integer assetWidth,
              @Nullable Integer assetHeight,
              @Nullable Integer expandedWidth,
              @Nullable Integer expandedHeight,
              @Nullable String apiFramework,
              @Nullable String adSlotID,
              @NonNull RemoteResource remoteResource,
              @Nullable String altText,
              @Nullable String clickThrough,
              @NonNull List<ClickTracking> clickTrackings,
              @NonNull List<Tracking> trackingEvents)
    {
        this.id = id;
        this.width = width;
        this.height = height;
        this.assetWidth = assetWidth;
        this.assetHeight = assetHeight;
        this.expandedWidth = expandedWidth;
        this.expandedHeight = expandedHeight;
        this.apiFramework = apiFramework;
        this.adSlotID = adSlotID;
        this.remoteResource = remoteResource;
        this.altText = altText;
        this.clickThrough = clickThrough;
        // The lists are stored as given, with no copy or unmodifiable wrapper.
        this.clickTrackings = clickTrackings;
        this.trackingEvents = trackingEvents;
    }

    @NonNull
    String getFormattedResource()
    {
        // Reads the resource field of the single RemoteResource; this class does not itself choose
        // among static, iframe and HTML content.
        return remoteResource.resource;
    }


    @NonNull
    Builder newBuilder()
    {
        return new Builder(this);
    }


    /**
     * {@code Companion} picker
     */
    public interface Picker
    {
        /**
         * Picks the best ad from the available {@code companions}
         *
         * @param companions non empty list of {@link Companion}
         * @return null or the preferred ad
         */
        @Nullable
        Companion pick(@NonNull Collection<Companion> companions);
    }


    static class Builder
    {
        /**
         * Attribute-derived fields are final because they are read once from the start tag.
         * Child-element fields stay mutable because the parse loop and build() fill them in.
         */
        @Nullable
        private final String id;
        @Nullable
        private final Integer width;
        @Nullable
        private final Integer height;
        @Nullable
        private final Integer assetWidth;
        @Nullable
        private final Integer assetHeight;
        @Nullable
        private final Integer expandedWidth;
        @Nullable
        private final Integer expandedHeight;
        @Nullable
        private final String apiFramework;
        @Nullable
        private final String adSlotID;
        @Nullable
        private RemoteResource.Builder remoteResource;
        @Nullable
        private String altText;
        @Nullable
        private String clickThrough;
        @Nullable
        private ClickTrackings.Builder clickTrackings;
        @Nullable
        private TrackingEvents.Builder trackingEvents;


        /**
         * Copies every field and converts nested parts back into builders, so an existing
         * companion can be modified and rebuilt.
         */
        Builder(@NonNull Companion companion)
        {
            this.id = companion.id;
            this.width = companion.width;
            this.height = companion.height;
            this.assetWidth = companion.assetWidth;
            this.assetHeight = companion.assetHeight;
            this.expandedWidth = companion.expandedWidth;
            this.expandedHeight = companion.expandedHeight;
            this.apiFramework = companion.apiFramework;
            this.adSlotID = companion.adSlotID;
            this.remoteResource = companion.remoteResource.newBuilder();
            this.altText = companion.altText;
            this.clickThrough = companion.clickThrough;
            this.clickTrackings = new ClickTrackings.Builder(companion.clickTrackings);
            this.trackingEvents = new TrackingEvents.Builder(companion.trackingEvents);
        }

        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException
        {
            // All attributes are read while the parser is still on the start tag, before the loop
            // advances into child elements.
            parser.require(XmlPullParser.START_TAG, null, "Companion");
            this.id = parser.getAttributeValue(null, "id");
            this.width = XmlParser.parseIntAttribute(parser, "width");
            this.height = XmlParser.parseIntAttribute(parser, "height");
            this.assetWidth = XmlParser.parseIntAttribute(parser, "assetWidth");
            this.assetHeight = XmlParser.parseIntAttribute(parser, "assetHeight");
            this.expandedWidth = XmlParser.parseIntAttribute(parser, "expandedWidth");
            this.expandedHeight = XmlParser.parseIntAttribute(parser, "expandedHeight");
            this.apiFramework = parser.getAttributeValue(null, "apiFramework");
            this.adSlotID = parser.getAttributeValue(null, "adSlotID");
            // The loop stops at the first END_TAG it reaches, so each child handler must leave the
            // parser on that child's own end tag; unknown children are skipped whole for the same
            // reason.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("StaticResource".equalsIgnoreCase(name)) {
                    // Static, iframe and HTML resources all feed one shared RemoteResource
                    // builder, created on the first resource tag; a repeated tag of the same kind
                    // goes to the same setter again.
                    if (remoteResource == null) {
                        remoteResource = new RemoteResource.Builder();
                    }
                    remoteResource.setStaticResource(new StaticResource.Builder(parser));
                } else if ("IFrameResource".equalsIgnoreCase(name)) {
                    if (remoteResource == null) {
                        remoteResource = new RemoteResource.Builder();
                    }
                    remoteResource.setIFrameResource(XmlParser.parseText(parser, name));
                } else if ("HTMLResource".equalsIgnoreCase(name)) {
                    if (remoteResource == null) {
                        remoteResource = new RemoteResource.Builder();
                    }
                    remoteResource.setHtmlResource(XmlParser.parseText(parser, name));
                } else if ("AltText".equalsIgnoreCase(name)) {
                    // A repeated AltText or CompanionClickThrough element replaces the earlier
                    // value.
                    this.altText = XmlParser.parseText(parser, name);
                } else if ("CompanionClickThrough".equalsIgnoreCase(name)) {
                    this.clickThrough = XmlParser.parseText(parser, name);
                } else if ("CompanionClickTracking".equalsIgnoreCase(name)) {
                    // Click trackings accumulate across repeated tags, while a second
                    // TrackingEvents element replaces the first.
                    if (clickTrackings == null) {
                        clickTrackings = new ClickTrackings.Builder(Collections.<ClickTracking>emptyList());
                    }
                    clickTrackings.addClickTracking(new ClickTracking.Builder(parser, name));
                } else if ("TrackingEvents".equalsIgnoreCase(name)) {
                    trackingEvents = new TrackingEvents.Builder(parser);
                } else {
                    XmlParser.skip(parser);
                }
            }
        }


        @Nullable
        Companion build()
        {
            // Both sizes must be present and above zero. For example, width 300 with height 0, or
            // a missing height, yields null without building the resource.
            final boolean pass = width != null && width > 0 && height != null && height > 0;
            final RemoteResource remoteResource = !pass || this.remoteResource == null ? null : this.remoteResource.build();
            if (pass && remoteResource != null) {
                // Missing lists are filled in on the builder itself, so the built companion gets
                // empty lists rather than nulls.
                if (clickTrackings == null) {
                    clickTrackings = new ClickTrackings.Builder(Collections.<ClickTracking>emptyList());
                }
                if (trackingEvents == null) {
                    trackingEvents = new TrackingEvents.Builder();
                }
                return new Companion(
                        id,
                        width,
                        height,
                        assetWidth,
                        assetHeight,
                        expandedWidth,
                        expandedHeight,
                        apiFramework,
                        adSlotID,
                        remoteResource,
                        altText,
                        clickThrough,
                        clickTrackings.build(),
                        trackingEvents.build()
                );
            }
            return null;
        }
    }
}
