/*
 * A click-through URL with an optional id, built through the generic IdentifiedUrl.Init builder.
 * This subclass completes that builder by naming the ClickThrough tag, constructing the instance
 * in create and returning itself from self for chained setters.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ClickThrough extends IdentifiedUrl
{

    private ClickThrough(@NonNull String value, @Nullable String id)
    {
        super(value, id);
    }

    @NonNull
    Builder newBuilder()
    {
        return new Builder(this);
    }

    static class Builder extends IdentifiedUrl.Init<Builder, ClickThrough>
    {
        Builder(@NonNull ClickThrough clickThrough)
        {
            super(clickThrough);
        }

        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException
        {
            // The tag name is fixed here, unlike ClickTracking, where the caller supplies it.
            super(parser, "ClickThrough");
        }

        @Nullable
        @Override
        protected ClickThrough create(@NonNull String value, @Nullable String id)
        {
            return new ClickThrough(value, id);
        }

        @NonNull
        @Override
        Builder self()
        {
            return this;
        }
    }
}
