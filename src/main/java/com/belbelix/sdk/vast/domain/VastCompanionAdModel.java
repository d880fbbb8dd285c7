package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Domain model that represents the companion data
 */
public class VastCompanionAdModel implements Parcelable {

    /**
     * Useful for obtaining an instance of the class from a parcel
     */
    @NonNull
    public static final Creator<VastCompanionAdModel> CREATOR = new ParcelableCreator();

    /**
     * Useful for returning the width of the companion data
     */
    public final int width;

    /**
     * Useful for returning the height of the companion data
     */
    public final int height;

    /**
     * Useful for returning the formatted resource
     */
    @NonNull
    public final String resource;

    /**
     * Useful for returning the click through URL
     */
    @Nullable
    public final String clickThroughUrl;

    /**
     * Useful for returning a list of the click tracking URLs
     */
    @NonNull
    final List<String> clickTrackingsUrls;

    /**
     * Useful for returning a list of the view tracking URLs
     */
    @NonNull
    List<String> viewTrackingUrls;

    /**
     * Reads fields in exactly the order writeToParcel writes them: width, height, resource,
     * click-through, click trackings, view trackings. Changing one side means changing the other.
     */
    private VastCompanionAdModel(@NonNull final Parcel parcel) {
        width = parcel.readInt();
        height = parcel.readInt();
        resource = parcel.readString();
        clickThroughUrl = ParcelUtils.readString(parcel);
        clickTrackingsUrls = Collections.unmodifiableList(parcel.createStringArrayList());
        viewTrackingUrls = Collections.unmodifiableList(parcel.createStringArrayList());
    }

    /**
     * Builds the {@link VastCompanionAdModel vast companion ad model} from the provided {@link Companion companion}
     *
     * @param companion the companion that corresponds to the companion ad
     */
    VastCompanionAdModel(@NonNull final Companion companion) {

        width = companion.width;
        height = companion.height;
        viewTrackingUrls = new ArrayList<String>();
        resource = companion.getFormattedResource();
        // Every tracking event url is collected as a view tracking url, whatever its event type.
        for (Tracking trackingEvent : companion.trackingEvents) {
            viewTrackingUrls.add(trackingEvent.url);
        }
        clickThroughUrl = companion.clickThrough;

        final List<String> urls = new ArrayList<String>(companion.clickTrackings.size());
        for (ClickTracking clickTracking : companion.clickTrackings) {
            urls.add(clickTracking.url);
        }
        clickTrackingsUrls = Collections.unmodifiableList(urls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must mirror the parcel constructor.
     */
    @Override
    public void writeToParcel(@NonNull final Parcel out, final int flags) {
        out.writeInt(width);
        out.writeInt(height);
        out.writeString(resource);
        // The click-through url may be null, so it goes through ParcelUtils on both the write and
        // the read side.
        ParcelUtils.writeString(out, clickThroughUrl);
        out.writeStringList(clickTrackingsUrls);
        out.writeStringList(viewTrackingUrls);
    }

    private static class ParcelableCreator implements Creator<VastCompanionAdModel> {

        @Override
        public VastCompanionAdModel createFromParcel(@NonNull final Parcel source) {
            return new VastCompanionAdModel(source);
        }

        @Override
        public VastCompanionAdModel[] newArray(final int size) {
            return new VastCompanionAdModel[size];
        }
    }

}
