package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;

import java.nio.charset.Charset;

/**
 * Request body: the bytes of a string in UTF-8 with its content type.
 */
public class ByteArrayHttpBody {

    @NonNull
    final byte[] content;
    @NonNull
    final String contentType;

    public ByteArrayHttpBody(@NonNull String content, @NonNull String contentType) {
        // Encoded once, at construction. The content type is sent exactly as given, and no charset
        // is added to it.
        this.content = content.getBytes(Charset.forName("UTF-8"));
        this.contentType = contentType;
    }
}
