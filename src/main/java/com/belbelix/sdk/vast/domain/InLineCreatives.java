/*
 * Helpers for an inline ad's list of creatives. setParent rebuilds built creatives so that they
 * point at their InLine. The Builder collects one InLineCreative.Builder per Creative element,
 * either from parsing or from an existing list. It merges wrapper creatives into them and appends
 * the wrapper's companion ads as extra creatives. build drops every creative that fails to build.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class InLineCreatives {

  @NonNull
  static List<InLineCreative> setParent(@NonNull final List<InLineCreative> creatives,
                                        @NonNull final InLine parent) {
    // Order is kept. Creatives that are neither InLineLinear nor CompanionAds are dropped, and so
    // are rebuilds that return null.
    final List<InLineCreative> newCreatives = new ArrayList<>(creatives.size());

    for (final InLineCreative creative : creatives) {

      InLineCreative newCreative = null;

      if (creative instanceof InLineLinear) {
        newCreative = ((InLineLinear) creative).newBuilder().setParent(parent).build();
      } else if (creative instanceof CompanionAds) {
        newCreative = ((CompanionAds) creative).newBuilder().setParent(parent).build();
      }

      if (newCreative != null) {
        newCreatives.add(newCreative);
      }
    }

    return newCreatives;
  }

  static class Builder {

    @Nullable
    private List<InLineCreative.Builder> creatives;

    Builder(@NonNull List<InLineCreative> creatives) {
      this.creatives = new ArrayList<>(creatives.size());
      for (final InLineCreative creative : creatives) {
        this.creatives.add(new InLineCreative.Builder(creative));
      }
    }

    Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "Creatives");

      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        // Children other than Creative are skipped whole, with their subtrees.
        if (!"Creative".equalsIgnoreCase(parser.getName())) {
          XmlParser.skip(parser);
          continue;
        }

        // The list is created lazily, so a Creatives element with no Creative child leaves it null
        // and build returns null.
        if (this.creatives == null) {
          this.creatives = new ArrayList<>();
        }

        this.creatives.add(new InLineCreative.Builder(parser));
      }
    }

    @NonNull
    Builder applyWrapper(@NonNull final List<WrapperCreative> wrapperCreatives) {

      // First every existing creative builder gets the wrapper creatives. Then the wrapper's
      // CompanionAds are appended after this ad's own creatives, even if it had none. Example: one
      // inline linear plus a wrapper holding a WrapperLinear and one CompanionAds gives two
      // builders, the merged linear and the wrapper companions.
      if (!wrapperCreatives.isEmpty()) {
        // apply wrapper creatives
        if(creatives != null && !creatives.isEmpty()) {
          for (final InLineCreative.Builder builder : creatives) {
            builder.applyWrapper(wrapperCreatives);
          }
        }

        // add wrapper companion ads
        final List<CompanionAds> companionAds = new ArrayList<>(wrapperCreatives.size());

        for (final WrapperCreative creative : wrapperCreatives) {
          if (creative instanceof CompanionAds) {
            companionAds.add((CompanionAds) creative);
          }
        }

        if (!companionAds.isEmpty()) {
          if (creatives == null) {
            creatives = new ArrayList<>();
          }

          for (final CompanionAds ads : companionAds) {
            creatives.add(new InLineCreative.Builder(ads));
          }
        }
      }

      return this;
    }

    @Nullable
    List<InLineCreative> build() {
      // Returns null rather than an empty list when nothing is usable, and InLine's create rejects
      // both cases.
      if (creatives == null || creatives.isEmpty()) {
        return null;
      }

      final List<InLineCreative> list = new ArrayList<>(creatives.size());

      for (final InLineCreative.Builder builder : creatives) {
        final InLineCreative creative = builder.build();

        if (creative != null) {
          list.add(creative);
        }
      }

      return list.isEmpty() ? null : list;
    }
  }

}
