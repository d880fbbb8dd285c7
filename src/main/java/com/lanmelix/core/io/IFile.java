package com.lanmelix.core.io;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface IFile {

    void deleteFile() throws IOException;

    boolean exists();

    String filePath();

    long lastModified();

    String read();

    byte[] readBytes() throws FileNotFoundException;

    void save(String data) throws IOException;

    /**
     * Writes only length bytes of data, starting at offset.
     */
    void save(byte[] data, int offset, int length) throws IOException;
}
