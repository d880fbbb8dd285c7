package com.lanmelix;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decrypts a downloaded payload: an 8-byte timestamp followed by the body encrypted as
 * {@link SecretCipher} does (key from {@link KeyDeriver}, IV = md5 of the timestamp).
 */
final class PayloadDecryptor {

    static byte[] decryptPayload(byte[] payload, int versionMajor, int versionMinor) {
        // Only protocol 1.1 is read. Null input, other versions and payloads shorter than the
        // 8-byte timestamp all give null.
        if (versionMajor != 1 || versionMinor != 1 || payload == null || payload.length < 8) {
            return null;
        }
        try {
            EncryptedBody entry = new EncryptedBody();
            // Reads the first 8 bytes as a big-endian long, ByteBuffer's default, which matches
            // RequestFactory's putLong.
            entry.timestamp = ByteBuffer.wrap(payload).getLong();
            // The IV is the md5 of the decimal timestamp text: 16 bytes, the AES block size CBC
            // needs.
            byte[] iv = MessageDigest.getInstance("MD5").digest(String.valueOf(entry.timestamp).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyDeriver.deriveKey(entry), new IvParameterSpec(iv));
            // Decrypts from offset 8 to the end. A wrong key or damaged body normally fails the
            // padding check and ends in null.
            return cipher.doFinal(payload, 8, payload.length - 8);
        } catch (GeneralSecurityException e) {
            // Crypto failures are reported and turned into null, so callers must check for it.
            CaughtExceptionManager.handleException(e);
            return null;
        }
    }
}
