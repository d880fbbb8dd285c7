/*
 * Encrypts a byte array into an EncryptedBody: encrypt creates the body, cipherData gets a key
 * from KeyDeriver.deriveKey for that body and an IV by hex-decoding SecureUtility.md5 of the
 * body's timestamp, and encryptAes runs the cipher. The parameter-spec class, the cipher factory
 * class and method, and the transformation name are produced at runtime by decodeText and reached
 * through reflection. Most methods also rewrite the shared counters stateCounterA and
 * stateCounterB.
 */
package com.lanmelix;

import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.SecureUtility;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

final class SecretCipher {

    private static int stateCounterA = 0;
    private static int stateCounterB = 1;
    private static char[] charTable = new char[]{};
    /**
     * Multiplied by the char index in decodeText, so each position gets its own mask.
     */
    private static long xorFactor = 5963592287253722693L;

    static {
        new Logger();
        int t = stateCounterB + 25;
        stateCounterA = t % 128;
        if (t % 2 != 0) {
        }
    }

    private static byte[] encryptAes(byte[] iv, SecretKey key, byte[] input) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        try {
            int t = stateCounterA + 115;
            stateCounterB = t % 128;
            switch (t % 2 != 0 ? 1 : 41) {
                case 41:
                    break;
            }
            Object specInstance;
            try {
                // Builds the spec through the named class's byte[] constructor with the IV; on
                // failure the wrapped cause is rethrown in place of the reflection wrapper, so the
                // real error surfaces.
                specInstance = Class.forName(decodeText(33, 39, '\ue495').intern()).getDeclaredConstructor(byte[].class).newInstance(iv);
            } catch (Throwable error) {
                Throwable c = error.getCause();
                if (c != null) {
                    throw c;
                }
                throw error;
            }
            AlgorithmParameterSpec spec = (AlgorithmParameterSpec) specInstance;
            String transformation = decodeText(20, 72, (char) 0).intern();
            t = stateCounterB + 95;
            stateCounterA = t % 128;
            if (t % 2 != 0) {
            }
            Object cipherInstance;
            try {
                // Invokes a static factory with the transformation, hence the null receiver;
                // failures are unwrapped the same way as above.
                cipherInstance = Class.forName(decodeText(19, 92, (char) 0).intern()).getMethod(decodeText(11, 111, (char) 0).intern(), String.class).invoke((Object) null, transformation);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            Cipher cipher = (Cipher) cipherInstance;
            // Initialization must come before sizing the buffer, since getOutputSize depends on
            // how the cipher was set up.
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
            byte[] output = new byte[cipher.getOutputSize(input.length)];
            // update writes from offset 0 and returns its byte count; doFinal appends the rest at
            // that position so the pieces do not overlap.
            int written = cipher.update(input, 0, input.length, output, 0);
            cipher.doFinal(output, written);
            return output;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static EncryptedBody encrypt(byte[] input) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        EncryptedBody entry = new EncryptedBody();
        // cipherData reads fields of entry, so the body must exist first; data ends up null when
        // cipherData catches one of its setup exceptions.
        entry.data = cipherData(input, entry);
        int t = stateCounterB + 31;
        stateCounterA = t % 128;
        switch (t % 2 == 0 ? 61 : 69) {
            case 61:
                break;
            default:
                ((SecretCipher) null).hashCode();
        }
        return entry;
    }

    // Decodes an obfuscated string from the character table.
    private static String decodeText(int length, int offset, char key) {
        int tick = stateCounterB + 23;
        stateCounterA = tick % 128;
        if (tick % 2 != 0) {
        }
        char[] chars = new char[length];
        int tick2 = stateCounterA + 99;
        stateCounterB = tick2 % 128;
        if (tick2 % 2 == 0) {
        }
        int index = 0;
        while (true) {
            switch (index < length ? 4 : 8) {
                case 4:
                    // Each char is the table char XOR index * xorFactor XOR key, truncated to 16
                    // bits; at index 0 the middle term is 0, so the first char is just table char
                    // XOR key. offset + length must fit the table.
                    chars[index] = (char) (charTable[offset + index] ^ (index * xorFactor) ^ key);
                    index++;
                    continue;
                default:
                    String decoded = new String(chars);
                    int tick3 = stateCounterA + 39;
                    stateCounterB = tick3 % 128;
                    switch (tick3 % 2 != 0 ? 1 : 0) {
                        case 1:
                            break;
                        default:
                            int probe = 74 / 0;
                            break;
                    }
                    return decoded;
            }
        }
    }

    private static byte[] cipherData(byte[] input, EncryptedBody entry) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        new KeyDeriver();
        // The key is derived before the timestamp is read, so whatever timestamp entry holds after
        // deriveKey feeds the IV.
        SecretKey key = KeyDeriver.deriveKey(entry);
        String digest = SecureUtility.md5(String.valueOf(entry.timestamp));
        try {
            int length = digest.length();
            // Two hex chars make one byte, so a 32-char digest yields a 16-byte IV; the digest
            // needs even length and only hex digits, as Character.digit returns -1 otherwise.
            byte[] iv = new byte[length / 2];
            int t = stateCounterB + 67;
            stateCounterA = t % 128;
            if (t % 2 != 0) {
            }
            int index = 0;
            while (true) {
                switch (index < length ? 1 : 0) {
                    case 0:
                        // Once every pair is decoded, the loop exits straight into encryption with
                        // the filled IV.
                        return encryptAes(iv, key, input);
                    default:
                        int t2 = stateCounterA + 31;
                        stateCounterB = t2 % 128;
                        if (t2 % 2 == 0) {
                        }
                        // Hex-decode the digest into the IV bytes.
                        iv[index / 2] = (byte) ((Character.digit(digest.charAt(index), 16) << 4) + Character.digit(digest.charAt(index + 1), 16));
                        // Stepping by two keeps index on the high nibble of each pair; "a1" gives
                        // (10 << 4) + 1 = 161, stored as byte -95.
                        index += 2;
                }
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException ignored) {
        }
        // Reached only after one of the caught setup exceptions; padding, block-size and buffer
        // errors still propagate to encrypt's caller.
        return null;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T lets checked reflection and cipher errors leave methods that do not
        // declare them; the method never returns.
        throw (T) thrown;
    }
}
