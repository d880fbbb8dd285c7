/*
 * Implements double dispatch over the player states. A caller passes its listener to accept, and
 * each state calls the proceed overload for its own type, so the listener needs no instanceof
 * checks. Idle and End have empty accept bodies, so a listener is never told about them. Playing
 * carries whether it resumes after a pause, and Error carries a code.
 */
package com.belbelix.sdk.vast.player;

import android.support.annotation.NonNull;

/**
 * The states of {@link VastPlayer}; each one hands itself to the matching
 * {@link VastPlayer.StateChangeListener#proceed} method.
 */
public abstract class VastPlayerState {

    /**
     * Package-private, so only code in this package can dispatch a state to a listener.
     */
    abstract void accept(@NonNull VastPlayer.StateChangeListener listener);

    public static class Idle extends VastPlayerState {

        @Override
        void accept(@NonNull VastPlayer.StateChangeListener listener) {
        }
    }

    public static class End extends VastPlayerState {

        @Override
        void accept(@NonNull VastPlayer.StateChangeListener listener) {
        }
    }

    public static class Loading extends VastPlayerState {

        @Override
        void accept(@NonNull VastPlayer.StateChangeListener listener) {
            // Passing this with the static type Loading selects the matching proceed overload at
            // compile time; the other states do the same with their own types.
            listener.proceed(this);
        }
    }

    public static class Prepared extends VastPlayerState {

        @Override
        void accept(@NonNull VastPlayer.StateChangeListener listener) {
            listener.proceed(this);
        }
    }

    public static class Paused extends VastPlayerState {

        @Override
        void accept(@NonNull VastPlayer.StateChangeListener listener) {
            listener.proceed(this);
        }
    }

    public static class Completed extends VastPlayerState {

        @Override
        void accept(@NonNull VastPlayer.StateChangeListener listener) {
            listener.proceed(this);
        }
    }

    public static class Playing extends VastPlayerState {

        /**
         * True when playback continues after a pause.
         */
        public final boolean resuming;

        public Playing(boolean resuming) {
            this.resuming = resuming;
        }

        @Override
        void accept(@NonNull VastPlayer.StateChangeListener listener) {
            listener.proceed(this);
        }
    }

    public static class Error extends VastPlayerState {

        /**
         * The VAST error code of the failure.
         */
        public final int code;

        public Error(int code) {
            this.code = code;
        }

        @Override
        void accept(@NonNull VastPlayer.StateChangeListener listener) {
            listener.proceed(this);
        }
    }
}
