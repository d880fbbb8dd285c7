/*
 * An ad element that points to another VAST document through VASTAdTagURI instead of holding its
 * own media. resolveWrapper loads that document and rebuilds each of its ads with this wrapper
 * applied. Load and parse failures fire error codes and yield an empty list. Builder reads a
 * Wrapper element or copies an instance. Asking a wrapper for media files or companion ads throws.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Wrapper extends AdElement {

    @NonNull
    /* package */ final String url;

    @NonNull
    /* package */ final List<WrapperCreative> creatives;

    private Wrapper(
            @Nullable final String id,
            @Nullable final Integer sequence,
            @NonNull final AdSystem system,
            @Nullable final Error error,
            @NonNull final List<Impression> impressions,
            @NonNull final String url,
            @NonNull final List<WrapperCreative> creatives) {
        // The base element holds id, sequence, system, error and impressions.
        super(id, sequence, system, error, impressions);
        this.url = url;
        this.creatives = Collections.unmodifiableList(creatives);
    }

    @Override
    public boolean hasWrapper() {
        return true;
    }

    @NonNull
    public Wrapper.Builder newBuilder() {
        return new Wrapper.Builder(this);
    }

    @NonNull
    @Override
    public List<Ad> resolveWrapper() {
        Vast wrapperVast = null;
        try {
            // A parse failure fires code 100 and an IO failure fires code 301 on this wrapper's
            // error, if it has one. Both leave wrapperVast null.
            wrapperVast = Vast.load(this.url);
        } catch (final VastXmlParserException e) {
            VASTLog.e("Failed to parse VAST XML", e);
            if (this.error != null) {
                this.error.fire(100);
            }
        } catch (final IOException e) {
            VASTLog.e("Failed to follow VAST redirect <" + this.url + ">", e);
            if (this.error != null) {
                this.error.fire(301);
            }
        }
        // A failed load returns an empty list instead of throwing.
        if (wrapperVast == null) {
            return Collections.emptyList();
        }
        // Code 303 fires on the loaded document's error, not this wrapper's. An empty document
        // without an error element also ends with an empty list, through the loop below.
        if (wrapperVast.ads.isEmpty() && wrapperVast.error != null) {
            wrapperVast.error.fire(303);
            return Collections.emptyList();
        }

        final List<Ad> ads = new ArrayList<>(wrapperVast.ads.size());
        if (!wrapperVast.ads.isEmpty()) {
            for (final Ad ad : wrapperVast.ads) {
                // Each loaded ad is rebuilt with this wrapper applied, and ads keep the loaded
                // document's order.
                ads.add(new Ad.Builder(ad).applyWrapper(this).build());
            }
        }

        return ads;
    }

    @NonNull
    @Override
    public Collection<MediaFile> getMediaFiles() {
        // A wrapper holds no media files itself; callers must resolve it first, and hasWrapper
        // reports true for that purpose.
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public List<Companion> getCompanionAds() {
        throw new UnsupportedOperationException();
    }

    static class Builder extends AdElement.Init<Builder, Wrapper> {

        @Nullable
        private WrapperCreatives.Builder creatives;

        @Nullable
        private String vastAdTagUri;

        /* package */ Builder(@NonNull final Wrapper wrapper) {
            super(wrapper);
            this.creatives = new WrapperCreatives.Builder(wrapper.creatives);
            this.vastAdTagUri = wrapper.url;
        }

        /* package */ Builder(@NonNull final XmlPullParser parser)
                throws IOException, XmlPullParserException {
            // The parser must sit on the Wrapper start tag. Children that consumed reports as
            // handled are passed over; only the rest are checked for VASTAdTagURI and Creatives.
            parser.require(XmlPullParser.START_TAG, null, "Wrapper");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (consumed(parser)) {
                    continue;
                }
                final String name = parser.getName();
                if ("VASTAdTagURI".equalsIgnoreCase(name)) {
                    this.vastAdTagUri = XmlParser.parseText(parser, name);
                    if (this.vastAdTagUri != null) {
                        // Surrounding whitespace is trimmed; a URI that is empty after trimming is
                        // still kept, because only null is rejected below.
                        this.vastAdTagUri = vastAdTagUri.trim();
                    }
                } else if ("Creatives".equalsIgnoreCase(name)) {
                    this.creatives = new WrapperCreatives.Builder(parser);
                } else {
                    XmlParser.skip(parser);
                }
            }
        }

        @NonNull
        @Override
        /* package */ Builder self() {
            return this;
        }

        @Nullable
        @Override
        protected Wrapper create(
                final String id,
                final Integer sequence,
                @NonNull final AdSystem system,
                @Nullable final Error error,
                @NonNull final List<Impression> impressions) {
            // Without a VASTAdTagURI no Wrapper is created.
            if (vastAdTagUri == null) {
                return null;
            }

            // A missing Creatives element gives an empty creatives builder, so creatives is never
            // null.
            if (creatives == null) {
                creatives = new WrapperCreatives.Builder();
            }

            return new Wrapper(
                    id, sequence, system, error, impressions, vastAdTagUri, this.creatives.build()
            );
        }

    }

}
