/*
 * Models one media rendition from a MediaFile element: delivery, MIME type, bitrate, size, scaling
 * flags, API framework and URL. Through its parent linear creative it reaches ad parameters,
 * click-through, icons and companions. Through the parent's InLine it also reaches the ad's error
 * and impression URLs, which getVastTrackingModels gathers. The Builder reads the attributes and
 * URL text. build passes the builder to a MediaFileBuilderValidatorFactory, which picks VPAID or
 * VAST validation and may return null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaFile {

  /**
   * Compared with apiFramework by exact, case-sensitive equals in both factories below.
   */
  @NonNull
  public static final String VAST_VPAID_API_FRAMEWORK_VALUE = "VPAID";

  @Nullable
  final String id;

  @Nullable
  final Delivery delivery;

  @Nullable
  final String mimeType;

  @Nullable
  private final Integer bitrate;

  /**
   * Both are 0 when the attribute was absent.
   */
  final int width;
  final int height;

  @Nullable
  private final Boolean scalable;

  @Nullable
  private final Boolean maintainAspectRatio;

  @Nullable
  final String apiFramework;

  @NonNull
  final String url;

  @Nullable
  final InLineLinear parent;

  /**
   * Set from the builder's duration, which InLineLinear's builder fills with the creative's
   * Duration.
   */
  @Nullable
  final Duration expectedDuration;

  MediaFile(@Nullable String id,
            @Nullable Delivery delivery,
            @Nullable String mimeType,
            @Nullable Integer bitrate,
            int width,
            int height,
            @Nullable Boolean scalable,
            @Nullable Boolean maintainAspectRatio,
            @Nullable String apiFramework,
            @NonNull String url,
            @Nullable InLineLinear parent,
            @Nullable Duration expectedDuration) {
    this.id = id;
    this.delivery = delivery;
    this.mimeType = mimeType;
    this.bitrate = bitrate;
    this.width = width;
    this.height = height;
    this.scalable = scalable;
    this.maintainAspectRatio = maintainAspectRatio;
    this.apiFramework = apiFramework;
    this.url = url;
    this.parent = parent;
    this.expectedDuration = expectedDuration;
  }

  @Nullable
  AdParameters getAdParameters() {
    return parent == null ? null : parent.getAdParameters();
  }

  /**
   * Without a parent the list is empty. Otherwise the order is: the ad's error URL (the only one
   * flagged true), its impressions, click trackings, then tracking events. For example, an error,
   * two impressions and one click tracking give error, impression, impression, click, followed by
   * the tracking events.
   */
  @NonNull
  List<VastTrackingModel> getVastTrackingModels() {
    final List<VastTrackingModel> models = new LinkedList<>();

    if (parent != null) {
      if (parent.parent != null) {
        if (parent.parent.error != null) {
          models.add(new VastTrackingModel(VastTrackingModel.TYPE_ERROR, parent.parent.error.url, null, true));
        }

        final List<Impression> impressions = parent.parent.impressions;

        for (final Impression impression : impressions) {
          models.add(new VastTrackingModel(VastTrackingModel.TYPE_VIDEO_IMPRESSION, impression.url, null, false));
        }
      }

      // add video clicks trackings
      if (parent.videoClicks != null) {
        for (final ClickTracking clickTracking : this.parent.videoClicks.clickTrackings) {
          models.add(new VastTrackingModel(VastTrackingModel.TYPE_VIDEO_CLICK, clickTracking.url, null, false));
        }
      }

      // add other events
      if (!parent.trackingEvents.isEmpty()) {
        for (final Tracking tracking : parent.trackingEvents) {
          // Tracking events that VastTrackingModel.from cannot convert come back as null and are
          // skipped.
          final VastTrackingModel model = VastTrackingModel.from(tracking);

          if (model != null) {
            models.add(model);
          }
        }
      }
    }

    return models;
  }

  @Nullable
  String getVideoClickThroughUrl() {
    // Null unless the parent, its video clicks and their click-through are all present.
    return parent != null && parent.videoClicks != null && parent.videoClicks.clickThrough != null
        ? parent.videoClicks.clickThrough.url
        : null;
  }

  @NonNull
  MediaFile.Builder newBuilder() {
    return new Builder(this);
  }

  @Nullable
  Companion pickCompanionAd(@Nullable final Companion.Picker picker) {
    return parent != null
        ? parent.pickCompanionAd(picker)
        : null;
  }

  @Nullable
  Icon pickIcon(@Nullable final Icon.Picker picker) {
    Icon pickedIcon = null;

    if (parent != null) {
      pickedIcon = parent.pickIcon(picker);
    }

    return pickedIcon;
  }

  static class Builder {

    @Nullable
    String id;

    @Nullable
    Delivery delivery;

    @Nullable
    String mimeType;

    @Nullable
    Integer bitrate;

    int width;
    int height;

    @Nullable
    Boolean scalable;

    @Nullable
    Boolean maintainAspectRatio;

    @Nullable
    String apiFramework;

    @Nullable
    String url;

    @Nullable
    InLineLinear parent;

    @Nullable
    Duration duration;

    /**
     * Copies every field, including parent and duration, so a rebuild keeps both unless they are
     * set again.
     */
    Builder(@NonNull MediaFile file) {
      this.id = file.id;
      this.delivery = file.delivery;
      this.mimeType = file.mimeType;
      this.bitrate = file.bitrate;
      this.width = file.width;
      this.height = file.height;
      this.scalable = file.scalable;
      this.maintainAspectRatio = file.maintainAspectRatio;
      this.apiFramework = file.apiFramework;
      this.url = file.url;
      this.parent = file.parent;
      this.duration = file.expectedDuration;
    }

    Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "MediaFile");

      this.id = parser.getAttributeValue(null, "id");
      this.delivery = Delivery.parse(parser.getAttributeValue(null, "delivery"));
      this.mimeType = parser.getAttributeValue(null, "type");
      this.bitrate = XmlParser.parseIntAttribute(parser, "bitrate");
      // Width and height default to 0 when the attribute is missing, matching the primitive
      // fields.
      final Integer width = XmlParser.parseIntAttribute(parser, "width");
      this.width = width == null ? 0 : width;
      final Integer height = XmlParser.parseIntAttribute(parser, "height");
      this.height = height == null ? 0 : height;
      this.scalable = XmlParser.parseBooleanAttribute(parser, "scalable");
      this.maintainAspectRatio = XmlParser.parseBooleanAttribute(parser, "maintainAspectRatio");
      this.apiFramework = parser.getAttributeValue(null, "apiFramework");
      // The attributes are read before parseText because reading the text moves the parser off the
      // start tag.
      this.url = XmlParser.parseText(parser);

      // Checks that text reading stopped on the closing MediaFile tag; if not, require throws
      // XmlPullParserException.
      parser.require(XmlPullParser.END_TAG, null, "MediaFile");
    }

    @Nullable
    MediaFile build(@NonNull MediaFileBuilderValidatorFactory validatorFactory) {
      // Returns whatever the chosen validator gives, which may be null when the builder is
      // rejected.
      return validatorFactory.validate(this);
    }

    @NonNull
    public Builder setDuration(@Nullable Duration duration) {
      this.duration = duration;
      return this;
    }

    @NonNull
    public Builder setParent(@Nullable InLineLinear parent) {
      this.parent = parent;
      return this;
    }
  }
}
