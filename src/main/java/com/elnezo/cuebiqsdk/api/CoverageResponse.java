package com.elnezo.cuebiqsdk.api;

import com.elnezo.cuebiqsdk.model.wrapper.CoverageSettings;

// The coverage settings with the HTTP status code of the reply that carried them.
public class CoverageResponse extends CoverageSettings {
    private int code;

    public CoverageResponse(int code, int delayInMinutes, boolean gdprCountry, String country, boolean countryOpen) {
        super(delayInMinutes, gdprCountry, country, countryOpen);
        this.code = code;
    }

    public boolean isSuccessful() {
        return this.code >= 200 && this.code < 300;
    }

    public int getDelayInMinutes() {
        return getD().intValue();
    }
}
