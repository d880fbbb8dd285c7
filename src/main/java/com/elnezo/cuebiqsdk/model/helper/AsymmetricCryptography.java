/*
 * Encrypts and decrypts text with RSA under OAEP padding using SHA-1. The public key is loaded
 * from X.509 DER bytes and the private key from PKCS#8 DER bytes, both read from streams.
 * Ciphertext is exchanged as Base64 without line wraps. Setup failures are swallowed and leave the
 * affected key null. After that, encryptText returns null and decryptText returns its input
 * unchanged. One Cipher is shared and reinitialised with the right key on each call.
 */
package com.elnezo.cuebiqsdk.model.helper;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class AsymmetricCryptography {
    private Cipher cipher;
    private PrivateKey privateKey;
    private PublicKey publicKey;

    /**
     * Both streams are consumed and closed here; the private stream may be null, in which case no
     * private key is loaded.
     */
    public AsymmetricCryptography(InputStream publicKey, InputStream privateKey) {
        try {
            this.cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            initPublic(publicKey);
            initPrivate(privateKey);
        } catch (Exception e) {
        }
    }

    private void initPrivate(InputStream key) {
        if (key != null) {
            try {
                // Reads the whole stream in chunks of up to 8192 bytes until read returns -1.
                byte[] buffer = new byte[8192];
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                while (true) {
                    int bRead = key.read(buffer);
                    if (bRead == -1) {
                        break;
                    }
                    os.write(buffer, 0, bRead);
                }
                byte[] keyBytes = os.toByteArray();
                key.close();
                KeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
                this.privateKey = KeyFactory.getInstance("RSA").generatePrivate(spec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null stream throws inside the try, so publicKey is left null.
     */
    private void initPublic(InputStream key) {
        try {
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while (true) {
                int bRead = key.read(buffer);
                if (bRead == -1) {
                    break;
                }
                os.write(buffer, 0, bRead);
            }
            byte[] keyBytes = os.toByteArray();
            key.close();
            KeySpec spec = new X509EncodedKeySpec(keyBytes);
            this.publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
        }
    }

    public String decryptText(String text) {
        if (text == null) return null;
        String stringData;
        try {
            // Reinitialising on every call lets the single cipher switch between decrypt and
            // encrypt mode.
            this.cipher.init(Cipher.DECRYPT_MODE, this.privateKey);
            byte[] data = Base64.decode(text.getBytes(), Base64.NO_WRAP);
            stringData = new String(this.cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // When decryption fails, for example because the input is not Base64 or no private key
            // is loaded, the input is returned as it is, so plain text passes through.
            stringData = text;
        }
        return stringData;
    }

    public String encryptText(String text) {
        if (text == null) return null;
        String stringData;
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
            byte[] data = text.getBytes("UTF-8");
            // OAEP with SHA-1 accepts at most the key size in bytes minus 42; for a 2048-bit key
            // that is 256 − 42 = 214 bytes of UTF-8. Longer input makes doFinal fail and returns
            // null.
            stringData = Base64.encodeToString(this.cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            stringData = null;
        }
        return stringData;
    }
}
