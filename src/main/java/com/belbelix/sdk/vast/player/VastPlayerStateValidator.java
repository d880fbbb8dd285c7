/*
 * Decides, for each VastPlayer operation, whether the current playback state allows it, by testing
 * which state class the state object belongs to. VastPlayer asks one method per call and skips the
 * call, or returns 0 or -1, when the answer is false. Only Loading allows prepare. Prepared,
 * Playing, Paused and Completed allow duration, seek and start, and pause is allowed in all of
 * them except Prepared. Position and volume are also allowed in Idle and Loading, and Error and
 * End allow nothing.
 */
package com.belbelix.sdk.vast.player;

import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.VastPlayerState.Completed;
import com.belbelix.sdk.vast.player.VastPlayerState.Error;
import com.belbelix.sdk.vast.player.VastPlayerState.Idle;
import com.belbelix.sdk.vast.player.VastPlayerState.Loading;
import com.belbelix.sdk.vast.player.VastPlayerState.Paused;
import com.belbelix.sdk.vast.player.VastPlayerState.Playing;
import com.belbelix.sdk.vast.player.VastPlayerState.Prepared;

class VastPlayerStateValidator {

    // == state.class helpers ==

    private static boolean isCompleted(@Nullable VastPlayerState state) {

        // Each helper is a plain instanceof test, so a null state is false in every helper, and
        // every validation below is false for null.
        return state instanceof Completed;
    }

    private static boolean isError(@Nullable VastPlayerState state) {

        return state instanceof Error;
    }

    private static boolean isIdle(@Nullable VastPlayerState state) {

        return state instanceof Idle;
    }

    private static boolean isLoading(@Nullable VastPlayerState state) {

        return state instanceof Loading;
    }

    /**
     * Package-visible, unlike the other helpers, because VastPlayer.isPaused delegates here;
     * VastPlayer.start reads that result before it switches to Playing.
     */
    static boolean isPaused(@Nullable VastPlayerState state) {

        return state instanceof Paused;
    }

    private static boolean isPlaying(@Nullable VastPlayerState state) {

        return state instanceof Playing;
    }

    private static boolean isPrepared(@Nullable VastPlayerState state) {

        return state instanceof Prepared;
    }

    // == VastPlayer validations ==

    /**
     * Valid states: Idle, Loading, Prepared, Playing, Paused, Completed.
     */
    @SuppressWarnings("BooleanExpressionComplexity")
    boolean isValidToCallGetCurrentPosition(@Nullable final VastPlayerState state) {

        // Also true in Idle and Loading, so VastPlayer may ask the player for its position before
        // preparation has finished; Error and End give false, and the caller then reports 0.
        return isIdle(state) || isLoading(state)
                || isPrepared(state) || isPlaying(state) || isPaused(state)
                || isCompleted(state);
    }

    /**
     * Valid states: Prepared, Playing, Paused, Completed.
     */
    @SuppressWarnings("BooleanExpressionComplexity")
    boolean isValidToCallGetDuration(@Nullable final VastPlayerState state) {

        // Duration is only trusted once the player has reported it is prepared; in Idle, Loading,
        // Error or End the caller returns -1 instead.
        return isPrepared(state) || isPlaying(state)
                || isPaused(state) || isCompleted(state);
    }

    /**
     * Valid states: Playing, Paused, Completed.
     */
    @SuppressWarnings("BooleanExpressionComplexity")
    boolean isValidToCallPause(@Nullable final VastPlayerState state) {

        // Prepared is excluded, so pausing a prepared but never-started video does nothing and the
        // state stays Prepared.
        return isPlaying(state) || isPaused(state) || isCompleted(state);
    }

    /**
     * Valid states: Loading.
     */
    boolean isValidToCallPrepare(@Nullable final VastPlayerState state) {

        // Only Loading qualifies, which VastPlayer enters in setUri; once Prepared or later,
        // further surface callbacks no longer reset and re-prepare the player.
        return isLoading(state);
    }

    /**
     * Valid states: Prepared, Playing, Paused, Completed.
     */
    @SuppressWarnings("BooleanExpressionComplexity")
    boolean isValidToCallSeekTo(@Nullable final VastPlayerState state) {

        return isPrepared(state) || isPlaying(state)
                || isPaused(state) || isCompleted(state);
    }

    /**
     * Valid states: Idle, Loading, Prepared, Playing, Paused, Completed
     */
    @SuppressWarnings("BooleanExpressionComplexity")
    boolean isValidToCallSetVolume(@Nullable final VastPlayerState state) {

        return isIdle(state) || isLoading(state)
                || isPrepared(state) || isPlaying(state) || isPaused(state)
                || isCompleted(state);
    }

    /**
     * Valid states: Prepared, Playing, Paused, Completed.
     */
    @SuppressWarnings("BooleanExpressionComplexity")
    boolean isValidToCallStart(@Nullable final VastPlayerState state) {

        // Playing and Completed are included, so start can be called again while playing, and
        // after completion to replay, without being ignored.
        return isPrepared(state) || isPlaying(state)
                || isPaused(state) || isCompleted(state);
    }

}
