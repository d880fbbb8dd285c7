/*
 * Builds validated lists of MediaFile objects, either from a MediaFiles XML element or from an
 * existing list. The XML constructor collects one MediaFile.Builder per MediaFile child and skips
 * any other child. setDuration must then be called, because build returns null without a duration,
 * and the same duration is applied to every file. setParent takes an already built list and
 * rebuilds each file with an InLineLinear parent. Both paths run each builder through a
 * MediaFileBuilderValidatorFactory and drop the files whose build returns null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

/**
 * A representation of the <p>MediaFiles</p> VAST spec element
 * <br/>An element that wraps <p>MediaFile</p> elements
 */
public abstract class MediaFiles {

    /**
     * Helper interface to decide what is the best {@link MediaFile}
     * out of a list of {@link MediaFile}s for a device
     */
    public interface Picker {

        @Nullable
        MediaFile pickMediaFile(@NonNull List<MediaFile> mediaFiles);
    }

    @NonNull
    static List<MediaFile> setParent(@NonNull List<MediaFile> inputMediaFiles, @NonNull InLineLinear parent) {
        // Always returns this list, so an empty input, or one where every file fails validation,
        // yields an empty list, unlike Builder.build which yields null.
        List<MediaFile> outputMediaFiles = new ArrayList<>(inputMediaFiles.size());

        if (inputMediaFiles.size() > 0) {
            // One factory is shared by every file in the loop and is created only when there is
            // input.
            MediaFileBuilderValidatorFactory validatorFactory = new MediaFileBuilderValidatorFactory();
            for (MediaFile mediaFile : inputMediaFiles) {
                final MediaFile validMediaFile = mediaFile.newBuilder()
                        .setParent(parent)
                        .build(validatorFactory);

                // Filter any invalid media files
                if (validMediaFile != null) {
                    outputMediaFiles.add(validMediaFile);
                }
            }
        }

        return outputMediaFiles;
    }

    /**
     * Keeps MediaFile builders rather than built files, so the duration can be applied to all of
     * them at build time.
     */
    static class Builder {
        @Nullable
        private List<MediaFile.Builder> mediaFiles;
        @Nullable
        private Duration duration;

        /**
         * Duration starts null here as well, so setDuration is still required before build returns
         * a list.
         */
        Builder(@NonNull List<MediaFile> mediaFiles) {
            // Copy all the mediaFiles
            this.mediaFiles = new ArrayList<>(mediaFiles.size());
            for (MediaFile mediaFile : mediaFiles) {
                this.mediaFiles.add(mediaFile.newBuilder());
            }
        }

        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(START_TAG, null, "MediaFiles");
            // Stops at the next END_TAG, which is meant to be the closing MediaFiles tag; this
            // requires each child handler to leave the parser on that child's own end tag.
            while (parser.next() != END_TAG) {
                if (parser.getEventType() != START_TAG) {
                    continue;
                }
                if (("MediaFile").equalsIgnoreCase(parser.getName())) {
                    // Allocated lazily; when no MediaFile child appears the list stays null, and
                    // build then returns null.
                    if (mediaFiles == null) {
                        mediaFiles = new ArrayList<>();
                    }
                    final MediaFile.Builder mediaFileBuilder = new MediaFile.Builder(parser);
                    mediaFiles.add(mediaFileBuilder);
                } else {
                    XmlParser.skip(parser);
                }
            }
        }

        @Nullable
        List<MediaFile> build() {
            List<MediaFile> outputMediaFiles = null;

            // A missing list, an empty list or a missing duration each make build return null.
            if (mediaFiles != null && !mediaFiles.isEmpty() && duration != null) {
                outputMediaFiles = new ArrayList<>(mediaFiles.size());
                MediaFileBuilderValidatorFactory validatorFactory = new MediaFileBuilderValidatorFactory();

                for (MediaFile.Builder mediaFileBuilder : mediaFiles) {
                    final MediaFile validMediaFile = mediaFileBuilder.setDuration(duration)
                            .build(validatorFactory);

                    // Filter any invalid media files
                    if (validMediaFile != null) {
                        outputMediaFiles.add(validMediaFile);
                    }
                }

                // When every file fails validation, null is returned instead of an empty list, so
                // callers see the same result as for no media files at all.
                if (outputMediaFiles.isEmpty()) {
                    outputMediaFiles = null;
                }
            }

            return outputMediaFiles;
        }

        @NonNull
        Builder setDuration(@Nullable Duration duration) {
            this.duration = duration;
            return this;
        }
    }
}
