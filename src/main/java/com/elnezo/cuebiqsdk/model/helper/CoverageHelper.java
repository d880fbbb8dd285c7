/*
 * Drives the coverage check. shouldCallCoverage decides from the stored status whether a call is
 * due. prepareCoverageRequest builds the auth headers and device query parameters. doCoverageCall
 * sends the request and stores the country, the GDPR flag, the new coverage status and, when the
 * result is pending, the time of the next allowed call. The status moves between UNCHECKED,
 * PENDING and CHECKED, and CHECKED is never left by this class.
 */
package com.elnezo.cuebiqsdk.model.helper;

import com.elnezo.cuebiqsdk.api.APIHelper;
import com.elnezo.cuebiqsdk.api.CoverageRequest;
import com.elnezo.cuebiqsdk.api.CoverageResponse;
import com.elnezo.cuebiqsdk.model.ElnezoException;
import com.elnezo.cuebiqsdk.model.persistence.PersistenceManager;
import com.elnezo.cuebiqsdk.model.wrapper.GeoLocationStats;
import com.elnezo.cuebiqsdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class CoverageHelper {
    private APIHelper apiHelper;
    private PersistenceManager preferences;

    public CoverageHelper(APIHelper apiHelper, PersistenceManager preferences) {
        this.apiHelper = apiHelper;
        this.preferences = preferences;
    }

    /**
     * Returns null when stats are null, so the request then carries no query parameters.
     */
    private Map<String, String> extractQueryParams(GeoLocationStats geoLocationStats) {
        Map<String, String> parameters = null;
        if (geoLocationStats != null) {
            parameters = new HashMap();
            // One digit per flag: after coverage, GAID opt-out, location on, wifi enabled, wifi always scanning
            parameters.put("f", new StringBuilder()
                    .append(geoLocationStats.isAfterCoverage().booleanValue() ? 1 : 0)
                    .append(geoLocationStats.isGAIDOptout().booleanValue() ? 1 : 0)
                    .append(geoLocationStats.isLocationON().booleanValue() ? 1 : 0)
                    .append(geoLocationStats.isWifiEnabled().booleanValue() ? 1 : 0)
                    .append(geoLocationStats.isWifiAlwaysScanning().booleanValue() ? 1 : 0)
                    .toString());
            parameters.put("id", geoLocationStats.getGoogleAid());
            parameters.put("os", "a");
            parameters.put("mcc", geoLocationStats.getMcc());
            parameters.put("mnc", geoLocationStats.getMnc());
        }
        return parameters;
    }

    public boolean doCoverageCall(CoverageRequest coverageParams) throws ElnezoException {

        // Exceptions from the API call propagate to the caller and leave the stored state
        // unchanged.
        CoverageResponse coverageResponse = this.apiHelper.coverage(coverageParams);
        if (coverageResponse.isSuccessful()) {
            // Country and GDPR flag are saved on every successful response, whether or not the
            // country is open.
            this.preferences.saveCountry(coverageResponse.getCountry());
            this.preferences.saveIsGDPRCountry(coverageResponse.isGDPRCountry());
            // Returns true only for a successful response from an open country, which marks
            // coverage as CHECKED for good.
            if (coverageResponse.isCountryOpen()) {
                this.preferences.setCoverageStatus(CoverageStatus.CHECKED);
                return true;
            }
            this.preferences.setCoverageStatus(CoverageStatus.PENDING);
            // The next allowed call is the current time plus the server delay converted by
            // Utils.fromMinutesToMills; shouldCallCoverage compares against this value.
            this.preferences.saveNextCoverageCallsMills(System.currentTimeMillis() + Utils.fromMinutesToMills(coverageResponse.getDelayInMinutes()));
        } else {
            // A failed response resets the status to UNCHECKED, so the next shouldCallCoverage
            // returns true.
            this.preferences.setCoverageStatus(CoverageStatus.UNCHECKED);
        }
        return false;
    }

    public CoverageRequest prepareCoverageRequest(String key, String packageName, GeoLocationStats geoLocationStats) {
        Map<String, String> headers = new HashMap();
        headers.put("x-beintoo-auth", key);
        headers.put("x-elnezo-package", packageName);
        return new CoverageRequest(headers, extractQueryParams(geoLocationStats));
    }

    public boolean shouldCallCoverage(CoverageStatus status) {
        switch (status) {
            case UNCHECKED:
                return true;
            case PENDING:
                // The comparison is strict: a call at exactly the stored time is still refused.
                return System.currentTimeMillis() > this.preferences.retrieveNextCoverageCallMills();
            default:
                return false;
        }
    }

    public enum CoverageStatus {
        UNCHECKED,
        PENDING,
        CHECKED
    }
}
