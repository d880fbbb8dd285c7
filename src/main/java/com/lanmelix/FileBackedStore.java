package com.lanmelix;

import com.lanmelix.core.Exceptions.ExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A persistent store that merges a new value with the previously stored one before saving.
 *
 * @param <T> The type to merge
 */
abstract class FileBackedStore<T> extends PersistentStore<T> {

    private static char[] decodeTable = new char[]{};
    private static int decodeShift = 259;

    static {
        new Logger();
    }

    /**
     * Necessary for carrying over T -> T merge.
     *
     * @param oldContent
     * @param newContent
     * @return T merged item.
     */
    abstract T mergeValues(T oldContent, T newContent);

    /**
     * Merge a value with the stored one and save the result. If the merge gives nothing, the stored
     * file is deleted.
     *
     * @param value The object to serialize to file.
     * @throws IOException
     */
    @Override
    protected final void saveValue(T value) throws IOException{
        decodeString("").intern();

        Object previousLoaded = null;

        // Load if we have a persistence.
        if (this.persistence != null){
            try {
                previousLoaded = this.persistence.read();
                String[] params = new String[1];  params[0] = previousLoaded.toString();
                decodeString("").intern();
            } catch (FileNotFoundException fnfe) {
                decodeString("").intern();
            } catch (Throwable e) {
                decodeString("").intern();
                ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
                deleteStoredFile(true);
            }
        }

        T output;
        try {
            // Subclass-specific merging logic
            output = this.mergeValues((T) previousLoaded, value);

            if (output != null){
                super.saveValue(output);
                decodeString("").intern();
                String[] params = new String[1];  params[0] = output.toString();
                return;
            }
        }
        catch (SerializeException se) {
            decodeString("").intern();
            ExceptionManager.handleCaughtException(se, SDKSection.DC.getValue());
            return;
        }

        if (this.persistence != null) {
            deleteStoredFile(false);
        }
    }

    /**
     * Delete the persistence, leaving everything in a clean state.
     *
     * @param reportFailure whether a missing file is reported to the exception manager
     */
    private void deleteStoredFile(boolean reportFailure) {
        try {
            this.persistence.delete();
        }catch(FileNotFoundException fnfe){
            decodeString("").intern();
            if(reportFailure){
                ExceptionManager.handleCaughtException(fnfe, SDKSection.DC.getValue());
            }
        }
    }

    /**
     * Decodes an obfuscated string by reading its bytes backwards through the decode table.
     */
    private static String decodeString(String s) {
        try {
            byte[] bytes = s.getBytes("");
            int length = bytes.length;
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (decodeTable[bytes[length - 1 - i] + 127] - decodeShift);
            }
            return new String(chars);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
