package com.belbelix.sdk.vpaid.player;

/**
 * Decides which VPAID calls are allowed in each player state: 0 idle, 1 preparing, 2 ready,
 * 3 initAd sent, 4 loaded, 5 started, 7 stopped, 8 skipped, 9 complete, 10 linear, 11 destroyed,
 * -1 error.
 */
public class VpaidPlayerStateValidator {

    boolean isValidToCallPrepare(int state) {
        return state == 0;
    }

    boolean isValidToSetReady(int state) {
        return state == 1;
    }

    boolean isValidToCallInitAd(int state) {
        return state == 2;
    }

    boolean isValidToCallStartAd(int state) {
        return state == 4;
    }

    boolean isValidToCallCreativeMethods(int state) {
        return state == 4 || state == 5 || state == 10;
    }
}
