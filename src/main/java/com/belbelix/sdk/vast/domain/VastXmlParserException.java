package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A VAST document that is not well-formed XML.
 */
public class VastXmlParserException extends java.io.IOException {

    public VastXmlParserException(@NonNull XmlPullParserException cause) {
        // Wraps the parser error as an IOException, which keeps the cause.
        super(cause);
    }
}
