/*
 * Holds one tracking URL with its numeric event type, an optional offset and a fired flag, and can
 * be written to and read from a Parcel. from maps a parsed Tracking's event to a type code and
 * drops events that have no code. Playback code asks isTriggered whether the playhead has reached
 * the entry and isTracked whether it was already fired. tracked is a public flag that other code
 * sets. Codes run from 1 to 25 with no duplicates; companion impression is 19, between the event
 * codes.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A domain model for a Vast Tracking element
 */
public class VastTrackingModel implements Parcelable {

    //region Types

    /**
     * Tracking error
     */
    public static final int TYPE_ERROR = 1;
    /**
     * Tracking video impression
     */
    public static final int TYPE_VIDEO_IMPRESSION = 2;
    /**
     * Tracking video click
     */
    public static final int TYPE_VIDEO_CLICK = 3;

    /**
     * Tracking icon impression
     */
    public static final int TYPE_ICON_IMPRESSION = 4;
    /**
     * Tracking icon click
     */
    public static final int TYPE_ICON_CLICK = 5;
    /**
     * Tracking companion ad click
     */
    public static final int TYPE_COMPANION_CLICK = 6;
    /**
     * Tracking companion impression
     */
    public static final int TYPE_COMPANION_IMPRESSION = 19;

    /**
     * Tracking video creative view
     */
    public static final int TYPE_EVENT_CREATIVE_VIEW = 7;
    /**
     * Tracking video start
     */
    public static final int TYPE_EVENT_START = 8;
    /**
     * Tracking video first quartile
     */
    public static final int TYPE_EVENT_FIRST_QUARTILE = 9;
    /**
     * Tracking video halfway
     */
    public static final int TYPE_EVENT_MID_POINT = 10;
    /**
     * Tracking video third quartile
     */
    public static final int TYPE_EVENT_THIRD_QUARTILE = 11;
    /**
     * Tracking video complete
     */
    public static final int TYPE_EVENT_COMPLETE = 12;
    /**
     * Tracking video pause
     */
    public static final int TYPE_EVENT_PAUSE = 13;
    /**
     * Tracking video resume
     */
    public static final int TYPE_EVENT_RESUME = 14;
    /**
     * Tracking video close
     */
    public static final int TYPE_EVENT_CLOSE = 15;
    /**
     * Tracking video close linear
     */
    public static final int TYPE_EVENT_CLOSE_LINEAR = 16;

    /**
     * Tracking video progress
     */
    public static final int TYPE_EVENT_PROGRESS = 17;

    /**
     * Tracking video skip
     */
    public static final int TYPE_EVENT_SKIP = 18;

    /**
     * Tracking video creative accept invitation
     */
    public static final int TYPE_ACCEPT_INVITATION = 20;
    /**
     * Tracking video creative collapse
     */
    public static final int TYPE_COLLAPSE = 21;

    /**
     * These four have no description; getType maps the MUTE, UNMUTE, FULLSCREEN and
     * EXIT_FULLSCREEN events to them.
     */
    public static final int TYPE_MUTE = 22;
    public static final int TYPE_UNMUTE = 23;
    public static final int TYPE_FULLSCREEN = 24;
    public static final int TYPE_EXIT_FULLSCREEN = 25;

    //endregion

    private static final int NOT_FOUND = -1;

    /**
     * Always one of the TYPE_ constants. from only yields event-based codes; error, impression,
     * click, icon and companion codes come only through the package constructor.
     */
    public final int type;

    @NonNull
    public final String url;

    @Nullable
    public final SkipOffset offset;

    /**
     * When true, isTracked always reports false, so the entry may fire again.
     */
    private final boolean repeatable;

    /**
     * Mutable on purpose: set by whoever fires the URL, and carried through parcelling.
     */
    public boolean tracked;

    /**
     * {@code Creator} to be used when constructing a {@link VastTrackingModel} from a {@link Parcel}
     */
    @NonNull
    public static final Parcelable.Creator<VastTrackingModel> CREATOR = new ParcelableCreator();

    /* package */ VastTrackingModel(final int type,
                                    @NonNull final String url,
                                    @Nullable final SkipOffset offset,
                                    final boolean repeatable) {
        this.type = type;
        this.url = url;
        this.offset = offset;
        this.repeatable = repeatable;
    }

    /**
     * Read order must match writeToParcel: type, url, offset, repeatable, tracked. The offset is
     * loaded with SkipOffset's class loader.
     */
    private VastTrackingModel(@NonNull final Parcel in) {
        this.type = in.readInt();
        this.url = in.readString();
        this.offset = in.readParcelable(SkipOffset.class.getClassLoader());
        this.repeatable = in.readByte() != 0;
        this.tracked = in.readByte() != 0;
    }

    @Nullable
    public static VastTrackingModel from(@NonNull final Tracking from) {
        final int type = getType(from.event);
        if (type == NOT_FOUND) {
            return null;
        }
        // Entries built from a parsed Tracking are never repeatable.
        return new VastTrackingModel(type, from.url, from.offset, false);
    }

    private static int getType(@NonNull final TrackingEvent event) {
        switch (event) {
            case CREATIVE_VIEW:
                return TYPE_EVENT_CREATIVE_VIEW;
            case START:
                return TYPE_EVENT_START;
            case FIRST_QUARTILE:
                return TYPE_EVENT_FIRST_QUARTILE;
            case MID_POINT:
                return TYPE_EVENT_MID_POINT;
            case THIRD_QUARTILE:
                return TYPE_EVENT_THIRD_QUARTILE;
            case COMPLETE:
                return TYPE_EVENT_COMPLETE;
            case PAUSE:
                return TYPE_EVENT_PAUSE;
            case RESUME:
                return TYPE_EVENT_RESUME;
            case CLOSE:
                return TYPE_EVENT_CLOSE;
            case CLOSE_LINEAR:
                return TYPE_EVENT_CLOSE_LINEAR;
            case PROGRESS:
                return TYPE_EVENT_PROGRESS;
            case SKIP:
                return TYPE_EVENT_SKIP;
            case ACCEPT_INVITATION:
                return TYPE_ACCEPT_INVITATION;
            case COLLAPSE:
                return TYPE_COLLAPSE;
            case FULLSCREEN:
                return TYPE_FULLSCREEN;
            case EXIT_FULLSCREEN:
                return TYPE_EXIT_FULLSCREEN;
            case MUTE:
                return TYPE_MUTE;
            case UNMUTE:
                return TYPE_UNMUTE;
            // Any other event maps to NOT_FOUND, which makes from return null, so that event is
            // dropped.
            default:
                return NOT_FOUND;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Checks if a tracking event has already been fired or not
     *
     * @return {@code true} if has fired, {@code false} otherwise
     */
    public boolean isTracked() {
        // For example, not repeatable and tracked gives true, while repeatable and tracked gives
        // false, so repeatable entries never look fired.
        return !repeatable && tracked;
    }

    public boolean isTriggered(final long duration, final long playheadPosition) {
        // With no offset the entry triggers at any position; otherwise the offset decides from the
        // duration and playhead.
        return offset == null
                || offset.isTriggered(duration, playheadPosition);
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeParcelable(this.offset, flags);
        // Booleans are stored as one byte each, 1 or 0, and read back as non-zero meaning true.
        dest.writeByte(this.repeatable ? (byte) 1 : 0);
        dest.writeByte((byte) (this.tracked ? 1 : 0));
    }

    private static class ParcelableCreator implements Parcelable.Creator<VastTrackingModel> {

        @NonNull
        @Override
        public VastTrackingModel createFromParcel(@NonNull final Parcel in) {
            return new VastTrackingModel(in);
        }

        @NonNull
        @Override
        public VastTrackingModel[] newArray(int size) {
            return new VastTrackingModel[size];
        }

    }

}
