/*
 * Models a StaticResource element: a URL plus a creative type derived from its MIME-type
 * attribute, which the type's template turns into an HTML or script snippet. The builder reads the
 * element from an XmlPullParser or copies an existing instance. build returns null when the URL is
 * empty or the type is not recognised.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

/**
 * Resource received by remote, such as an image or javascript
 */
class StaticResource {

    @NonNull
    final String url;

    @NonNull
    final CreativeType creativeType;

    @VisibleForTesting
    StaticResource(@NonNull String url, @NonNull CreativeType creativeType) {
        this.url = url;
        this.creativeType = creativeType;
    }

    @NonNull
    String getFormattedResource() {
        // For example, an IMAGE resource wraps the URL in a full-width img page, and a JAVASCRIPT
        // resource wraps it in a script tag.
        return creativeType.format(url);
    }

    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    static class Builder {
        @Nullable
        private final CreativeType creativeType;
        @Nullable
        private final String url;

        Builder(@NonNull StaticResource staticResource) {
            this.creativeType = staticResource.creativeType;
            this.url = staticResource.url;
        }

        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(START_TAG, null, "StaticResource");
            // Attributes are read before parseText because XmlPullParser exposes them only while
            // it is positioned on the start tag.
            this.creativeType = new CreativeType.Builder(
                    parser.getAttributeValue(null, "creativeType"))
                    .build();
            this.url = XmlParser.parseText(parser);
            // Throws unless parseText left the parser on the closing StaticResource tag.
            parser.require(END_TAG, null, "StaticResource");
        }

        @Nullable
        StaticResource build() {
            return !TextUtils.isEmpty(url) && creativeType != null ?
                    new StaticResource(url, creativeType) : null;
        }
    }

    enum CreativeType {

        /**
         * Each template has one %s for the URL; literal percent signs are written as %% because
         * the template goes through String.format.
         */
        JAVASCRIPT("<script src=\"%s\"></script>"),
        IMAGE("<html><body style=\"margin:0;padding:0\"><img src=\"%s\" width=\"100%%\" " +
                "style=\"max-width:100%%;max-height:100%%;\"/></body></html>");

        @NonNull
        private final String format;

        CreativeType(String format) {
            this.format = format;
        }

        @NonNull
        String format(@NonNull String url) {
            return String.format(format, url);
        }

        static class Builder {

            private static final Collection<String> IMAGE_TYPES =
                    Arrays.asList("image/jpeg", "image/png", "image/bmp", "image/gif");

            private static final Collection<String> JAVASCRIPT_TYPES =
                    Arrays.asList("application/x-javascript", "application/javascript");

            @Nullable
            final String creativeType;

            Builder(@Nullable String creativeType) {
                this.creativeType = creativeType;
            }

            CreativeType build() {
                CreativeType creativeType = null;

                // Matching is exact and case-sensitive: "image/png" gives IMAGE, while "IMAGE/PNG"
                // or an unlisted type gives null, which makes the resource builder return null.
                if (!TextUtils.isEmpty(this.creativeType)) {
                    if (JAVASCRIPT_TYPES.contains(this.creativeType)) {
                        creativeType = JAVASCRIPT;
                    } else if (IMAGE_TYPES.contains(this.creativeType)) {
                        creativeType = IMAGE;
                    }
                }

                return creativeType;
            }
        }
    }

}
