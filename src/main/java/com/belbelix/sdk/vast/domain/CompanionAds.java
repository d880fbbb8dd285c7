/*
 * Parses a CompanionAds element into an immutable creative that holds its Companion children, and
 * lets an existing instance be turned back into an editable builder. The parser-based Builder
 * collects one Companion.Builder per Companion child. build, inherited from CreativeElement.Init,
 * passes the stored id, sequence and adID to create, which builds each child and keeps only those
 * that succeed. The result is null whenever no companion survives, so callers must handle a
 * missing element. As both an inline and a wrapper creative it reports its companions and never
 * any media files.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * CompanionAds element
 */
class CompanionAds extends CreativeElement implements InLineCreative, WrapperCreative {

    /**
     * Identifies the parent element of this element, which should be {@link InLine}
     */
    @Nullable
    final InLine parent;

    /**
     * List of {@link Companion}'s creative elements.
     */
    @NonNull
    final List<Companion> companions;


    private CompanionAds(
            @Nullable String id,
            @Nullable String adID,
            @Nullable Integer sequence,
            @NonNull List<Companion> companions,
            @Nullable InLine parent) {
        super(id, sequence, adID);
        this.parent = parent;
        // Wraps the list read-only; create always passes a freshly built list, so no builder keeps
        // a reference to it.
        this.companions = Collections.unmodifiableList(companions);
    }


    /**
     * List of {@link Companion}'s creative elements.
     *
     * @return a List of companion creative elements, never null
     */
    @Override
    @NonNull
    public List<Companion> getCompanionAds() {
        return companions;
    }

    /**
     * @return empty list
     */
    @NonNull
    @Override
    public List<MediaFile> getMediaFiles() {
        // Companion creatives carry no media files, so this list is always empty.
        return Collections.emptyList();
    }


    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }


    static class Builder extends CreativeElement.Init<Builder, CompanionAds> {


        @Nullable
        private InLine parent;
        @Nullable
        private List<Companion.Builder> companions;


        /**
         * Turns each built companion back into its own builder, so edits don't touch this
         * instance; parent is not copied, so it stays null until setParent is called.
         */
        private Builder(@NonNull CompanionAds companionAds) {
            super(companionAds);
            companions = new ArrayList<>(companionAds.companions.size());
            for (Companion companion : companionAds.companions) {
                companions.add(companion.newBuilder());
            }
        }


        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "CompanionAds");

            // The loop stops at the first END_TAG event, so each child handler must leave the
            // parser on that child's own end tag for the loop to end at the closing CompanionAds
            // tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if ("Companion".equalsIgnoreCase(name)) {
                    if (companions == null) {
                        companions = new ArrayList<>();
                    }
                    companions.add(new Companion.Builder(parser));
                } else {
                    XmlParser.skip(parser);
                }
            }
        }


        @Nullable
        @Override
        protected CompanionAds create(@Nullable String id, @Nullable Integer sequence, @Nullable String adID) {

            // A CompanionAds element with no Companion child leaves companions null, and the whole
            // creative builds to null.
            if (companions == null || companions.isEmpty()) {
                return null;
            }

            List<Companion> newCompanions = new ArrayList<>(companions.size());
            for (Companion.Builder companionBuilder : companions) {
                Companion companion = companionBuilder.build();
                if (companion != null) {
                    newCompanions.add(companion);
                }
            }

            // Companions whose builders return null are dropped, and if all of them fail the
            // creative is null too; for example, two Companion children that both fail give no
            // CompanionAds.
            if (newCompanions.isEmpty()) {
                return null;
            }

            return new CompanionAds(id, adID, sequence, newCompanions, parent);
        }


        @NonNull
        @Override
        Builder self() {
            return this;
        }


        /**
         * Parent element.
         *
         * @param inline parent element of companion ads element
         * @return this builder instance
         */
        @NonNull
        Builder setParent(@Nullable InLine inline) {
            this.parent = inline;
            return this;
        }

    }

}
