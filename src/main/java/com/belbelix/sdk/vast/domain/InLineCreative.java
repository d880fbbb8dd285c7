/*
 * Describes a creative of an inline ad that exposes its media files and companion ads. The Builder
 * parses one Creative element and keeps a builder for a Linear child, a CompanionAds child, or
 * both. It passes the creative's id, sequence and adID attributes to each of them. Wrapper linear
 * data is merged only into the linear builder, and build gives the linear or the companion
 * creative, or null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface InLineCreative {

  @NonNull
  List<MediaFile> getMediaFiles();

  @NonNull
  List<Companion> getCompanionAds();

  class Builder {

    @Nullable
    private CompanionAds.Builder companionAds;

    @Nullable
    private InLineLinear.Builder linear;

    /**
     * A creative of any other type leaves both builders null, so build returns null.
     */
    Builder(@NonNull final InLineCreative creative) {
      if (creative instanceof InLineLinear) {
        this.linear = ((InLineLinear) creative).newBuilder();
      } else if (creative instanceof CompanionAds) {
        this.companionAds = ((CompanionAds) creative).newBuilder();
      }
    }

    Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "Creative");

      // The attributes are read while the parser is still on the Creative start tag, before the
      // loop moves past it.
      final String id = parser.getAttributeValue(null, "id");
      final Integer sequence = XmlParser.parseIntAttribute(parser, "sequence");
      final String adID = parser.getAttributeValue(null, "adID");

      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        final String name = parser.getName();

        // A later Linear or CompanionAds element replaces an earlier one of the same kind.
        if ("Linear".equalsIgnoreCase(name)) {
          this.linear = new InLineLinear.Builder(parser).setId(id).setAdID(adID).setSequence(sequence);
        } else if ("CompanionAds".equalsIgnoreCase(name)) {
          this.companionAds = new CompanionAds.Builder(parser).setId(id).setAdID(adID).setSequence(sequence);
        } else {
          XmlParser.skip(parser);
        }
      }
    }

    Builder(@Nullable CompanionAds.Builder companionAds) {
      this.companionAds = companionAds;
    }

    Builder(@Nullable InLineLinear.Builder linear) {
      this.linear = linear;
    }

    @NonNull
    Builder applyWrapper(@NonNull List<WrapperCreative> wrapperCreatives) {
      // apply wrapper creatives
      if (!wrapperCreatives.isEmpty() && linear != null) {
        for (final WrapperCreative creative : wrapperCreatives) {
          if (creative instanceof WrapperLinear) {
            linear.applyWrapper((WrapperLinear) creative);
          }
        }
      }

      return this;
    }

    @Nullable
    InLineCreative build() {
      InLineCreative creative = null;

      if (linear != null && companionAds != null) {
        // a creative holding both a linear and companion ads is not built
      } else if (linear != null) {
        creative = linear.build();
      } else if (companionAds != null) {
        creative = companionAds.build();
      }

      return creative;
    }

  }
}
