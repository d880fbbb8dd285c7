/*
 * Static helpers that the domain builders share for reading XML with a pull parser. They convert
 * attributes, read element text, create a parser positioned on the root element and skip unwanted
 * subtrees. The boolean and integer readers catch exceptions and return null, while the duration
 * reader lets parse errors through. parseText and skip both leave the parser on an end tag, which
 * the builders' next()-until-END_TAG loops depend on.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class XmlParser {

    private XmlParser() {
        // no impl
    }

    /**
     * Boolean.parseBoolean does not throw: "true" in any case gives TRUE, and anything else gives
     * FALSE, including a missing attribute. So null comes back only if reading the attribute
     * throws.
     */
    @Nullable
    static Boolean parseBooleanAttribute(@NonNull XmlPullParser xmlPullParser, @NonNull String name) {
        Boolean result = null;
        try {
            result = Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, name));
        } catch (Exception ignore) {
            // empty, invalid. ignoring exception.
        }
        return result;
    }

    /**
     * Reads an H:M:S value, with optional fractional seconds, as milliseconds. For example
     * "00:01:30.5" gives 0 + 60000 + 30500 = 90500. A missing attribute, or one without exactly
     * three parts, gives null; a non-numeric part throws NumberFormatException to the caller.
     */
    @Nullable
    static Integer parseDurationAttribute(@NonNull XmlPullParser xmlPullParser,
                                          @NonNull String name) {
        Integer result = null;
        String duration = xmlPullParser.getAttributeValue(null, name);
        if (duration != null) {
            String[] split = duration.split(":");
            if (split.length == 3) {
                result = Integer.parseInt(split[0]) * 60 * 60 * 1000
                        + Integer.parseInt(split[1]) * 60 * 1000
                        + (int) (Float.parseFloat(split[2]) * 1000);
            }
        }
        return result;
    }

    /**
     * A missing attribute makes parseInt(null) throw, which is caught here, so the result is null.
     * "12" gives 12, while "1.5" or an empty value gives null.
     */
    @Nullable
    static Integer parseIntAttribute(@NonNull XmlPullParser xmlPullParser,
                                     @NonNull String name) {
        Integer result = null;
        try {
            result = Integer.parseInt(xmlPullParser.getAttributeValue(null, name));
        } catch (Exception ignore) {
            // empty, invalid. ignoring exception.
        }
        return result;
    }

    /**
     * Expects the parser on a start tag. When text follows, it returns that text trimmed and moves
     * on with nextTag, normally to the end tag. An empty element returns null, and the parser is
     * then already on the end tag.
     */
    @Nullable
    static String parseText(@NonNull XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException {
        String result = null;
        if (xmlPullParser.next() == XmlPullParser.TEXT) {
            String text = xmlPullParser.getText();
            result = text == null ? null : text.trim();
            xmlPullParser.nextTag();
        }
        return result;
    }

    @Nullable
    static String parseText(@NonNull XmlPullParser xmlPullParser, @NonNull String tag)
            throws IOException, XmlPullParserException {
        // Checking the tag before and after guarantees the caller is left on this element's own
        // end tag, or else an exception is thrown.
        xmlPullParser.require(XmlPullParser.START_TAG, null, tag);
        String text = XmlParser.parseText(xmlPullParser);
        xmlPullParser.require(XmlPullParser.END_TAG, null, tag);
        return text;
    }

    @NonNull
    static XmlPullParser prepare(@NonNull InputStream inputStream)
            throws XmlPullParserException, IOException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // With namespace processing off, getName returns prefixed names exactly as written, which
        // the builders compare case-insensitively.
        xmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
        // A null encoding lets the parser detect the encoding itself.
        xmlPullParser.setInput(inputStream, null);
        // Moves to the root start tag, so callers can require the root element at once.
        xmlPullParser.nextTag();
        return xmlPullParser;
    }

    /**
     * Starts on a start tag and counts depth until the matching end tag. For <a><b/></a>, depth
     * goes 1, then 2 at b, then 1 at b's end, then 0 at a's end. A self-closing element reports
     * both a start and an end event.
     */
    static void skip(@NonNull XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (xmlPullParser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
