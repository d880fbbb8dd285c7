/*
 * Upload task for UserProfile whose error code, file path parts and encryption key all come from
 * decode, a private helper with its own four key chars. The file path is the SDK files directory
 * from SdkManager followed by three decoded parts. clearPersistence does nothing.
 */
package com.lanmelix;

import com.lorrivel.TeaDecipher;

final class PathSettings extends UploadTask<UserProfile> {
    private static char key0 = '\uecd9';
    private static char key2 = '\ub343';
    private static char key3 = '\ua4ec';
    private static char key1 = '\ua61e';

    // Decodes an encrypted string two chars at a time; the first decoded char holds the length.
    private static String decode(String s) {
        char[] encoded = s.toCharArray();
        char[] decoded = new char[encoded.length];
        char[] pair = new char[2];
        for (int i = 0; i < encoded.length; i += 2) {
            pair[0] = encoded[i];
            pair[1] = encoded[i + 1];
            TeaDecipher.decryptBlock(pair, key0, key1, key2, key3);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        return new String(decoded, 1, decoded[0]);
    }

    @Override
    final int getErrorCode() {
        // Integer.valueOf throws NumberFormatException if the decoded text is not a decimal
        // integer.
        return Integer.valueOf(decode("").intern()).intValue();
    }

    @Override
    protected final String getFilePath() {
        return SdkManager.getSDKFilesDir(getContext()) +
                decode("").intern() +
                decode("").intern() +
                decode("").intern();
    }

    @Override
    protected final String getEncryptionKey() {
        return decode("").intern();
    }

    @Override
    protected final void clearPersistence() {

    }
}
