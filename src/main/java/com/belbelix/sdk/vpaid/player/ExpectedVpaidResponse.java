package com.belbelix.sdk.vpaid.player;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Collection;

/**
 * The replies a timeout can wait for: 0 handshake, 1 wrapper init, 2 initAd, 3 startAd,
 * 4 stopAd, 5 linear change.
 */
final class ExpectedVpaidResponse {

    @NonNull
    static final Collection<Integer> Values = Arrays.asList(0, 1, 2, 3, 4, 5);

    private ExpectedVpaidResponse() {
    }
}
