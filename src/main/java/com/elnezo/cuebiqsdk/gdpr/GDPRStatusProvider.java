/*
 * Reads and writes GDPR flags in SharedPreferences. The country and compliance flags are stored as
 * ints: -1 (absent) means unknown, 1 means yes, and any other value means no. The keys match the
 * ones Migration converts from older boolean values.
 */
package com.elnezo.cuebiqsdk.gdpr;

import android.content.SharedPreferences;

public class GDPRStatusProvider {
    private static final String COUNTRY = "q_country";
    private static final String GDPR_CONSENT_SENT_SUCCESFULLY = "q_gdpr_consent_sent_successfully";
    private static final String GDPR_HAS_COMPLIANCE = "q_gdpr_compliance_flow_already_run";
    private static final String IS_GDPR_COUNTRY = "q_is_gdpr_country";
    private SharedPreferences preferences;

    public GDPRStatusProvider(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public CountryGDPRStatus GDPRCountryStatus() {
        // Any stored value other than -1 or 1 maps to NOT_APPLICABLE; for example, a stored 0
        // gives NOT_APPLICABLE.
        switch (this.preferences.getInt(IS_GDPR_COUNTRY, -1)) {
            case -1:
                return CountryGDPRStatus.UNKNOWN;
            case 1:
                return CountryGDPRStatus.APPLICABLE;
            default:
                return CountryGDPRStatus.NOT_APPLICABLE;
        }
    }

    public GDPRComplianceStatus complianceStatus() {
        switch (this.preferences.getInt(GDPR_HAS_COMPLIANCE, -1)) {
            case -1:
                return GDPRComplianceStatus.UNKNOWN;
            case 1:
                return GDPRComplianceStatus.ACCEPTED;
            default:
                return GDPRComplianceStatus.REFUSED;
        }
    }

    /**
     * Reports false until true has been stored.
     */
    public boolean isConsentSentSuccessfully() {
        return this.preferences.getBoolean(GDPR_CONSENT_SENT_SUCCESFULLY, false);
    }

    public boolean isCoverageVerified() {
        // Any saved country string counts as verified, including an empty one; only a missing key
        // gives false.
        return this.preferences.getString(COUNTRY, null) != null;
    }

    /**
     * true stores 1, which reads back as ACCEPTED, and false stores 0, which reads back as
     * REFUSED. apply() updates memory at once and writes to disk in the background.
     */
    public void setCompliance(boolean value) {
        this.preferences.edit().putInt(GDPR_HAS_COMPLIANCE, value ? 1 : 0).apply();
    }

    public void setConsentSentSuccessfully(boolean value) {
        this.preferences.edit().putBoolean(GDPR_CONSENT_SENT_SUCCESFULLY, value).apply();
    }

    public enum CountryGDPRStatus {
        UNKNOWN,
        APPLICABLE,
        NOT_APPLICABLE
    }

    public enum GDPRComplianceStatus {
        UNKNOWN,
        ACCEPTED,
        REFUSED
    }
}
