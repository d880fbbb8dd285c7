/*
 * Collects Icon builders and turns them into a list of icons, taken from an Icons element, from an
 * existing list, or from addIcon calls. The parser-based constructor creates one Icon.Builder per
 * Icon child and skips other children. build runs each builder and drops the icons that return
 * null.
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

abstract class Icons {

    static class Builder {

        @Nullable
        private List<Icon.Builder> icons;


        Builder() {
            // blank construction
        }

        Builder(@NonNull List<Icon> icons) {
            // Each icon becomes a builder again, so rebuilding creates new Icon objects.
            this.icons = new ArrayList<>(icons.size());
            for (Icon icon : icons) {
                this.icons.add(icon.newBuilder());
            }
        }


        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Icons");

            // The loop stops at the first END_TAG, so each Icon builder must leave the parser on
            // its own end tag.
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if ("Icon".equalsIgnoreCase(name)) {
                    if (icons == null) {
                        icons = new ArrayList<>();
                    }
                    icons.add(new Icon.Builder(parser));

                } else {
                    XmlParser.skip(parser);
                }
            }
        }


        @NonNull
        Builder addIcon(@NonNull Icon.Builder icon) {
            if (icons == null) {
                icons = new ArrayList<>();
            }
            icons.add(icon);
            return this;
        }


        @NonNull
        List<Icon> build() {

            if (icons == null || icons.isEmpty()) {
                // An Icons element with no Icon child still gives a non-null, empty list.
                return Collections.emptyList();
            }

            List<Icon> newIcons = new ArrayList<>(icons.size());
            for (Icon.Builder iconBuilder : icons) {
                Icon icon = iconBuilder.build();
                // Icons without a positive size or a buildable resource are dropped here, so the
                // list can be shorter than the number of Icon children.
                if (icon != null) {
                    newIcons.add(icon);
                }
            }

            return newIcons;
        }

    }

}
