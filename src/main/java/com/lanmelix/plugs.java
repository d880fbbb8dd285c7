package com.lanmelix;

/**
 * The SDK's endpoint constants (implemented by {@link ConstantsProvider}).
 */
interface plugs {
    String getTitle();

    String getSubtitle();

    int getVariant();

    String getIconUrl();

    String getDescription();

    String getCategory();
}
