/*
 * Marks a creative inside a wrapper, which is either a WrapperLinear or CompanionAds. Builder
 * reads a Creative element and passes the element's id, adID and sequence to whichever child
 * builder it creates. It can also start from an existing creative. build yields at most one
 * creative, and null when both kinds or neither are present.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface WrapperCreative {

    class Builder {

        @Nullable
        private WrapperLinear.Builder linear;

        @Nullable
        private CompanionAds.Builder companionAds;

        /* package */ Builder(
                @Nullable final CompanionAds.Builder companionAds) {
            this.companionAds = companionAds;
        }

        /* package */ Builder(@NonNull final WrapperCreative from) {
            // Any other implementation leaves both builders null, so build returns null.
            if (from instanceof WrapperLinear) {
                this.linear = ((WrapperLinear) from).newBuilder();
            } else if (from instanceof CompanionAds) {
                this.companionAds = ((CompanionAds) from).newBuilder();
            }
        }

        @SuppressWarnings("checkstyle:WhitespaceAfter")
        /* package */ Builder(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Creative");

            // Attributes are read before the loop moves the parser past this start tag.
            final String id = parser.getAttributeValue(null, "id");
            final Integer sequence = XmlParser.parseIntAttribute(parser, "sequence");
            final String adID = parser.getAttributeValue(null, "adID");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                if ("Linear".equalsIgnoreCase(name)) {
                    // A later Linear child replaces an earlier one; the same holds for
                    // CompanionAds.
                    this.linear = new WrapperLinear.Builder(parser).setId(id)
                            .setAdID(adID)
                            .setSequence(sequence);
                } else if ("CompanionAds".equalsIgnoreCase(name)) {
                    this.companionAds = new CompanionAds.Builder(parser).setId(id)
                            .setAdID(adID)
                            .setSequence(sequence);
                } else {
                    XmlParser.skip(parser);
                }
            }
        }

        @Nullable
        /* package */ WrapperCreative build() {
            WrapperCreative creative = null;
            // A Creative with both Linear and CompanionAds builds nothing, just as one with
            // neither does.
            if (linear != null && companionAds != null) {
                creative = null;
            } else if (linear != null) {
                creative = linear.build();
            } else if (companionAds != null) {
                creative = companionAds.build();
            }
            return creative;
        }

    }

}
