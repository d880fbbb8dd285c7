package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Creative element, basic class represents shared attributes between both {@link InLineCreative} and
 * {@link WrapperCreative} creative elements i.e. {@link Linear}, {@link CompanionAds} and {@link NonLinearAds}.
 */
abstract class CreativeElement {

    /*
     * The ID of the element.
     */
    @Nullable
    final String id;

    /*
     * If there are multiple creative elements of the same type sequence indicates the
     * sequence in which the individual creative elements should be displayed.
     */
    @Nullable
    final Integer sequence;

    /*
     * The ad ID attribute of the creative element.
     */
    @Nullable
    final String adID;


    /**
     * Any of the three attributes may be null; no validation happens here.
     */
    protected CreativeElement(@Nullable String id, @Nullable Integer sequence, @Nullable String adID) {
        this.id = id;
        this.sequence = sequence;
        this.adID = adID;
    }


    /**
     * Self-typed builder: T is the concrete builder so the setters return it and calls can chain,
     * and R is the element it produces.
     */
    abstract static class Init<T extends Init<T, R>, R extends CreativeElement> {


        @Nullable
        private String id;
        @Nullable
        private Integer sequence;
        @Nullable
        private String adID;


        @SuppressWarnings("WeakerAccess")
        Init() {
        }


        Init(@NonNull CreativeElement creativeElement) {
            this.id = creativeElement.id;
            this.sequence = creativeElement.sequence;
            this.adID = creativeElement.adID;
        }


        @Nullable
        R build() {
            // Subclasses decide in create whether the collected attributes, together with their
            // own state, make a valid element; null means it does not.
            return create(id, sequence, adID);
        }


        @Nullable
        protected abstract R create(@Nullable String id, @Nullable Integer sequence, @Nullable String adID);


        /**
         * Sets id for creative.
         *
         * @param id unique id for creative
         * @return this builder instance
         */
        @NonNull
        public T setId(@Nullable String id) {
            this.id = id;
            return self();
        }


        /**
         * Sets sequence for creative.
         *
         * @param sequence sequence number for creative
         * @return this builder instance
         */
        @NonNull
        public T setSequence(@Nullable Integer sequence) {
            this.sequence = sequence;
            return self();
        }


        /**
         * Sets adID for creative.
         *
         * @param adID ad id of the creative
         * @return this builder instance
         */
        @NonNull
        public T setAdID(@Nullable String adID) {
            this.adID = adID;
            return self();
        }


        /**
         * Each subclass returns this, which gives the setters their concrete return type without a
         * cast.
         */
        @NonNull
        abstract T self();

    }

}
