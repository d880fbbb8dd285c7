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
 * Domain model representing the icon object
 */
public class VastIconModel implements Parcelable {

    /**
     * Useful for obtaining an instance of the class from a parcel
     */
    @NonNull
    public static final Parcelable.Creator<VastIconModel> CREATOR = new VastIconModel.ParcelableCreator();

    /**
     * Useful for returning the width of the icon
     */
    public final int width;

    /**
     * Useful for returning the height of the icon
     */
    public final int height;

    /**
     * Useful for returning the offset of the icon
     */
    public final int offset;

    /**
     * Useful for returning the formatted resource of the icon
     */
    @NonNull
    public final String resource;

    /**
     * Useful for returning a list of the view tracking urls
     */
    @NonNull
    public final List<String> viewTrackingUrls;

    /**
     * Useful for returning the click through url
     */
    @Nullable
    public final String clickThroughUrl;

    /**
     * Useful for returning a list of the click tracking urls
     */
    @NonNull
    public final List<String> clickTrackingUrls;

    /**
     * Reads in the order writeToParcel writes: width, height, offset, resource, view trackings,
     * click-through, click trackings. Both sides must change together.
     */
    private VastIconModel(@NonNull Parcel parcel) {
        width = parcel.readInt();
        height = parcel.readInt();
        offset = parcel.readInt();
        resource = parcel.readString();
        viewTrackingUrls = Collections.unmodifiableList(parcel.createStringArrayList());
        clickThroughUrl = ParcelUtils.readString(parcel);
        clickTrackingUrls = Collections.unmodifiableList(parcel.createStringArrayList());
    }

    /**
     * Builds the {@link VastIconModel vast icon model} from the provided {@link Icon icon}
     *
     * @param icon the icon object
     */
    VastIconModel(@NonNull Icon icon) {
        width = icon.width;
        height = icon.height;
        // A missing offset becomes 0.
        offset = icon.offsetMillis != null ? icon.offsetMillis.intValue() : 0;
        resource = icon.getFormattedResource();
        // Wrapped, not copied: the unmodifiable view is backed by the icon's own list.
        viewTrackingUrls = Collections.unmodifiableList(icon.iconViewTrackings);
        // Without IconClicks there is no click-through, and the click tracking list is empty,
        // never null.
        if (icon.iconClicks != null) {
            clickThroughUrl = icon.iconClicks.clickThrough;
            List<String> urls = new ArrayList<String>(icon.iconClicks.clickTrackings.size());
            for (ClickTracking clickTracking : icon.iconClicks.clickTrackings) {
                urls.add(clickTracking.url);
            }
            clickTrackingUrls = Collections.unmodifiableList(urls);
        } else {
            clickThroughUrl = null;
            clickTrackingUrls = Collections.emptyList();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must mirror the parcel constructor.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(offset);
        dest.writeString(resource);
        dest.writeStringList(viewTrackingUrls);
        ParcelUtils.writeString(dest, clickThroughUrl);
        dest.writeStringList(clickTrackingUrls);
    }

    private static class ParcelableCreator implements Parcelable.Creator<VastIconModel> {

        @Override
        public VastIconModel createFromParcel(@NonNull Parcel source) {
            return new VastIconModel(source);
        }

        @Override
        public VastIconModel[] newArray(int size) {
            return new VastIconModel[size];
        }
    }
}
