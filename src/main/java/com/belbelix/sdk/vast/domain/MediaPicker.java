package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Default implementation of {@link MediaFiles.Picker}
 * which picks a media file which:
 * <li>is supported according to {@link MediaFileMatcherFactory}</li>
 * <li>and has square pixels area size which is nearest to the device square pixels area</li>
 */
@Keep
public class MediaPicker implements MediaFiles.Picker {

    @NonNull
    private final MediaFileMatcherFactory matcherFactory;
    private final int deviceArea;

    public MediaPicker(@NonNull Context context, @NonNull MediaFileMatcherFactory matcherFactory) {
        this.matcherFactory = matcherFactory;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Pixel count of the display, e.g. 1080 x 1920 = 2073600; the comparator measures file
        // areas against this value.
        this.deviceArea = displayMetrics.widthPixels * displayMetrics.heightPixels;
    }

    /**
     * Sorts the caller's list in place, so its order changes, then returns the nearest-sized file
     * that the matcher supports, or null.
     */
    @Override
    @Nullable
    public MediaFile pickMediaFile(@NonNull List<MediaFile> mediaFiles) {
        Collections.sort(mediaFiles, new AreaComparator());

        for (MediaFile mediaFile : mediaFiles) {
            if (matcherFactory.isSupported(mediaFile)) {
                return mediaFile;
            }
        }

        return null;
    }

    // Orders by ascending distance of the area from the device area
    private class AreaComparator implements Comparator<MediaFile> {
        @Override
        public int compare(@NonNull MediaFile o1, @NonNull MediaFile o2) {
            int area1 = o1.width * o1.height;
            int area2 = o2.width * o2.height;

            // A file larger and a file smaller than the screen by the same count tie;
            // Collections.sort is stable, so tied files keep their input order.
            int diff1 = Math.abs(area1 - deviceArea);
            int diff2 = Math.abs(area2 - deviceArea);

            if (diff1 < diff2) {
                return -1;
            } else if (diff1 > diff2) {
                return 1;
            }

            return 0;
        }
    }
}
