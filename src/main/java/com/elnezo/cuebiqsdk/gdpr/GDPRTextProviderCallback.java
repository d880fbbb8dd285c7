package com.elnezo.cuebiqsdk.gdpr;

public interface GDPRTextProviderCallback {
    void onGDPRTextResult(GDPRText text, boolean isFallback);
}
