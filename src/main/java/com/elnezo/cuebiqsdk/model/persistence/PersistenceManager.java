package com.elnezo.cuebiqsdk.model.persistence;

import android.content.SharedPreferences;

import com.elnezo.cuebiqsdk.model.helper.CoverageHelper.CoverageStatus;

// Writes into the same plain preferences (and keys) that GDPRStatusProvider reads.
public class PersistenceManager {
    private static final String COUNTRY = "q_country";
    private static final String COVERAGE_STATUS = "q_coverage_status";
    private static final String IS_GDPR_COUNTRY = "q_is_gdpr_country";
    private static final String NEXT_COVERAGE_CALL = "q_next_coverage_call_mills";
    private SharedPreferences preferences;

    public PersistenceManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void saveCountry(String country) {
        this.preferences.edit().putString(COUNTRY, country).apply();
    }

    public void saveIsGDPRCountry(boolean isGDPRCountry) {
        this.preferences.edit().putInt(IS_GDPR_COUNTRY, isGDPRCountry ? 1 : 0).apply();
    }

    public void setCoverageStatus(CoverageStatus status) {
        this.preferences.edit().putString(COVERAGE_STATUS, status.name()).apply();
    }

    public CoverageStatus retrieveCoverageStatus() {
        return CoverageStatus.valueOf(this.preferences.getString(COVERAGE_STATUS, CoverageStatus.UNCHECKED.name()));
    }

    public void saveNextCoverageCallsMills(long mills) {
        this.preferences.edit().putLong(NEXT_COVERAGE_CALL, mills).apply();
    }

    public long retrieveNextCoverageCallMills() {
        return this.preferences.getLong(NEXT_COVERAGE_CALL, 0L);
    }
}
