package com.elnezo.cuebiqsdk.model.wrapper;

import org.json.JSONException;
import org.json.JSONObject;

// The coverage reply: {"cs": {...}} when the server has coverage settings for the request, else {}.
public class ServerResponseV2 {
    private CoverageSettings cs;

    public static ServerResponseV2 fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        ServerResponseV2 response = new ServerResponseV2();
        if (object.has("cs")) {
            JSONObject cs = object.getJSONObject("cs");
            response.cs = new CoverageSettings(cs.getInt("d"), cs.getBoolean("gdpr"), cs.getString("country"), cs.getBoolean("open"));
        }
        return response;
    }

    public boolean hasCoverageSettings() {
        return this.cs != null;
    }

    public CoverageSettings getCs() {
        return this.cs;
    }
}
