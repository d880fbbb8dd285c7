/*
 * Shared base for the two ad kinds that Ad.Builder produces, holding the id, sequence, ad system,
 * error and impressions common to both. Subclass builders extend Init and pass each child start
 * tag to consumed() first, so the common tags are captured here. They then call build(), which
 * hands construction to their create(). Init is self-typed so setters such as setId return the
 * concrete builder, which keeps chained calls like those in Ad.Builder on the subclass type.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class AdElement implements Ad
{

    @Nullable
    final String id;
    @Nullable
    final Integer sequence;
    @NonNull
    final AdSystem adSystem;
    @Nullable
    final Error error;
    @NonNull
    final List<Impression> impressions;

    protected AdElement(@Nullable String id,
                        @Nullable Integer sequence,
                        @NonNull AdSystem adSystem,
                        @Nullable Error error,
                        @NonNull List<Impression> impressions)
    {
        this.id = id;
        this.sequence = sequence;
        this.adSystem = adSystem;
        this.error = error;
        // The list is wrapped, not copied, so callers cannot change impressions through this
        // object, but later changes to the passed list would still show through the view.
        this.impressions = Collections.unmodifiableList(impressions);
    }


    @Override
    public boolean isAdPods()
    {
        // Only a sequence of 2 or more counts as a pod entry: null or 1 gives false, and 3 gives
        // true.
        return sequence != null && sequence >= 2;
    }

    abstract static class Init<T extends Init<T, R>, R extends AdElement>
    {
        @Nullable
        private String id;
        @Nullable
        private Integer sequence;
        @Nullable
        private AdSystem.Builder adSystem;
        @Nullable
        private Error.Builder error;
        @Nullable
        private Impressions.Builder impressions;


        Init() {}

        Init(@NonNull AdElement adElement)
        {
            id = adElement.id;
            sequence = adElement.sequence;
            // Nested parts are turned back into builders so a copied ad can be changed and
            // rebuilt; a missing error stays null.
            adSystem = adElement.adSystem.newBuilder();
            error = adElement.error == null ? null : adElement.error.newBuilder();
            impressions = new Impressions.Builder(adElement.impressions);
        }


        @NonNull
        public T setId(@Nullable String id)
        {
            this.id = id;
            return self();
        }

        @NonNull
        public T setSequence(@Nullable Integer sequence)
        {
            this.sequence = sequence;
            return self();
        }


        /**
         * Impressions accumulate, with each Impression tag appending to the list, while a repeated
         * AdSystem or Error tag replaces the earlier one in consumed().
         */
        protected void addImpression(@NonNull Impression.Builder impressionBuilder)
        {
            if (impressions == null) {
                impressions = new Impressions.Builder(Collections.<Impression>emptyList());
            }
            impressions.addImpression(impressionBuilder);
        }


        @Nullable
        R build()
        {
            R result = null;
            // With no AdSystem, or an ad system that builds to null, the whole element builds to
            // null; missing impressions become an empty list and a missing error stays null.
            final AdSystem adSystem = this.adSystem == null ? null : this.adSystem.build();
            if (adSystem != null) {
                final List<Impression> impressions = this.impressions == null
                        ? Collections.<Impression>emptyList()
                        : this.impressions.build();
                result = create(id, sequence, adSystem, error == null ? null : error.build(), impressions);
            }
            return result;
        }


        @Nullable
        protected abstract R create(@Nullable String id,
                                    @Nullable Integer sequence,
                                    @NonNull AdSystem adSystem,
                                    @Nullable Error error,
                                    @NonNull List<Impression> impressions);

        @NonNull
        abstract T self();

        /**
         * Returns true only for AdSystem, Error and Impression, matched case-insensitively; false
         * tells the calling subclass to handle or skip the tag itself.
         */
        protected boolean consumed(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException
        {
            boolean consumed = false;
            String name = parser.getName();
            if ("AdSystem".equalsIgnoreCase(name)) {
                consumed = true;
                adSystem = new AdSystem.Builder(parser);
            } else if ("Error".equalsIgnoreCase(name)) {
                consumed = true;
                error = new Error.Builder(parser);
            } else if ("Impression".equalsIgnoreCase(name)) {
                consumed = true;
                addImpression(new Impression.Builder(parser));
            }
            return consumed;
        }
    }
}
