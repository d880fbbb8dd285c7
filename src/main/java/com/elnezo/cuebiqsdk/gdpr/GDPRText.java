package com.elnezo.cuebiqsdk.gdpr;

import org.json.JSONException;
import org.json.JSONObject;

// Texts of the consent dialogs (HTML); the server sends them, the fallback serves when it can't be reached.
public class GDPRText {
    private String allOrNothingConsent;
    private String allOrNothingProceedButtonText;
    private String allOrNothingMoreInfoButtonText;
    private String moreInfo;
    private String moreInfoCloseButtonText;

    private GDPRText(String allOrNothingConsent, String allOrNothingProceedButtonText, String allOrNothingMoreInfoButtonText,
                     String moreInfo, String moreInfoCloseButtonText) {
        this.allOrNothingConsent = allOrNothingConsent;
        this.allOrNothingProceedButtonText = allOrNothingProceedButtonText;
        this.allOrNothingMoreInfoButtonText = allOrNothingMoreInfoButtonText;
        this.moreInfo = moreInfo;
        this.moreInfoCloseButtonText = moreInfoCloseButtonText;
    }

    public static GDPRText fallback() {
        return new GDPRText("This app and its partners use location data to measure and improve their services. "
                + "By proceeding you agree to this use.", "Proceed", "More info",
                "Location data is collected in the background and shared with partners. "
                + "You can withdraw consent in the app settings at any time.", "Close");
    }

    public static GDPRText fromJson(JSONObject json) throws JSONException {
        return new GDPRText(json.getString("all_or_nothing_consent"), json.getString("all_or_nothing_proceed"),
                json.getString("all_or_nothing_more_info"), json.getString("more_info"), json.getString("more_info_close"));
    }

    public String getAllOrNothingConsent() {
        return this.allOrNothingConsent;
    }

    public String getAllOrNothingProceedButtonText() {
        return this.allOrNothingProceedButtonText;
    }

    public String getAllOrNothingMoreInfoButtonText() {
        return this.allOrNothingMoreInfoButtonText;
    }

    public String getMoreInfo() {
        return this.moreInfo;
    }

    public String getMoreInfoCloseButtonText() {
        return this.moreInfoCloseButtonText;
    }
}
