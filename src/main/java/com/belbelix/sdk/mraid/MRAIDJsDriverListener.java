/*
 * Callbacks that MRAIDJsDriver.parseCommandUrl invokes, one for each recognised command. URL
 * arguments arrive still encoded, except createCalendarEvent's JSON, which is decoded. Property
 * setters get the raw parameter map, except resize properties, which arrive already parsed.
 */
package com.belbelix.sdk.mraid;

import com.belbelix.sdk.mraid.properties.MRAIDResizeProperties;

import java.util.Map;

/**
 * Native side of the mraid:// commands that {@link MRAIDJsDriver} parses.
 */
interface MRAIDJsDriverListener {

    boolean isViewable();

    void mraidScriptLoaded();

    void expand(String url);

    void close();

    void playVideo(String url);

    void storePicture(String url);

    void createCalendarEvent(String eventJSON);

    void open(String url);

    void onSetOrientationProperties(Map<String, String> params);

    void onSetResizeProperties(MRAIDResizeProperties resizeProperties);

    void onSetExpandProperties(Map<String, String> params);

    void onAddEventListener(String event);

    void onRemoveAllEventListeners(String event);

    void unload();

    void resize();
}
