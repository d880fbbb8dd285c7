package com.elnezo.cuebiqsdk.api;

import java.util.Map;

public class CoverageRequest {
    private Map<String, String> headers;
    private Map<String, String> query;

    public CoverageRequest(Map<String, String> headers, Map<String, String> query) {
        this.headers = headers;
        this.query = query;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public Map<String, String> getQuery() {
        return this.query;
    }
}
