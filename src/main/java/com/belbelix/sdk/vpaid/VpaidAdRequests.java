package com.belbelix.sdk.vpaid;

/**
 * The VPAID property reads asked of the creative.
 */
public interface VpaidAdRequests {

    /**
     * These return nothing here. Any value must come back as a separate call from the page.
     */
    void getAdDuration();

    void getAdExpanded();

    void getAdLinear();

    void getAdRemainingTime();

    void getAdSkippable();

    void getAdVolume();
}
