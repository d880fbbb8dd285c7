package com.elnezo.cuebiqsdk.gdpr;

public interface GDPRTextProvider {
    void fetchDisclaimerText(GDPRTextProviderCallback callback);
}
