/*
 * Parses a VAST XML response into an immutable set of ads with an optional version and error
 * tracker, and picks a media file or companion from the result. Builder reads the root VAST
 * element from a pull parser, keeps its Error and Ad children and skips other children; build()
 * then turns each ad builder into an ad. process(String) parses the text, resolves wrappers one
 * level per pass until no ad has one, and then validates the result. load(url) only parses the
 * stream, with no wrapper resolution or validation.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.VastUrlConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Immutable model for VAST response
 */
public class Vast {

    /**
     * Parsed once for the whole class; process throws a NullPointerException if this parse yields
     * null.
     */
    @Nullable
    private static final Version SUPPORTED_VERSION = Version.parse("3.0");

    @Nullable
    final Version version;
    @Nullable
    final Error error;
    @NonNull
    final List<Ad> ads;

    private Vast(@Nullable Version version,
                   @Nullable Error error,
                   @NonNull List<Ad> ads) {
        this.version = version;
        this.error = error;
        // The list is wrapped, not copied; build() passes a fresh list on each call, so no other
        // code holds a reference to it.
        this.ads = Collections.unmodifiableList(ads);
    }

    /**
     * Does nothing when the response had no Error element, so error codes are simply dropped in
     * that case.
     */
    private static void fireError(@Nullable Error error,
                                  int errorCode) {
        if (error != null) {
            error.fire(errorCode);
        }
    }

    /**
     * Parses without resolving wrappers or checking the version or ad count. Parser errors are
     * rethrown as VastXmlParserException, and the stream is closed in every case, with close
     * failures ignored.
     */
    @NonNull
    public static Vast load(@NonNull String url) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = VastUrlConnection.openStream(url);
            return new Builder(inputStream).build();
        } catch (XmlPullParserException exception) {
            throw new VastXmlParserException(exception);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    //ignored
                }
            }
        }
    }

    @NonNull
    private static Vast process(@NonNull InputStream inputStream) throws IOException {
        if (SUPPORTED_VERSION == null) {
            throw new NullPointerException(); //shouldn't happen in general
        }
        Vast vast;
        try {
            vast = new Builder(inputStream).build();
        } catch (XmlPullParserException exception) {
            throw new VastXmlParserException(exception);
        }
        // Each pass replaces every wrapper ad with the ads it resolves to. The loop ends only when
        // no ad has a wrapper left.
        while (vast.hasWrapper()) {
            vast = vast.resolveWrapper();
        }
        final Version version = vast.version;
        // A missing or unparseable version, or no ads after resolution, fires error 101 before
        // throwing.
        if (version == null || vast.ads.isEmpty()) {
            fireError(vast.error, 101);
            throw new VastInvalidSchemeException("Cannot process VAST xml. Some of mandatory components are missing");
        }
        // response version is newer than the supported one
        if (SUPPORTED_VERSION.compareTo(version) < 0) {
            fireError(vast.error, 102);
        }
        return vast;
    }

    @NonNull
    public static Vast process(@NonNull String vastXml) throws IOException {
        ByteArrayInputStream stream = null;
        try {
            // Encodes the text as UTF-8 bytes before parsing, so the result does not depend on the
            // platform default charset.
            stream = new ByteArrayInputStream(vastXml.getBytes(Charset.forName("UTF-8")));
            return process(stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    //ignored
                }
            }
        }
    }

    /**
     * Returns true as soon as any ad has a wrapper; an empty ad list gives false.
     */
    boolean hasWrapper() {
        if (!ads.isEmpty()) {
            for (final Ad ad : ads) {
                if (ad.hasWrapper()) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    @Nullable
    Companion pickCompanion(@Nullable Companion.Picker picker) {
        // Ad pods are skipped. With no picker, the first collected companion is returned, or null
        // if there are none.
        List<Companion> companionList = new ArrayList<Companion>(ads.size());
        for (Ad ad : ads) {
            if (!ad.isAdPods()) {
                companionList.addAll(ad.getCompanionAds());
            }
        }
        return picker != null ? picker.pick(companionList) : companionList.isEmpty() ? null : companionList.get(0);
    }


    @Nullable
    MediaFile pickMediaFile(@Nullable MediaFiles.Picker picker) {
        // Same rule as pickCompanion: ad pods are excluded, and without a picker the first media
        // file wins.
        List<MediaFile> allMediaFiles = new ArrayList<MediaFile>(ads.size());
        for (Ad ad : ads) {
            if (!ad.isAdPods()) {
                allMediaFiles.addAll(ad.getMediaFiles());
            }
        }

        return picker != null ? picker.pickMediaFile(allMediaFiles) : allMediaFiles.isEmpty() ? null : allMediaFiles.get(0);
    }

    /**
     * Resolves one level of wrappers of all ads and does not handle recursively
     *
     * @return resolved file copy
     */
    @NonNull
    Vast resolveWrapper() {
        // One ad may expand into several, and the original ad order is kept. The version and error
        // carry over through newBuilder.
        List<Ad> copyAds = new ArrayList<Ad>(ads.size());
        if (!ads.isEmpty()) {
            for (Ad ad : ads) {
                List<Ad> fromWrapper = ad.resolveWrapper();
                copyAds.addAll(fromWrapper);
            }
        }
        return newBuilder().setAds(copyAds).build();
    }

    public static class Builder {

        @Nullable
        private final String versionValue;
        @Nullable
        private Error.Builder error;
        @Nullable
        private List<Ad.Builder> ads;
        private String version;

        /**
         * Keeps only InLine and Wrapper ads. The version is stored as text and parsed again in
         * build.
         */
        private Builder(@NonNull Vast vast) {
            versionValue = vast.version == null ? null : vast.version.toString();
            error = vast.error != null ? vast.error.newBuilder() : null;
            ads = new ArrayList<Ad.Builder>(vast.ads.size());
            for (Ad ad : vast.ads) {
                if (ad instanceof InLine || ad instanceof Wrapper) {
                    ads.add(new Ad.Builder(ad));
                }
            }
        }

        public Builder(@NonNull final InputStream is) throws IOException, XmlPullParserException {
            this(XmlParser.prepare(is));
        }

        public Builder(@NonNull final XmlPullParser parser) throws IOException, XmlPullParserException {
            // Throws unless the parser is positioned on the VAST start tag.
            parser.require(XmlPullParser.START_TAG, null, "VAST");
            versionValue = parser.getAttributeValue(null, "version");
            do {
                // The first end tag reached here is the closing VAST tag. This relies on the child
                // builders and skip consuming each child element through its own end tag.
                if (parser.next() == XmlPullParser.END_TAG) {
                    break;
                }
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                if ("Error".equalsIgnoreCase(name)) {
                    // If there are several Error elements, the last one replaces the earlier ones.
                    this.error = new Error.Builder(parser);
                } else if ("Ad".equalsIgnoreCase(name)) {
                    if (ads == null) {
                        ads = new ArrayList<Ad.Builder>();
                    }
                    ads.add(new Ad.Builder(parser));
                } else {
                    XmlParser.skip(parser);
                }
            } while (true);
        }

        @NonNull
        public Vast build() {
            if (version == null) {
                version = "undefined";
            }
            // Ads whose builder returns null are dropped. A null ads list yields an empty list
            // rather than null.
            List<Ad> builtAds = new ArrayList<Ad>(ads == null ? 0 : ads.size());
            if (ads != null && !ads.isEmpty()) {
                for (Ad.Builder adBuilder : ads) {
                    Ad ad = adBuilder.build();
                    if (ad != null) {
                        builtAds.add(ad);
                    }
                }
            }
            return new Vast(Version.parse(versionValue),
                    error == null ? null : error.build(),
                    builtAds);
        }

        @NonNull
        public Builder setAds(@Nullable List<Ad> ads) {
            if (ads == null) {
                this.ads = null;
            } else {
                this.ads = new ArrayList<Ad.Builder>(ads.size());
                for (Ad ad : ads) {
                    this.ads.add(new Ad.Builder(ad));
                }
            }
            return this;
        }
    }

}
