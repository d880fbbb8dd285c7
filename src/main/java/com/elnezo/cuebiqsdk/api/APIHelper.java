package com.elnezo.cuebiqsdk.api;

import com.elnezo.cuebiqsdk.model.ElnezoException;

public interface APIHelper {
    CoverageResponse coverage(CoverageRequest request) throws ElnezoException;
}
