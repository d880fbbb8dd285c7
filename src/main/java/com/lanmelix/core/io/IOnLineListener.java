package com.lanmelix.core.io;

public interface IOnLineListener {

    /**
     * Called for each line of text as it is produced.
     */
    void onLine(String line);
}
