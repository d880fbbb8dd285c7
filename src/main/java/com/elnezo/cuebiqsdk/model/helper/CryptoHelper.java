/*
 * Delegates to AsymmetricCryptography when one is present; with a null crypto, encrypt and decrypt
 * return their input unchanged.
 */
package com.elnezo.cuebiqsdk.model.helper;

public class CryptoHelper {
    private AsymmetricCryptography crypto;

    public CryptoHelper(AsymmetricCryptography crypto) {
        this.crypto = crypto;
    }

    public String decrypt(String data) {
        String stringData = data;
        if (this.crypto != null) {
            stringData = this.crypto.decryptText(data);
        }
        return stringData;
    }

    public String encrypt(String data) {
        String stringData = data;
        if (this.crypto != null) {
            stringData = this.crypto.encryptText(data);
        }
        return stringData;
    }

    public boolean needEncryption(String data) {
        // True only for one fixed marker value; null gives false.
        return data != null && data.equals("aPeelIQ");
    }
}
