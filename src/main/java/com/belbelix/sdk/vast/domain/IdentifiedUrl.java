package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base for elements holding a URL with an optional id, such as {@link Impression}.
 */
abstract class IdentifiedUrl {

    /**
     * URL of the element.
     */
    @NonNull
    final String url;

    /**
     * Optional user-defined id.
     */
    @Nullable
    final String id;


    protected IdentifiedUrl(@NonNull String url, @Nullable String id) {
        this.url = url;
        this.id = id;
    }


    abstract static class Init<T extends Init<T, R>, R extends IdentifiedUrl> {


        @Nullable
        private final String url;
        @Nullable
        private final String id;


        Init(@NonNull IdentifiedUrl impression) {
            this.url = impression.url;
            this.id = impression.id;
        }


        Init(@NonNull XmlPullParser parser, @NonNull String elementName) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, elementName);

            // The id is optional and null when the attribute is missing.
            id = parser.getAttributeValue(null, "id");
            // After this the parser must sit on the end tag, otherwise require throws.
            url = XmlParser.parseText(parser);

            parser.require(XmlPullParser.END_TAG, null, elementName);
        }


        /**
         * Builds a component according to its data set.
         *
         * @return a component or null if no url is set
         */
        @Nullable
        R build() {
            // A null url means no element, so subclasses' create always receives a non-null url.
            return url == null ? null : create(url, id);
        }


        @Nullable
        protected abstract R create(@NonNull String url, @Nullable String id);


        @NonNull
        abstract T self();

    }

}
