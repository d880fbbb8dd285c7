package com.lanmelix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives the AES key of a body from the app key and the entry's timestamp.
 */
final class KeyDeriver {

    static SecretKey deriveKey(EncryptedBody entry) {
        // The seed is the app key, a colon, then the decimal timestamp, for example "k:1234". Both
        // sides must use the same timestamp.
        String seed = DeviceInfo.getInstance().getAppKey() + ':' + entry.timestamp;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            // The first 16 of the 32 SHA-256 bytes form a 128-bit AES key.
            return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
