package com.lanmelix;

/**
 * Versions of the upload protocol and of this SDK.
 */
final class GeneratedProtocolConstants {

    /**
     * 1.1 is the only major and minor version PayloadDecryptor accepts.
     */
    static String getProtocolVersion() {
        return "1.1";
    }

    static String getSdkVersion() {
        return "1.0.0";
    }
}
