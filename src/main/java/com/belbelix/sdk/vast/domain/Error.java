package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vast.util.VastUrlConnection;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The <code>Error</code> element contains a URL with a macro
 * which is used to track the passing of error codes.
 */
class Error {

    @NonNull
    final String url;


    Error(@NonNull String url) {
        this.url = url;
    }


    /**
     * Fires an error code using macro substitution.
     *
     * @param errorCode reason why there was an error and the video could not play
     */
    void fire(final int errorCode) {
        // Each call starts its own thread so the network request never blocks the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {

                InputStream is = null;
                try {

                    is = VastUrlConnection
                            .openStream(VastMacroUrl
                                    .from(url)
                                    .withErrorCode(errorCode)
                                    .apply());

                    // A null stream means nothing was opened; returning here still runs the
                    // finally block.
                    if (is == null) {
                        // safely return here in order to close stream
                        return;
                    }

                } catch (IOException e) {

                    // errors here should be silent

                    VASTLog.d("Failed to hit tracking endpoint <" + url + ">");

                } finally {
                    // The response body is never read; the stream is opened only to send the
                    // request and is then closed.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignore) {
                            // ignore
                        }
                    }
                }

            }
        }).start();
    }


    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }


    static class Builder {


        @Nullable
        private final String url;


        private Builder(@NonNull Error error) {
            this.url = error.url;
        }


        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Error");

            // Text may come back null, in which case build yields null.
            url = XmlParser.parseText(parser);

            parser.require(XmlPullParser.END_TAG, null, "Error");
        }


        @Nullable
        Error build() {
            if (url == null) {
                return null;
            }

            return new Error(url);
        }

    }

}
