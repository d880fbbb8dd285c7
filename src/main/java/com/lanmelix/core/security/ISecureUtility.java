/*
 * Encrypts and decrypts data, both as Strings and as byte arrays.
 */
package com.lanmelix.core.security;

public interface ISecureUtility {

    String encrypt(String data);

    String decrypt(String data);

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
