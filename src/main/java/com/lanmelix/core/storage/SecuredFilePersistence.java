package com.lanmelix.core.storage;

import com.lanmelix.core.io.SecuredFile;
import com.lanmelix.core.util.SerializeUtility;

/**
 * Persists one object, serialised, in an encrypted file.
 */
public class SecuredFilePersistence<T> extends FilePersistence<T> {

    public SecuredFilePersistence(String path, String key) {
        // The file encrypts with key; SerializeUtility does the conversion to bytes.
        super(new SecuredFile(path, key), new SerializeUtility<T>());
    }
}
