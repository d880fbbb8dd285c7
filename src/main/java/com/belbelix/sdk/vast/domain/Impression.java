/*
 * Represents an Impression element as a URL with an optional id. Its Builder reads them from an
 * Impression element through IdentifiedUrl.Init, or copies them from an existing impression. build
 * returns null when no URL was read.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Representation of an impression element.
 */
class Impression extends IdentifiedUrl {

    private Impression(@NonNull String url, @Nullable String id) {
        super(url, id);
    }


    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }


    static class Builder extends IdentifiedUrl.Init<Builder, Impression> {


        private Builder(@NonNull Impression impression) {
            super(impression);
        }


        public Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            // This tag name is checked at both the start and the end of the element.
            super(parser, "Impression");
        }


        @Nullable
        @Override
        protected Impression create(@NonNull String url, @Nullable String id) {
            return new Impression(url, id);
        }


        @NonNull
        @Override
        Impression.Builder self() {
            return this;
        }

    }

}
