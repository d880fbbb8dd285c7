/*
 * Holds the name and optional version of an ad's AdSystem element. The parser-fed Builder reads
 * them once into final fields, and build() drops the element when no name text was read.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AdSystem
{

    @NonNull
    final String name;
    @Nullable
    final String version;


    private AdSystem(@NonNull String name, @Nullable String version)
    {
        this.name = name;
        this.version = version;
    }


    @NonNull
    Builder newBuilder()
    {
        return new Builder(this);
    }


    static class Builder
    {

        @Nullable
        private final String name;
        @Nullable
        private final String version;


        private Builder(@NonNull AdSystem adSystem)
        {
            this.version = adSystem.version;
            this.name = adSystem.name;
        }

        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException
        {
            parser.require(XmlPullParser.START_TAG, null, "AdSystem");
            // The version attribute must be read before parseText moves the parser off the start
            // tag, since attributes are only available there.
            this.version = parser.getAttributeValue(null, "version");
            this.name = XmlParser.parseText(parser);
            parser.require(XmlPullParser.END_TAG, null, "AdSystem");
        }


        @Nullable
        AdSystem build()
        {
            // Version may stay null; only the name decides whether an AdSystem exists.
            return name != null ? new AdSystem(name, version) : null;
        }
    }

}
