/*
 * Takes a one-time snapshot of the network and SIM operator names and the roaming state from the
 * TelephonyManager, which it reaches through IContext.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the phone's network and SIM operator from the TelephonyManager.
 */
public class NetworkOperatorUtil {

    /**
     * Plain holder filled by getPhoneOperatorDetails; its fields are not updated afterwards.
     */
    public static class NetworkOperatorDetails {
        public String phoneOperatorDetails;
        public String simOperatorDetails;
        public Boolean isRoaming;
    }

    public static NetworkOperatorDetails getPhoneOperatorDetails(IContext context) {
        TelephonyManager tm = (TelephonyManager) context.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            // Without a telephony service, callers get null rather than empty details.
            return null;
        }
        NetworkOperatorDetails details = new NetworkOperatorDetails();
        details.phoneOperatorDetails = tm.getNetworkOperatorName();
        details.simOperatorDetails = tm.getSimOperatorName();
        // Boxed, but always set when details are returned.
        details.isRoaming = tm.isNetworkRoaming();
        return details;
    }
}
