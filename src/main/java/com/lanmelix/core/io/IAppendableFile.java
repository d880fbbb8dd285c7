package com.lanmelix.core.io;

import java.io.IOException;

/**
 * An IFile that can also be extended in place rather than only rewritten through save.
 */
public interface IAppendableFile extends IFile {

    void append(byte data) throws IOException;

    void append(String data) throws IOException;

    void append(byte[] data, byte delimiter) throws IOException;

    long getFileSize();
}
