/*
 * Mutable holder for an expand request's width, height and modal flag; any field not set stays 0
 * or false.
 */
package com.belbelix.sdk.mraid.properties;

public class MRAIDExpandProperties {

    private int width;
    private int height;
    private boolean isModal;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsModal(boolean isModal) {
        this.isModal = isModal;
    }
}
