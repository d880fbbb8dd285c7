package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses Vast {@code Ad} XML element.
 */
interface Ad
{
    /**
     * Determine whether the current {@link Ad} contains {@link Wrapper}
     */
    boolean hasWrapper();

    /**
     * Resolve {@link Wrapper} redirect
     * <p>
     * Important: Use {@link #hasWrapper()} before calling this method
     *
     * @return the list of {@link Ad}s from the {@link Wrapper}
     */
    @NonNull
    List<Ad> resolveWrapper();

    /**
     * Never null; an ad without media yields an empty collection.
     */
    @NonNull
    Collection<MediaFile> getMediaFiles();

    @NonNull
    List<Companion> getCompanionAds();


    /**
     * Determine whether the current {@link Ad} contains AdPods
     */
    boolean isAdPods();

    /**
     * Mutable counterpart of an Ad, holding at most one of an InLine or a Wrapper builder.
     */
    class Builder
    {
        @Nullable
        private InLine.Builder inLine;
        @Nullable
        private Wrapper.Builder wrapper;

        /**
         * Creates a new {@code Builder} based on an existing {@link Ad}
         */
        Builder(@NonNull Ad ad)
        {
            // Any other Ad implementation leaves both builders null, so build() returns null.
            if (ad instanceof InLine) {
                this.inLine = ((InLine) ad).newBuilder();
            } else if (ad instanceof Wrapper) {
                this.wrapper = ((Wrapper) ad).newBuilder();
            }
        }

        /**
         * Creates a new, pre-populated {@code Builder} based on an {@link InLine}
         * or {@link Wrapper} XML
         */
        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException
        {
            // Fails fast if the parser is not positioned on an opening Ad tag.
            parser.require(XmlPullParser.START_TAG, null, "Ad");
            final String id = parser.getAttributeValue(null, "id");
            // Read before the children are parsed so the id and sequence can be pushed into
            // whichever child builder is created.
            final Integer sequence = XmlParser.parseIntAttribute(parser, "sequence");
            // Stops at the first END_TAG at this depth, which is the closing Ad tag because every
            // child is fully consumed or skipped.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Tag names match case-insensitively; a repeated InLine or Wrapper replaces the
                // earlier one.
                if ("InLine".equalsIgnoreCase(name)) {
                    inLine = new InLine.Builder(parser)
                            .setId(id)
                            .setSequence(sequence);
                } else if ("Wrapper".equalsIgnoreCase(name)) {
                    wrapper = new Wrapper.Builder(parser)
                            .setId(id)
                            .setSequence(sequence);
                } else {
                    // Unknown children are skipped whole so their nested END_TAGs do not end this
                    // loop early.
                    XmlParser.skip(parser);
                }
            }
        }

        /**
         * Expand the {@link InLine}s with the details from the {@link Wrapper}
         */
        @NonNull
        Builder applyWrapper(@NonNull Wrapper wrapper)
        {
            // Only InLine content is expanded; a Wrapper builder is left untouched.
            if (this.inLine != null) {
                this.inLine.applyWrapper(wrapper);
            }
            return this;
        }

        /**
         * Build the {@link Ad} from the provided build info
         */
        @Nullable
        Ad build()
        {
            // an Ad holding both an InLine and a Wrapper is not built
            if (inLine != null && wrapper != null) {
                return null;
            }

            // Null when neither child was present or the child builder itself rejected its data.
            Ad ad = null;
            if (inLine != null) {
                ad = inLine.build();
            } else if (wrapper != null) {
                ad = wrapper.build();
            }
            return ad;
        }
    }
}
