/*
 * Models a VAST inline ad: a required title plus its creatives, parsed from an InLine element by
 * the nested Builder and finished through the base builder's create. While parsing, the builder
 * reads AdTitle and Creatives, lets the base builder take the elements it handles, and skips the
 * rest. Before build, a wrapper's impressions and creatives can be merged in with applyWrapper.
 * The constructor rebuilds every creative with this ad as its parent, so linear creatives and
 * their media files can reach back to the ad's impressions and error.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class InLine extends AdElement {

  @NonNull
  final String adTitle;

  @NonNull
  final List<InLineCreative> creatives;

  private InLine(@Nullable final String id,
                 @Nullable final Integer sequence,
                 @NonNull final AdSystem adSystem,
                 @NonNull final String adTitle,
                 @Nullable final Error error,
                 @NonNull final List<Impression> impressions,
                 @NonNull final List<InLineCreative> creatives) {
    super(id, sequence, adSystem, error, impressions);

    this.adTitle = adTitle;
    // The list passed in is not kept: each creative is rebuilt with this ad as parent, and any
    // that does not rebuild is dropped.
    this.creatives = Collections.unmodifiableList(InLineCreatives.setParent(creatives, this));
  }

  @NonNull
  @Override
  public List<Companion> getCompanionAds() {
    // Companions are collected in creative order; an InLineLinear creative adds none, because its
    // getCompanionAds returns an empty list.
    final List<Companion> companions = new ArrayList<>(this.creatives.size());

    for (final InLineCreative creative : this.creatives) {
      companions.addAll(creative.getCompanionAds());
    }

    return companions;
  }

  @Override
  public @NonNull
  Collection<MediaFile> getMediaFiles() {
    // Media files are collected in creative order, one creative's files after the previous one's.
    final List<MediaFile> mediaFiles = new ArrayList<>(creatives.size());

    for (final InLineCreative creative : creatives) {
      mediaFiles.addAll(creative.getMediaFiles());
    }

    return mediaFiles;
  }

  @Override
  public boolean hasWrapper() {
    // Returns false because this ad is not a wrapper; resolveWrapper returns the ad itself.
    return false;
  }

  @NonNull
  Builder newBuilder() {
    return new Builder(this);
  }

  @Nullable
  public Companion pickCompanionAd(@Nullable final Companion.Picker picker) {
    Companion pickedCompanion = null;

    final Collection<Companion> companions = new ArrayList<>();

    for (final InLineCreative creative : creatives) {
      companions.addAll(creative.getCompanionAds());
    }

    // With no companions the result is null. Without a picker the first companion in creative
    // order is used: with two companion creatives holding one companion each, the first creative's
    // companion is returned.
    if (!companions.isEmpty()) {
      if (picker != null) {
        pickedCompanion = picker.pick(companions);
      } else {
        pickedCompanion = companions.iterator().next();
      }
    }

    return pickedCompanion;
  }

  @NonNull
  @Override
  public List<Ad> resolveWrapper() {
    return Collections.singletonList(this);
  }

  static class Builder extends AdElement.Init<Builder, InLine> {

    @Nullable
    private String adTitle;

    @Nullable
    private InLineCreatives.Builder creatives;

    /**
     * Copy constructor used by newBuilder, so a built ad can be changed and rebuilt.
     */
    Builder(@NonNull final InLine inLine) {
      super(inLine);

      this.adTitle = inLine.adTitle;
      this.creatives = new InLineCreatives.Builder(inLine.creatives);
    }

    Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "InLine");

      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        // When the base builder's consumed returns true it has already taken this element, so it
        // is not matched again here.
        if (consumed(parser)) {
          continue;
        }

        final String name = parser.getName();

        // Tags are matched case-insensitively, and a repeated AdTitle or Creatives element
        // replaces the earlier value.
        if ("AdTitle".equalsIgnoreCase(name)) {
          this.adTitle = XmlParser.parseText(parser, name);
        } else if ("Creatives".equalsIgnoreCase(name)) {
          this.creatives = new InLineCreatives.Builder(parser);
        } else {
          XmlParser.skip(parser);
        }
      }
    }

    /**
     * Wrapper impressions are appended to this ad's impressions. Wrapper creatives are merged only
     * when this ad parsed a Creatives element; without one, create returns null anyway.
     */
    @NonNull
    Builder applyWrapper(@NonNull final Wrapper wrapper) {
      // apply wrapper impressions
      if (!wrapper.impressions.isEmpty()) {
        for (final Impression impression : wrapper.impressions) {
          addImpression(impression.newBuilder());
        }
      }

      // apply wrapper creatives
      if (!wrapper.creatives.isEmpty() && creatives != null) {
        creatives.applyWrapper(wrapper.creatives);
      }

      return this;
    }

    @Override
    @Nullable
    protected InLine create(String id,
                            Integer sequence,
                            @NonNull AdSystem adSystem,
                            @Nullable Error error,
                            @NonNull List<Impression> impressions) {
      // An ad needs a title and at least one creative that builds, or create returns null. For
      // example, if the only Creative holds both Linear and CompanionAds, it builds to null, the
      // list becomes null, and no InLine is made.
      if (adTitle == null) {
        return null;
      }

      final List<InLineCreative> creatives = this.creatives == null ? null : this.creatives.build();

      if (creatives == null || creatives.isEmpty()) {
        return null;
      }

      return new InLine(id, sequence, adSystem, adTitle, error, impressions, creatives);
    }

    @Override
    @NonNull
    Builder self() {
      return this;
    }
  }
}
