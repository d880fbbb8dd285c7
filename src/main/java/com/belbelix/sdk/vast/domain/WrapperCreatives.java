/*
 * Turns the Creatives element of a wrapper ad into a list of per-creative builders, or copies an
 * already built list back into builders, and then builds the final list. The builder list stays
 * null until a creative is added, and build treats null and empty the same way. The parsing
 * constructor must start on the Creatives start tag. It returns once the loop reaches the closing
 * END_TAG, which relies on each child handler consuming its own subtree.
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

abstract class WrapperCreatives {

    static class Builder {

        /**
         * Stays null with the default constructor, or when the parsed element has no Creative
         * child.
         */
        @Nullable
        private List<WrapperCreative.Builder> creatives;

        Builder() {
        }

        Builder(@NonNull List<WrapperCreative> creatives) {
            this.creatives = new ArrayList<>(creatives.size());
            for (WrapperCreative creative : creatives) {
                this.creatives.add(new WrapperCreative.Builder(creative));
            }
        }

        Builder(@NonNull XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
            // Throws XmlPullParserException unless the parser is positioned on a Creatives start
            // tag.
            xmlPullParser.require(XmlPullParser.START_TAG, null, "Creatives");
            while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                // Whitespace text between children comes back from next() as TEXT and is passed
                // over here.
                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = xmlPullParser.getName();
                // The match ignores case, so "creative" is accepted too.
                if ("Creative".equalsIgnoreCase(name)) {
                    if (creatives == null) {
                        creatives = new ArrayList<>();
                    }
                    creatives.add(new WrapperCreative.Builder(xmlPullParser));
                } else {
                    // Any other child is skipped with its whole subtree, leaving the parser on
                    // that child's end tag.
                    XmlParser.skip(xmlPullParser);
                }
            }
        }

        @NonNull
        List<WrapperCreative> build() {
            List<WrapperCreative> result;
            // With no creatives this returns the shared immutable empty list; otherwise it returns
            // a new ArrayList.
            if (creatives == null || creatives.isEmpty()) {
                result = Collections.emptyList();
            } else {
                result = new ArrayList<>(creatives.size());
                for (WrapperCreative.Builder creative : creatives) {
                    WrapperCreative wrapperCreative = creative.build();
                    // Builders that produce null are dropped, so three builders with one null
                    // result give a list of two.
                    if (wrapperCreative != null) {
                        result.add(wrapperCreative);
                    }
                }
            }
            return result;
        }
    }

}
