package com.elnezo.cuebiqsdk.api;

public interface CoverageResultCallback {
    void onResult(boolean success, CoverageResponse response, boolean isFallback);
}
