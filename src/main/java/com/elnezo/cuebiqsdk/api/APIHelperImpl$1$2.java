package com.elnezo.cuebiqsdk.api;

import com.elnezo.cuebiqsdk.model.wrapper.CoverageSettings;
import com.elnezo.cuebiqsdk.model.wrapper.ServerResponseV2;

class APIHelperImpl$1$2 implements Runnable {
    final /* synthetic */ APIHelperImpl$1 this$1;
    final /* synthetic */ ServerResponseV2 val$serverResponseV2;

    APIHelperImpl$1$2(APIHelperImpl$1 aPIHelperImpl$1, ServerResponseV2 serverResponseV2) {
        this.this$1 = aPIHelperImpl$1;
        this.val$serverResponseV2 = serverResponseV2;
    }

    @Override
    public void run() {
        if (this.val$serverResponseV2.hasCoverageSettings()) {
            CoverageSettings coverageSettings = this.val$serverResponseV2.getCs();
            CoverageResponse coverageResponse = new CoverageResponse(200, coverageSettings.getD().intValue(), coverageSettings.isGDPRCountry(), coverageSettings.getCountry(), coverageSettings.isCountryOpen());
            if (this.this$1.val$callback != null) {
                this.this$1.val$callback.onResult(true, coverageResponse, false);
            }
        } else if (this.this$1.val$callback != null) {
            this.this$1.val$callback.onResult(true, null, true);
        }
    }
}
