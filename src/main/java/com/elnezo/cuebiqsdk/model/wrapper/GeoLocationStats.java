package com.elnezo.cuebiqsdk.model.wrapper;

public class GeoLocationStats {
    private Boolean afterCoverage;
    private Boolean gaidOptout;
    private Boolean locationON;
    private Boolean wifiEnabled;
    private Boolean wifiAlwaysScanning;
    private String googleAid;
    private String mcc;
    private String mnc;

    public GeoLocationStats(Boolean afterCoverage, Boolean gaidOptout, Boolean locationON, Boolean wifiEnabled,
                            Boolean wifiAlwaysScanning, String googleAid, String mcc, String mnc) {
        this.afterCoverage = afterCoverage;
        this.gaidOptout = gaidOptout;
        this.locationON = locationON;
        this.wifiEnabled = wifiEnabled;
        this.wifiAlwaysScanning = wifiAlwaysScanning;
        this.googleAid = googleAid;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public Boolean isAfterCoverage() {
        return this.afterCoverage;
    }

    public Boolean isGAIDOptout() {
        return this.gaidOptout;
    }

    public Boolean isLocationON() {
        return this.locationON;
    }

    public Boolean isWifiEnabled() {
        return this.wifiEnabled;
    }

    public Boolean isWifiAlwaysScanning() {
        return this.wifiAlwaysScanning;
    }

    public String getGoogleAid() {
        return this.googleAid;
    }

    public String getMcc() {
        return this.mcc;
    }

    public String getMnc() {
        return this.mnc;
    }
}
