/*
 * Connectivity and screen events, each group with its own all-events value.
 */
package com.lanmelix.core.util;

public enum GenericEventType {
    ConnectedByWiFi,
    ConnectedByMobile,
    NotConnected,
    AllNetworkEvents,
    ScreenOn,
    ScreenOff,
    ScreenOnUser,
    AllScreenEvents
}
