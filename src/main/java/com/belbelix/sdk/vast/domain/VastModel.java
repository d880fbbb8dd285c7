/*
 * Turns a parsed Vast into a parcelable result for playback: an optional media model, optional
 * companion and icon models, and a read-only list of tracking entries. Processor.prepare builds it
 * from a Vast and optional pickers. It chooses a media file first, then takes the icon and
 * companion from that file, or the companion from the whole Vast when no file is chosen, and
 * gathers every related tracking URL into one list. Builder copies an existing model through
 * newBuilder so a caller can replace only the media part through a Setter callback. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.utils.ParcelUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Model for the information extracted from a VAST XML.
 */
@Keep
public class VastModel implements Parcelable {

    /**
     * {@code Creator} to be used when constructing a {@link VastModel} from a {@link Parcel}
     */
    @NonNull
    public static final Parcelable.Creator<VastModel> CREATOR = new ParcelableCreator();

    /**
     * A nullable media form domain
     */
    @Nullable
    public final VastMediaModel mediaModel;
    /**
     * A list with tracking items
     */
    @NonNull
    public final List<VastTrackingModel> trackings;
    /**
     * A nullable companion ads form domain
     */
    @Nullable
    public final VastCompanionAdModel companionAdModel;
    /**
     * A nullable ad icon form domain
     */
    @Nullable
    public final VastIconModel iconModel;

    @VisibleForTesting
    /* package */ VastModel(@Nullable final VastMediaModel videoModel,
                            @NonNull final List<VastTrackingModel> trackingModels,
                            @Nullable final VastCompanionAdModel companionAdModel,
                            @Nullable final VastIconModel iconModel) {
        this.mediaModel = videoModel;
        // unmodifiableList returns a read-only view of the caller's list rather than a copy, so
        // the caller should not change that list afterwards.
        this.trackings = Collections.unmodifiableList(trackingModels);
        this.companionAdModel = companionAdModel;
        this.iconModel = iconModel;
    }

    private VastModel(@NonNull final Parcel in) {
        // Fields are read back in the exact order writeToParcel writes them: media, tracking list,
        // companion, icon. Reordering one side without the other misreads every field after the
        // change.
        mediaModel = ParcelUtils.<VastMediaModel>readParcelable(in, VastMediaModel.CREATOR);
        trackings = Collections.unmodifiableList(
                in.createTypedArrayList(VastTrackingModel.CREATOR)
        );
        companionAdModel = ParcelUtils.<VastCompanionAdModel>readParcelable(
                in,
                VastCompanionAdModel.CREATOR
        );
        iconModel = ParcelUtils.<VastIconModel>readParcelable(in, VastIconModel.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Let's us know if the response also contains a companion ad or not.
     *
     * @return {@code true} if the response contains a companion ad.
     * {@code false} otherwise
     */
    public boolean hasCompanionAd() {
        return companionAdModel != null;
    }

    /**
     * Let's us know if the response contains a video or not.
     *
     * @return {@code true} if the response contains a video.
     * {@code false} otherwise
     */
    public boolean hasVideo() {
        return mediaModel != null;
    }

    @NonNull
    public Builder newBuilder() {
        // The builder keeps this model's tracking list, icon and companion instances as they are;
        // only the media model is turned back into its own builder.
        return new Builder(this);
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        ParcelUtils.writeParcelable(dest, flags, mediaModel);
        dest.writeTypedList(trackings);
        ParcelUtils.writeParcelable(dest, flags, companionAdModel);
        ParcelUtils.writeParcelable(dest, flags, iconModel);
    }

    private static class ParcelableCreator implements Parcelable.Creator<VastModel> {

        @NonNull
        @Override
        public VastModel createFromParcel(@NonNull final Parcel in) {
            return new VastModel(in);
        }

        @NonNull
        @Override
        public VastModel[] newArray(int size) {
            return new VastModel[size];
        }
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Keep
    final public static class Processor {

        /**
         * A utility method to process a {@link Vast} and convert it into a {@link VastModel}
         *
         * @param vast      the original vast
         * @param videoPref a nullable {@link MediaFiles.Picker} for video preferences
         * @param iconPref  a nullable {@link Icon.Picker} preferences
         * @param compPref  a nullable {@link Companion.Picker} preferences
         * @return the new vast domain. If it doesn't contain a video or a companion it will
         * return null
         */
        @Nullable
        public static VastModel prepare(@NonNull final Vast vast,
                                        @Nullable final MediaFiles.Picker videoPref,
                                        @Nullable final Icon.Picker iconPref,
                                        @Nullable final Companion.Picker compPref) {
            // The picker may be null and the result may be null; every later step checks mediaFile
            // for null before using it.
            final MediaFile mediaFile = vast.pickMediaFile(videoPref);
            final List<VastTrackingModel> models = new LinkedList<>();

            final VastMediaModel vastMediaModel;
            if (mediaFile == null) {
                vastMediaModel = null;
            } else {
                final CacheStatus status;
                // A streaming file starts in the STREAMING state, and any other delivery starts as
                // IS_LOADING.
                if (mediaFile.delivery == Delivery.STREAMING) {
                    status = new CacheStatus(CacheStatus.Status.STREAMING);
                } else {
                    status = new CacheStatus(CacheStatus.Status.IS_LOADING);
                }
                vastMediaModel = new VastMediaModel(mediaFile, status);
                // The media file's own tracking entries go in first. The list order is therefore
                // media entries, icon impressions, icon clicks, companion impressions, companion
                // clicks.
                models.addAll(mediaFile.getVastTrackingModels());
            }

            final Icon icon;
            // Icons are only taken from the chosen media file, so without one there is never an
            // icon model.
            if (mediaFile == null) {
                icon = null;
            } else {
                icon = mediaFile.pickIcon(iconPref);
            }
            final VastIconModel vastIconModel;
            if (icon == null) {
                vastIconModel = null;
            } else {
                vastIconModel = new VastIconModel(icon);
            }

            final Companion companion;
            // With no media file the companion is picked from the whole Vast; otherwise it is
            // picked from the chosen media file only.
            if (mediaFile == null) {
                companion = vast.pickCompanion(compPref);
            } else {
                companion = mediaFile.pickCompanionAd(compPref);

            }
            final VastCompanionAdModel vastCompanionAdModel;
            if (companion == null) {
                vastCompanionAdModel = null;
            } else {
                vastCompanionAdModel = new VastCompanionAdModel(companion);
            }

            if (vastIconModel != null) {
                for (final String url : vastIconModel.viewTrackingUrls) {
                    // Icon and companion entries get no offset and are not repeatable. isTriggered
                    // is therefore true at any playhead for them, and they count as tracked once
                    // fired.
                    models.add(new VastTrackingModel(VastTrackingModel.TYPE_ICON_IMPRESSION, url, null, false));
                }
                for (final String url : vastIconModel.clickTrackingUrls) {
                    models.add(new VastTrackingModel(VastTrackingModel.TYPE_ICON_CLICK, url, null, false));
                }
            }

            if (vastCompanionAdModel != null) {
                for (String url : vastCompanionAdModel.viewTrackingUrls) {
                    models.add(new VastTrackingModel(VastTrackingModel.TYPE_COMPANION_IMPRESSION, url, null, false));
                }
                for (String url : vastCompanionAdModel.clickTrackingsUrls) {
                    models.add(new VastTrackingModel(VastTrackingModel.TYPE_COMPANION_CLICK, url, null, false));
                }
            }

            final String url = mediaFile == null ? null : mediaFile.url;
            // The result is null when there is nothing to show. A chosen file whose url is empty
            // and no companion gives null, even though media and icon models were already built.
            // The same empty url with a companion present still returns a model.
            if (TextUtils.isEmpty(url) && vastCompanionAdModel == null) {
                return null;
            }

            // The LinkedList is handed over directly; the constructor wraps it read-only.
            return new VastModel(vastMediaModel, models, vastCompanionAdModel, vastIconModel);
        }

        /**
         * The private constructor leaves prepare as the only way to use Processor.
         */
        private Processor() {
        }

    }

    /**
     * Mutable copy of a VastModel whose media part can be edited before build produces a new
     * model.
     */
    @SuppressWarnings("checkstyle:RedundantModifier")
    public static class Builder {

        @Nullable
        private VastMediaModel.Builder mediaModel;
        @Nullable
        private VastCompanionAdModel companionAdModel;
        @Nullable
        private VastIconModel iconModel;
        @Nullable
        private List<VastTrackingModel> trackings;

        public Builder() {
        }

        /* package */ Builder(@NonNull final VastModel fromModel) {
            if (fromModel.mediaModel != null) {
                mediaModel = fromModel.mediaModel.newBuilder();
            }
            // Shares the source's already read-only list, so build reuses the same tracking
            // entries.
            trackings = fromModel.trackings;
            iconModel = fromModel.iconModel;
            companionAdModel = fromModel.companionAdModel;
        }

        @NonNull
        public Builder setVastMediaModel(@NonNull final Setter<VastMediaModel.Builder> setter) {
            // On a builder with no media, the first call starts from an empty media builder, so
            // the setter never receives null.
            if (mediaModel == null) {
                mediaModel = new VastMediaModel.Builder();
            }
            // Whatever builder the setter returns replaces the held one, so returning a different
            // instance is allowed.
            mediaModel = setter.set(mediaModel);
            return this;
        }

        @Nullable
        public VastModel build() {
            // Nothing in this class sets trackings. A builder made with the no-argument
            // constructor therefore always builds null; only builders copied from a model produce
            // one.
            if (trackings == null) {
                return null;
            }
            return new VastModel(
                    mediaModel == null ? null : mediaModel.build(),
                    trackings,
                    companionAdModel,
                    iconModel
            );
        }

    }

    /**
     * Receives the current value and returns the one to keep, so an edit can either change the
     * value in place or replace it.
     */
    public interface Setter<T> {

        T set(@NonNull T current);

    }

}
