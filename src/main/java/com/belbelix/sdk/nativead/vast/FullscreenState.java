package com.belbelix.sdk.nativead.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;

/**
 * Hands the ad between the inline view and {@link FullscreenActivity}: {@link In} carries the
 * model into fullscreen, {@link Out} carries the playback state back.
 */
public final class FullscreenState {

    /**
     * Process-wide, so in and out keep their last values until they are replaced or set to null.
     */
    @NonNull
    private static final FullscreenState INSTANCE = new FullscreenState();

    @Nullable
    private In in;
    @Nullable
    private Out out;

    private FullscreenState() {
    }

    @NonNull
    public static FullscreenState getInstance() {
        return INSTANCE;
    }

    @Nullable
    public In getIn() {
        return in;
    }

    public void setIn(@Nullable In in) {
        this.in = in;
    }

    @Nullable
    public Out getOut() {
        return out;
    }

    public void setOut(@Nullable Out out) {
        this.out = out;
    }

    public static final class In {

        /**
         * The inline view's own model, so events it already tracked are not tracked again.
         */
        @NonNull
        public final VastModel vastModel;

        /**
         * Instances are made only through the Builder.
         */
        private In(@NonNull VastModel vastModel) {
            this.vastModel = vastModel;
        }

        public static final class Builder {

            @NonNull
            public In build(@NonNull VastModel vastModel) {
                return new In(vastModel);
            }
        }
    }

    public static final class Out {

        public final long position;
        public final float volume;

        private Out(long position, float volume) {
            this.position = position;
            this.volume = volume;
        }

        public static final class Builder {

            @NonNull
            public Out build(@NonNull VastPlayer vastPlayer) {
                // Position and volume are read once, at build time, as a snapshot.
                return new Out(vastPlayer.getCurrentPosition(), vastPlayer.getVolume());
            }
        }
    }
}
