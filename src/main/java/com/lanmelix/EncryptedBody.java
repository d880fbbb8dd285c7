package com.lanmelix;

/**
 * An encrypted body and the time its key and IV are derived from.
 */
final class EncryptedBody {
    byte[] data;
    long timestamp;

    /**
     * Creation time is the default. The decryptor overwrites it with the timestamp read from the
     * payload, since key and IV depend on it.
     */
    EncryptedBody() {
        this.timestamp = System.currentTimeMillis();
    }
}
