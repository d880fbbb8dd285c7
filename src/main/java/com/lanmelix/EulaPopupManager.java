package com.lanmelix;

import android.content.Context;

/**
 * The user's answer to the EULA, as stored in the SDK preferences (0 = not answered).
 */
final class EulaPopupManager {
    private static final String EULA_STATUS_KEY = "eula_status";

    /**
     * Any nonzero value means the user answered. 0 is also returned when the key was never
     * written.
     */
    static int getEulaStatus(Context context) {
        return SdkManager.getPreferences(context).getInt(EULA_STATUS_KEY, 0);
    }
}
