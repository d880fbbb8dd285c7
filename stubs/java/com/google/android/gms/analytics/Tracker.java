// Stand-in for Google Analytics' Tracker: nothing is sent anywhere; the hits it is sent are recorded in order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    public void send(Map<String, String> hit) {
        sentHits.add(hit);
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
