/*
 * Models a linear video creative inside an inline ad: its media files, duration, tracking events,
 * video clicks, icons, skip offset, ad parameters and a link to the owning InLine. The Builder
 * parses a Linear element, can take a wrapper linear's tracking, clicks and icons, and only
 * creates the creative when a duration and at least one media file build. The constructor passes
 * itself to MediaFiles.setParent, so each media file can reach this creative and, through its
 * parent, the ad. Companion picking goes up to the parent ad, which collects companions across all
 * of its creatives.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class InLineLinear extends CreativeElement implements InLineCreative {

  @Nullable
  final InLine parent;

  @Nullable
  final SkipOffset skipOffset;

  @NonNull
  final List<MediaFile> mediaFiles;

  @NonNull
  final List<Tracking> trackingEvents;

  @Nullable
  final VideoClicks videoClicks;

  @NonNull
  final List<Icon> icons;

  @NonNull
  final Duration duration;

  @Nullable
  final AdParameters adParameters;

  InLineLinear(@Nullable String id,
               @Nullable String adId,
               @Nullable Integer sequence,
               @Nullable SkipOffset skipOffset,
               @NonNull List<MediaFile> mediaFiles,
               @NonNull List<Tracking> trackingEvents,
               @Nullable VideoClicks videoClicks,
               @NonNull List<Icon> icons,
               @Nullable AdParameters adParameters,
               @Nullable InLine parent, @NonNull Duration duration) {
    super(id, sequence, adId);
    this.skipOffset = skipOffset;
    this.parent = parent;
    this.trackingEvents = Collections.unmodifiableList(trackingEvents);
    this.videoClicks = videoClicks;
    this.icons = Collections.unmodifiableList(icons);
    this.adParameters = adParameters;
    // this is passed to MediaFiles.setParent before the list is wrapped, so the stored media files
    // are those setParent returns.
    this.mediaFiles = Collections.unmodifiableList(MediaFiles.setParent(mediaFiles, this));
    this.duration = duration;
  }

  public @Nullable
  AdParameters getAdParameters() {
    return adParameters;
  }

  @Override
  public @NonNull
  List<Companion> getCompanionAds() {
    // A linear creative holds no companions itself; to reach the ad's companions use
    // pickCompanionAd, which asks the parent.
    return Collections.emptyList();
  }

  @Override
  public @NonNull
  List<MediaFile> getMediaFiles() {
    return mediaFiles;
  }

  @NonNull
  Builder newBuilder() {
    return new Builder(this);
  }

  /**
   * Returns null when the creative has no parent, for example after a rebuild without setParent.
   */
  public @Nullable
  Companion pickCompanionAd(@Nullable Companion.Picker picker) {
    return parent != null
        ? parent.pickCompanionAd(picker)
        : null;
  }

  public Icon pickIcon(@Nullable final Icon.Picker picker) {
    Icon pickedIcon = null;

    if (!icons.isEmpty()) {
      // With no icons the result is null; without a picker the first icon is used.
      pickedIcon = (picker != null) ? picker.pick(icons) : icons.get(0);
    }

    return pickedIcon;
  }

  static class Builder extends CreativeElement.Init<Builder, InLineLinear> {

    /**
     * The parsing constructor always creates this builder, even when the skipoffset attribute is
     * absent. The copy constructor leaves it null when the source had no skip offset.
     */
    @Nullable
    private final SkipOffset.Builder skipOffset;

    /**
     * The copy constructor does not copy parent, so a rebuilt creative has no parent unless
     * setParent is called, as InLineCreatives.setParent does.
     */
    @Nullable
    private InLine parent;

    @Nullable
    private MediaFiles.Builder mediaFiles;

    @Nullable
    private TrackingEvents.Builder trackingEvents;

    @Nullable
    private VideoClicks.Builder videoClicks;

    @Nullable
    private Icons.Builder icons;

    @Nullable
    private Duration.Builder duration;

    @Nullable
    private AdParameters.Builder adParameters;

    private Builder(@NonNull final InLineLinear linear) {
      super(linear);
      this.skipOffset = (linear.skipOffset == null) ? null : linear.skipOffset.newBuilder();
      this.mediaFiles = new MediaFiles.Builder(linear.mediaFiles);
      this.trackingEvents = new TrackingEvents.Builder(linear.trackingEvents);
      this.videoClicks = (linear.videoClicks == null) ? null : linear.videoClicks.newBuilder();
      this.icons = new Icons.Builder(linear.icons);
      this.duration = new Duration.Builder(linear.duration);
      this.adParameters = (linear.adParameters != null) ? linear.adParameters.newBuilder() : null;
    }

    Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "Linear");

      this.skipOffset = new SkipOffset.Builder(parser.getAttributeValue(null, "skipoffset"));

      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        final String name = parser.getName();

        // Child tags are matched case-insensitively; a repeated element replaces the builder from
        // the earlier one.
        if ("MediaFiles".equalsIgnoreCase(name)) {
          mediaFiles = new MediaFiles.Builder(parser);
        } else if ("TrackingEvents".equalsIgnoreCase(name)) {
          trackingEvents = new TrackingEvents.Builder(parser);
        } else if ("VideoClicks".equalsIgnoreCase(name)) {
          videoClicks = new VideoClicks.Builder(parser);
        } else if ("Icons".equalsIgnoreCase(name)) {
          icons = new Icons.Builder(parser);
        } else if ("AdParameters".equalsIgnoreCase(name)) {
          adParameters = new AdParameters.Builder(parser);
        } else if ("Duration".equalsIgnoreCase(name)) {
          duration = new Duration.Builder(parser);
        } else {
          XmlParser.skip(parser);
        }
      }
    }

    @NonNull
    Builder applyWrapper(@NonNull WrapperLinear linear) {
      // apply wrapper tracking events
      if (!linear.trackingEvents.isEmpty()) {
        if (this.trackingEvents == null) {
          this.trackingEvents = new TrackingEvents.Builder();
        }
        for (final Tracking tracking : linear.trackingEvents) {
          this.trackingEvents.addTracking(tracking.newBuilder());
        }
      }

      // apply wrapper video clicks
      if (this.videoClicks == null) {
        this.videoClicks = new VideoClicks.Builder();
      }
      this.videoClicks.applyWrapper(linear.videoClicks);

      // apply wrapper icons
      if (!linear.icons.isEmpty()) {
        if (this.icons == null) {
          // Starts from an empty list so wrapper icons can be added when the inline creative had
          // no Icons element.
          this.icons = new Icons.Builder(Collections.<Icon>emptyList());
        }
        for (final Icon icon : linear.icons) {
          this.icons.addIcon(icon.newBuilder());
        }
      }

      return this;
    }

    @Override
    @Nullable
    protected InLineLinear create(@Nullable String id,
                                  @Nullable Integer sequence,
                                  @Nullable String adId) {
      // The duration is required. It is built first because the media files builder takes it
      // before building.
      final Duration duration = this.duration == null
          ? null
          : this.duration.build();

      if (duration == null) {
        return null;
      }

      final List<MediaFile> mediaFiles = this.mediaFiles == null
          ? null
          : this.mediaFiles.setDuration(duration).build();

      // A creative with no media file that builds is rejected, just like one without a duration.
      if (mediaFiles == null || mediaFiles.isEmpty()) {
        return null;
      }

      // Missing tracking and icon builders are replaced by empty ones so their build is never
      // called on null.
      if (trackingEvents == null) {
        trackingEvents = new TrackingEvents.Builder();
      }

      if (icons == null) {
        icons = new Icons.Builder();
      }

      // skipOffset, videoClicks and adParameters may be null; parent is whatever setParent last
      // set.
      return new InLineLinear(
          id,
          adId,
          sequence,
          this.skipOffset == null ? null : this.skipOffset.build(),
          mediaFiles,
          this.trackingEvents.build(),
          this.videoClicks == null ? null : this.videoClicks.build(),
          this.icons.build(),
          this.adParameters == null ? null : this.adParameters.build(),
          this.parent,
          duration
      );
    }

    @Override
    @NonNull
    Builder self() {
      return this;
    }

    @NonNull
    Builder setParent(@Nullable InLine parent) {
      this.parent = parent;
      return this;
    }
  }

}
