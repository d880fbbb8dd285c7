package com.lanmelix;

/**
 * The SDK's endpoint constants (implemented by {@link ConstantsProvider}).
 */
interface EndpointConstants {
    String getTitle();

    String getSubtitle();

    int getVariant();

    String getCrashReportPath();

    String getActivationPath();

    String getBaseUrl();
}
