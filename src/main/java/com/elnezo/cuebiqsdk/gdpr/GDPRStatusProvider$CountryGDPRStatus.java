package com.elnezo.cuebiqsdk.gdpr;

public enum GDPRStatusProvider$CountryGDPRStatus {
    UNKNOWN,
    APPLICABLE,
    NOT_APPLICABLE
}
