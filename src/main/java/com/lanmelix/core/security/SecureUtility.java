/*
 * Encrypts and decrypts with AES under a 128-bit key made from a key string, and computes MD5 hex
 * digests. The String methods wrap the byte methods in UTF-8 and single-line Base64. Every
 * cryptographic or Base64 failure surfaces as SecureUtilityException.
 */
package com.lanmelix.core.security;

import android.util.Base64;

import com.lanmelix.core.Exceptions.SecureUtilityException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with a key derived from a key string. The same input always gives the same output,
 * so encrypted values can be used as lookup keys; the String methods carry Base64 text.
 */
public class SecureUtility implements ISecureUtility {

    /**
     * PKCS5 padding always adds 1 to 16 bytes, so 5 bytes encrypt to 16 and 16 bytes encrypt to
     * 32.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final SecretKeySpec mKey;

    public SecureUtility(String key) {
        // SHA-256 gives 32 bytes; only the first 16 are kept, which makes an AES-128 key.
        mKey = new SecretKeySpec(Arrays.copyOf(digest("SHA-256", key), 16), "AES");
    }

    public static String md5(String text) {
        StringBuilder hex = new StringBuilder();
        // Each of the 16 digest bytes becomes two lowercase hex digits, so the result is always 32
        // characters.
        for (byte b : digest("MD5", text)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new SecureUtilityException(e);
        }
    }

    private byte[] run(int mode, byte[] data) {
        try {
            // A new Cipher on each call means no cipher state is carried between calls.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, mKey);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SecureUtilityException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        // Fails with SecureUtilityException when the data is not a whole number of 16-byte blocks
        // or its padding is wrong.
        return run(Cipher.DECRYPT_MODE, data);
    }

    @Override
    public String encrypt(String data) {
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(encrypt(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Override
    public String decrypt(String data) {
        try {
            return new String(decrypt(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 is reported the same way as a decryption failure.
            throw new SecureUtilityException(e);
        }
    }
}
