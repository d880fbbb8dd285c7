package com.elnezo.cuebiqsdk.gdpr;

public enum GDPRStatusProvider$GDPRComplianceStatus {
    UNKNOWN,
    ACCEPTED,
    REFUSED
}
