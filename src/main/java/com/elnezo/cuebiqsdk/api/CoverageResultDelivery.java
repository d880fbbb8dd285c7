package com.elnezo.cuebiqsdk.api;

import com.elnezo.cuebiqsdk.model.wrapper.CoverageSettings;
import com.elnezo.cuebiqsdk.model.wrapper.ServerResponseV2;

class CoverageResultDelivery implements Runnable {
    final AsyncCoverageCallback httpCallback;
    final ServerResponseV2 serverResponse;

    CoverageResultDelivery(AsyncCoverageCallback httpCallback, ServerResponseV2 serverResponse) {
        this.httpCallback = httpCallback;
        this.serverResponse = serverResponse;
    }

    @Override
    public void run() {
        if (this.serverResponse.hasCoverageSettings()) {
            CoverageSettings coverageSettings = this.serverResponse.getCs();
            CoverageResponse coverageResponse = new CoverageResponse(200, coverageSettings.getD().intValue(), coverageSettings.isGDPRCountry(), coverageSettings.getCountry(), coverageSettings.isCountryOpen());
            if (this.httpCallback.callback != null) {
                this.httpCallback.callback.onResult(true, coverageResponse, false);
            }
        } else if (this.httpCallback.callback != null) {
            this.httpCallback.callback.onResult(true, null, true);
        }
    }
}
