/*
 * Models an Icon element: its pixel size, optional offset and duration, one resource, optional
 * click data and view-tracking URLs. The parser-based Builder reads the size and timing
 * attributes, then walks the child elements. It feeds every StaticResource, IFrameResource and
 * HTMLResource into one shared RemoteResource.Builder and skips unknown children. build returns
 * null when width or height is missing or not positive, or when no resource builds. Picker lets
 * callers choose one icon from several.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Representation of icon element
 */
public class Icon {

    final int width;
    final int height;

    @Nullable
    final Integer offsetMillis;

    @Nullable
    final Integer durationMillis;

    @NonNull
    final RemoteResource remoteResource;

    @Nullable
    final IconClicks iconClicks;

    @NonNull
    final List<String> iconViewTrackings;


    @VisibleForTesting
    Icon(
            int width,
            int height,
            @Nullable Integer offsetMillis,
            @Nullable Integer durationMillis,
            @NonNull RemoteResource remoteResource,
            @Nullable IconClicks iconClicks,
            @NonNull List<String> iconViewTrackings) {
        this.width = width;
        this.height = height;
        this.offsetMillis = offsetMillis;
        this.durationMillis = durationMillis;
        this.remoteResource = remoteResource;
        this.iconClicks = iconClicks;
        // The stored list is a read-only view; Builder copies it into a new list before any edit.
        this.iconViewTrackings = Collections.unmodifiableList(iconViewTrackings);
    }


    @NonNull
    String getFormattedResource() {
        // Returns the resource string of the remote resource; no further formatting is applied
        // here.
        return this.remoteResource.resource;
    }


    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }


    static class Builder {


        @Nullable
        private final Integer width;
        @Nullable
        private final Integer height;

        @Nullable
        private final Integer offsetMillis;
        @Nullable
        private final Integer durationMillis;

        @Nullable
        private RemoteResource.Builder remoteResource;
        @Nullable
        private IconClicks.Builder iconClicks;
        @Nullable
        private List<String> iconViewTrackings;


        private Builder(@NonNull Icon icon) {
            this.width = icon.width;
            this.height = icon.height;
            this.offsetMillis = icon.offsetMillis;
            this.durationMillis = icon.durationMillis;
            // A built icon always has a resource, so it can be turned into a builder without a
            // null check, while icon clicks are optional and checked.
            this.remoteResource = icon.remoteResource.newBuilder();
            this.iconClicks = icon.iconClicks == null ? null : icon.iconClicks.newBuilder();
            this.iconViewTrackings = new ArrayList<>(icon.iconViewTrackings);
        }


        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Icon");

            // Attributes must be read here, while the parser still sits on the Icon start tag;
            // once the loop calls next it moves on to the children.
            width = XmlParser.parseIntAttribute(parser, "width");
            height = XmlParser.parseIntAttribute(parser, "height");
            offsetMillis = XmlParser.parseDurationAttribute(parser, "offset");
            durationMillis = XmlParser.parseDurationAttribute(parser, "duration");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

                if ("StaticResource".equalsIgnoreCase(name)) {
                    // The resource builder is created by whichever resource child comes first, so
                    // an icon with several resource kinds keeps all of them in a single builder.
                    if (remoteResource == null) {
                        remoteResource = new RemoteResource.Builder();
                    }
                    remoteResource.setStaticResource(new StaticResource.Builder(parser));

                } else if ("IFrameResource".equalsIgnoreCase(name)) {
                    if (remoteResource == null) {
                        remoteResource = new RemoteResource.Builder();
                    }
                    String iFrameResource = XmlParser.parseText(parser, name);
                    remoteResource.setIFrameResource(iFrameResource);

                } else if ("HTMLResource".equalsIgnoreCase(name)) {
                    if (remoteResource == null) {
                        remoteResource = new RemoteResource.Builder();
                    }
                    String html = XmlParser.parseText(parser, name);
                    remoteResource.setHtmlResource(html);

                } else if ("IconClicks".equalsIgnoreCase(name)) {
                    // A later IconClicks child replaces any earlier one.
                    iconClicks = new IconClicks.Builder(parser);

                } else if ("IconViewTracking".equalsIgnoreCase(name)) {

                    if (iconViewTrackings == null) {
                        iconViewTrackings = new ArrayList<>();
                    }
                    iconViewTrackings.add(XmlParser.parseText(parser, name));

                } else {
                    XmlParser.skip(parser);
                }
            }
        }


        @Nullable
        Icon build() {
            // An icon with width 0 or no width attribute is dropped; height follows the same rule
            // below.
            if (width == null || width <= 0) {
                return null;
            }

            if (height == null || height <= 0) {
                return null;
            }

            // When there is no IconViewTracking child the list becomes empty, so a built icon
            // never holds a null list.
            if (iconViewTrackings == null) {
                iconViewTrackings = Collections.emptyList();
            }

            RemoteResource newRemoteResource = remoteResource == null ? null : remoteResource.build();
            // An icon that has a valid size but no buildable resource is still rejected, because
            // remoteResource is non-null on Icon.
            if (newRemoteResource == null) {
                return null;
            }

            // iconClicks may build to null, for example when it has no click-through; the icon is
            // then kept without clicks.
            return new Icon(width, height,
                            offsetMillis,
                            durationMillis,
                            newRemoteResource,
                            iconClicks == null ? null : iconClicks.build(),
                            iconViewTrackings);
        }

    }

    /**
     * Picks an icon from a list or returns null if nothing suitable could be found.
     */
    public interface Picker {

        /**
         * Gets an icon from the specified collection.
         *
         * @param icons a collection of icons
         * @return the selected icon or null
         */
        @Nullable
        Icon pick(@NonNull Collection<Icon> icons);

    }

}
