/*
 * Holds a video duration in milliseconds, parsed from the text of a Duration element in
 * hours:minutes:seconds form. The Builder reads the text and converts it with convertToMillis.
 * build returns null when the text was empty or had too few blocks.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Duration of a video in millis
 */
public class Duration {

    final long durationMillis;


    private Duration(long durationMillis) {
        this.durationMillis = durationMillis;
    }


    static class Builder {


        private static final int NUMBER_OF_TIME_BLOCKS = 3;


        @Nullable
        private Long durationMillis;


        @VisibleForTesting
        public Builder() {
            // required blank constructor for tests
        }


        public Builder(@NonNull Duration duration) {
            this.durationMillis = duration.durationMillis;
        }


        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Duration");

            durationMillis = convertToMillis(XmlParser.parseText(parser));

            parser.require(XmlPullParser.END_TAG, null, "Duration");
        }


        @VisibleForTesting
        @Nullable
        Long convertToMillis(@Nullable String value) {

            if (TextUtils.isEmpty(value)) {
                return null;
            }

            // For example, "01:02:03.5" splits into three blocks and gives 3600000 + 120000 + 3500
            // = 3723500 ms; any blocks after the third are ignored.
            String[] values = value.split(":");
            // "02:30" has only two blocks, so it yields null rather than a guessed value.
            if (values.length < NUMBER_OF_TIME_BLOCKS) {
                return null;
            }

            // A non-numeric block makes parseLong or parseFloat throw NumberFormatException, which
            // the XML constructor does not catch.
            long hours = Long.parseLong(values[0]) * 60 * 60 * 1000;
            long minutes = Long.parseLong(values[1]) * 60 * 1000;
            // Seconds are parsed as a float so that fractions are kept; the product is truncated
            // toward zero by the cast.
            long seconds = (long) (Float.parseFloat(values[2]) * 1000);

            return hours + minutes + seconds;
        }


        @Nullable
        Duration build() {
            if (this.durationMillis == null) {
                return null;
            }

            return new Duration(durationMillis);
        }

    }

}
