package com.lanmelix.core.io;

import java.io.Serializable;

/**
 * An item stored in an {@link IRestrictedFolder}, one file per item named by its timestamp.
 */
public interface IRestrictedFolderItem extends Serializable {

    /**
     * The timestamp names the item's file, so two items with the same timestamp share a file.
     */
    long getItemTimestamp();

    boolean isValid();
}
