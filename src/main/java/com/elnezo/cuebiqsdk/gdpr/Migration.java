/*
 * Converts two GDPR flags from an older boolean form to the int form that GDPRStatusProvider
 * reads. It then records the current SDK version string and clears the obscured preference store
 * whenever the stored version differs. The two flag migrations run first and touch only the plain
 * preferences. The version check runs last and clears only the obscured store.
 */
package com.elnezo.cuebiqsdk.gdpr;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.elnezo.cuebiqsdk.utils.ObscuredSharedPreferences;

public class Migration {
    private static final String CURRENT_SDK_VERSION = "q_current_sdk_version";
    private static final String GDPR_HAS_COMPLIANCE = "q_gdpr_compliance_flow_already_run";
    private static final String IS_GDPR_COUNTRY = "q_is_gdpr_country";
    private ObscuredSharedPreferences obscuredPreferences;
    private SharedPreferences preferences;

    public Migration(@NonNull SharedPreferences preferences, @NonNull ObscuredSharedPreferences obscuredPreferences) {
        this.preferences = preferences;
        this.obscuredPreferences = obscuredPreferences;
    }

    private void checkSDKUpdatedVersion() {
        // The default "0" never matches, so a store with no recorded version is always cleared
        // once.
        String sdkVersion = this.preferences.getString(CURRENT_SDK_VERSION, "0");
        if (sdkVersion == null || !sdkVersion.equals("5.2.2")) {
            this.preferences.edit().putString(CURRENT_SDK_VERSION, "5.2.2").apply();
            this.obscuredPreferences.edit().clear().apply();
        }
    }

    private void migrateComplianceStatus() {
        try {
            // SharedPreferences throws ClassCastException when the stored value has another type,
            // which is how a boolean left in the old format is detected. A missing key returns the
            // default and is left alone.
            this.preferences.getInt(GDPR_HAS_COMPLIANCE, -1);
        } catch (Exception e) {
            // Old true becomes 1 and old false becomes 0, the values GDPRStatusProvider reads as
            // accepted and refused.
            if (this.preferences.getBoolean(GDPR_HAS_COMPLIANCE, false)) {
                this.preferences.edit().putInt(GDPR_HAS_COMPLIANCE, 1).apply();
            } else {
                this.preferences.edit().putInt(GDPR_HAS_COMPLIANCE, 0).apply();
            }
        }
    }

    private void migrateGDPRCountryStatus() {
        try {
            this.preferences.getInt(IS_GDPR_COUNTRY, -1);
        } catch (Exception e) {
            // Same conversion as the compliance flag: true becomes 1 and false becomes 0.
            if (this.preferences.getBoolean(IS_GDPR_COUNTRY, false)) {
                this.preferences.edit().putInt(IS_GDPR_COUNTRY, 1).apply();
            } else {
                this.preferences.edit().putInt(IS_GDPR_COUNTRY, 0).apply();
            }
        }
    }

    public void migrate() {
        migrateComplianceStatus();
        migrateGDPRCountryStatus();
        checkSDKUpdatedVersion();
    }
}
