/*
 * Callbacks for device features a creative can request: calls, SMS, calendar events, a browser,
 * video playback and storing pictures.
 */
package com.belbelix.sdk.mraid;

public interface MRAIDNativeFeatureListener {

    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeaturePlayVideo(String url);

    void mraidNativeFeatureSendSms(String url);

    void mraidNativeFeatureStorePicture(String url);
}
