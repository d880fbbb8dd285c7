package com.elnezo.cuebiqsdk.model.helper;

public enum CoverageHelper$CoverageStatus {
    UNCHECKED,
    PENDING,
    CHECKED
}
