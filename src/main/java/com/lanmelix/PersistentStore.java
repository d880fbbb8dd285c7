/*
 * Abstract job that gets a value from its subclass and writes it through an encrypted file
 * persistence built from the subclass's path and key. initialize creates the
 * SecuredFilePersistence once and then calls loadValue, which asks readValue for the value and
 * saves it when it is non-null. Any Throwable is passed to ExceptionManager under the DC section
 * and becomes TaskState.FAILURE. Subclasses supply readValue, getFilePath and getEncryptionKey.
 */
package com.lanmelix;

import com.lorrivel.SboxBlockCipher;
import com.lanmelix.core.Exceptions.ExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.storage.IPersistence;
import com.lanmelix.core.storage.SecuredFilePersistence;
import com.lanmelix.core.util.SerializeException;

import java.io.IOException;

abstract class PersistentStore<T> extends BaseJob {
    private static int[] keySchedule = new int[]{};
    protected IPersistence<T> persistence;

    static {
        new Logger();
    }

    private T loadValue() {

        // When loadValue is called from initialize, persistence is already set, so this branch is
        // skipped.
        if (persistence == null) {

            String filePath = this.getFilePath();
            String encryptionKey = this.getEncryptionKey();

            persistence = new SecuredFilePersistence<>(filePath, encryptionKey);
        }

        T value = readValue(); // readValue implemented by subclass

        if (value != null) {
            try {
                if (persistence != null) {
                    saveValue(value);
                }

            } catch (SerializeException | IOException e) {
                ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
                decode(new int[]{}, 22).intern();
                return null;
            }
        }


        return value;
    }

    // Decodes an encrypted string: each pair of ints holds four chars that are decrypted as one block.
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        // Each int carries two 16-bit chars with the high half first, so the output holds twice as
        // many chars as data has ints.
        char[] out = new char[data.length << 1];
        // Cloning keeps any change the cipher makes to the key local to this call.
        int[] key = keySchedule.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            SboxBlockCipher.encryptBlock(block, key, false);
            out[i << 1] = block[0];
            out[(i << 1) + 1] = block[1];
            out[(i << 1) + 2] = block[2];
            out[(i << 1) + 3] = block[3];
        }
        return new String(out, 0, length);
    }

    protected void saveValue(T value) throws IOException, SerializeException {
        decode(new int[]{}, 10).intern();
        persistence.save(value);
    }

    @Override
    protected final int initialize() {
        try {
            if (persistence == null) {
                persistence = new SecuredFilePersistence<>(getFilePath(), getEncryptionKey());
            }
            loadValue();
        } catch (Throwable e) {
            ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
            decode(new int[]{}, 22).intern();
            return TaskState.FAILURE;
        }

        return TaskState.SUCCESS;
    }

    abstract T readValue();

    protected abstract String getFilePath();
    protected abstract String getEncryptionKey();
}
