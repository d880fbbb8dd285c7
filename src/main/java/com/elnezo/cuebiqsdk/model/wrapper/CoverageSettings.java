package com.elnezo.cuebiqsdk.model.wrapper;

// The "cs" object of the coverage reply: {"d": minutes to the next call, "gdpr": bool, "country": code, "open": bool}
public class CoverageSettings {
    private Integer d;
    private boolean gdprCountry;
    private String country;
    private boolean countryOpen;

    public CoverageSettings(Integer d, boolean gdprCountry, String country, boolean countryOpen) {
        this.d = d;
        this.gdprCountry = gdprCountry;
        this.country = country;
        this.countryOpen = countryOpen;
    }

    public Integer getD() {
        return this.d;
    }

    public boolean isGDPRCountry() {
        return this.gdprCountry;
    }

    public String getCountry() {
        return this.country;
    }

    public boolean isCountryOpen() {
        return this.countryOpen;
    }
}
