/*
 * A click-tracking URL with an optional id, built through IdentifiedUrl.Init like ClickThrough,
 * except that the parsing constructor takes the element name from its caller.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ClickTracking extends IdentifiedUrl
{
    private ClickTracking(@NonNull String value, @Nullable String id)
    {
        super(value, id);
    }


    @NonNull
    Builder newBuilder()
    {
        return new Builder(this);
    }


    static class Builder extends IdentifiedUrl.Init<Builder, ClickTracking>
    {

        Builder(@NonNull ClickTracking clickTracking)
        {
            super(clickTracking);
        }

        /**
         * Taking the tag name as a parameter lets one type parse differently named tracking tags,
         * such as the CompanionClickTracking children read by Companion.Builder.
         */
        Builder(@NonNull XmlPullParser parser,
                @NonNull String tagName) throws IOException, XmlPullParserException
        {
            super(parser, tagName);
        }

        @Nullable
        @Override
        protected ClickTracking create(@NonNull String value, @Nullable String id)
        {
            return new ClickTracking(value, id);
        }

        @NonNull
        @Override
        Builder self()
        {
            return this;
        }

    }
}
