/*
 * Round-trips text through CryptoHelper, backed by AsymmetricCryptography with a freshly generated
 * RSA key pair passed in as encoded key bytes. It confirms that the ciphertext is Base64 of
 * RSA-OAEP with SHA-1 by decrypting it with a plain JDK Cipher. It also covers the null results
 * and pass-through behaviour when keys or the crypto object are missing.
 */
package com.elnezo.cuebiqsdk.model.helper;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    @Test
    public void rsaOaepTextRoundTripAndPassThrough() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit key works on 256-byte blocks, and OAEP with SHA-1 leaves 256 - 2*20 - 2 = 214
        // bytes for plaintext, so the 300-character string below cannot fit.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        CryptoHelper helper = new CryptoHelper(new AsymmetricCryptography(new ByteArrayInputStream(pair.getPublic().getEncoded()),
                new ByteArrayInputStream(pair.getPrivate().getEncoded())));
        String secret = helper.encrypt("hi");
        assertNotEquals("hi", secret);
        assertEquals("hi", helper.decrypt(secret));
        // Decrypting with a separate cipher proves the wire format, not just that encrypt and
        // decrypt agree with each other.
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        oaep.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("hi", new String(oaep.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8));
        // longer than one RSA block, or no public key: nothing is handed back in the clear
        assertNull(helper.encrypt(new String(new char[300]).replace('\0', 'a')));
        assertNull(new AsymmetricCryptography(null, null).encryptText("hi"));

        // no private key: decryption fails open and gives the input back; no crypto: both pass through
        AsymmetricCryptography publicOnly = new AsymmetricCryptography(new ByteArrayInputStream(pair.getPublic().getEncoded()), null);
        assertEquals(secret, publicOnly.decryptText(secret));
        assertEquals("x", new CryptoHelper(null).encrypt("x"));
        assertEquals("x", new CryptoHelper(null).decrypt("x"));
        // needEncryption is true for the name shown, false for another name, and false for null
        // without throwing.
        assertTrue(helper.needEncryption("aPeelIQ"));
        assertFalse(helper.needEncryption("other") || helper.needEncryption(null));
    }
}
