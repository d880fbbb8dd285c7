/*
 * Wraps an Android SharedPreferences file so that every value is encrypted through an
 * ISecureUtility before being stored as a string, and keys can be encrypted too when encryptKeys
 * is set. Each put converts its value to text with String.valueOf, rejects null, applies the key
 * rule and hands off to storeEncrypted. Each getter applies the same key rule, checks the key is
 * present, then decrypts and parses the stored text. The getters rethrow some failures and report
 * and swallow the rest, falling back to the default. Lookups only find an entry if encrypt returns
 * the same text for a key on every call, and cursor and savedCursor are static, so all instances
 * share them.
 */
package com.lanmelix.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.Exceptions.SecurePreferencesException;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.ISecureUtility;
import com.lanmelix.core.security.SecureUtility;

import java.nio.ByteBuffer;

public class SecuredPreferences implements ISharedPreferences {
    /**
     * Counter pair that is rewritten throughout the class; each update takes a sum modulo 128,
     * keeping values in 0 to 127.
     */
    private static int savedCursor = 0;
    private static int cursor;
    // Encoded character table used by decodeConstant
    private static char[] decodeChars;
    /**
     * Long key that decodeConstant multiplies by each character index and mixes into the output.
     */
    private static long decodeKey;
    /**
     * Backing store that receives every read, write and removal.
     */
    private final SharedPreferences mPreferences;
    /**
     * When true, each key passes through encrypt before any lookup, write or removal, so stored
     * entry names are encrypted text.
     */
    private final boolean encryptKeys;
    private final ISecureUtility secureUtility;

    static {
        // Any Throwable raised here is rethrown unchanged, so the class fails to initialise rather
        // than running with an empty table.
        try {
            cursor = 1;
            char[] chars = new char[591];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 591);
            decodeChars = chars;
            decodeKey = 6361389846667521358L;
            new Logger();
            int i = savedCursor + 27;
            // savedCursor is still 0 here, so cursor becomes (0 + 27) % 128 = 27.
            cursor = i % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public SecuredPreferences(Context context, String preferencesName, ISecureUtility secureUtility, boolean encryptKeys) {
        // All three arguments are checked before any field is assigned, so a null leaves no
        // half-built instance.
        if (context == null || secureUtility == null || preferencesName == null) {
            throw new SecurePreferencesException(decodeConstant(14, 0, '\u2b89').intern());
        }
        // MODE_PRIVATE makes the named preferences file readable only by this app.
        this.mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.secureUtility = secureUtility;
        this.encryptKeys = encryptKeys;
    }

    /**
     * Unlike the context-based constructor, this one checks no argument for null and takes the
     * concrete SecureUtility type.
     */
    public SecuredPreferences(SharedPreferences sharedPreferences, SecureUtility secureUtility, boolean encryptKeys) {
        this.mPreferences = sharedPreferences;
        this.secureUtility = secureUtility;
        this.encryptKeys = encryptKeys;
    }

    // Encrypts the value and stores it under the given key
    private void storeEncrypted(String key, String value) throws SecurePreferencesException {
        int i = cursor + 93;
        savedCursor = i % 128;
        String encrypted = this.secureUtility.encrypt(value);
        // The caller has already applied the key rule, so only the value is encrypted here; commit
        // writes synchronously and its boolean result is not checked.
        this.mPreferences.edit().putString(key, encrypted).commit();
        int i1 = cursor + 27;
        savedCursor = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 35 / 0;
        }
    }

    // Decodes an obfuscated string constant from decodeChars
    private static String decodeConstant(int length, int offset, char mask) {
        char[] chars = new char[length];
        int index = 0;
        // Builds exactly length characters, reading from decodeChars starting at offset.
        while (index < length) {
            int i = cursor + 71;
            savedCursor = i % 128;
            if (i % 2 != 0) {
                chars[index] = (char) (int) ((decodeChars[offset * index] | index - decodeKey) % mask);
                index += 16;
            } else {
                // Each output character is the table character at offset + index, XORed with index
                // times decodeKey and with mask; the long result is narrowed to its low 16 bits.
                chars[index] = (char) (int) (decodeChars[offset + index] ^ index * decodeKey ^ mask);
                index++;
            }
            int i1 = savedCursor + 31;
            cursor = i1 % 128;
        }
        return new String(chars);
    }

    @Override
    public void clear() {
        int i = cursor + 3;
        savedCursor = i % 128;
        // Removes every entry in the underlying file, including entries not written through this
        // class.
        this.mPreferences.edit().clear().commit();
        if (i % 2 != 0) {
            int i1 = 28 / 0;
        }
    }

    @Override
    public boolean containsKey(String key) {
        int i = cursor + 19;
        savedCursor = i % 128;
        SharedPreferences sharedPreferences = this.mPreferences;
        // Stored entries live under encrypted keys in this mode, so the plain key is encrypted
        // before the lookup or it would not match.
        if (this.encryptKeys) {
            int i1 = savedCursor + 51;
            cursor = i1 % 128;
            key = this.secureUtility.encrypt(key);
            if (i1 % 2 == 0) {
                int i2 = 60 / 0;
            }
        }
        return sharedPreferences.contains(key);
    }

    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) throws SecurePreferencesException {
        int i = cursor + 85;
        savedCursor = i % 128;
        if (this.encryptKeys) {
            key = this.secureUtility.encrypt(key);
        } else {
            int i1 = cursor + 123;
            savedCursor = i1 % 128;
        }
        // A missing key returns defaultValue unchanged, even when it is null.
        if (this.mPreferences.contains(key)) {
            int i1 = cursor + 89;
            savedCursor = i1 % 128;
            String string = this.mPreferences.getString(key, String.valueOf(defaultValue));
            // SecurePreferencesException and NullPointerException are reported and rethrown; any
            // other Throwable is only reported, leaving defaultValue as the result.
            try {
                // Boolean.valueOf yields true only for "true" in any case; any other decrypted
                // text, such as "yes", gives false without an exception.
                Boolean value = Boolean.valueOf(this.secureUtility.decrypt(string));
                if (i1 % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                defaultValue = value;
            } catch (SecurePreferencesException e) {
                CaughtExceptionManager.handleException(e);
                throw e;
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                throw e;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        return defaultValue;
    }

    @Override
    public Double getDouble(String key, Double defaultValue) {
        if (this.encryptKeys) {
            int i = savedCursor + 81;
            cursor = i % 128;
            key = this.secureUtility.encrypt(key);
            if (i % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }
        if (this.mPreferences.contains(key)) {
            int i = savedCursor + 83;
            cursor = i % 128;
            String string = this.mPreferences.getString(key, String.valueOf(defaultValue));
            // Every failure here is reported and swallowed, including a NumberFormatException for
            // text like "abc", so this getter never throws from decryption or parsing.
            try {
                defaultValue = Double.valueOf(this.secureUtility.decrypt(string));
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        return defaultValue;
    }

    @Override
    public Integer getInt(String key, Integer defaultValue) throws SecurePreferencesException {
        int i = savedCursor + 115;
        cursor = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        if (this.encryptKeys) {
            int i1 = savedCursor + 101;
            cursor = i1 % 128;
            key = this.secureUtility.encrypt(key);
        }
        if (this.mPreferences.contains(key)) {
            String string = this.mPreferences.getString(key, String.valueOf(defaultValue));
            try {
                // Integer.valueOf rejects text such as "3.5" or "3000000000" with a
                // NumberFormatException, which falls to the last catch and returns the default.
                defaultValue = Integer.valueOf(this.secureUtility.decrypt(string));
                int i1 = savedCursor + 125;
                cursor = i1 % 128;
            } catch (SecurePreferencesException e) {
                CaughtExceptionManager.handleException(e);
                throw e;
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                throw e;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        return defaultValue;
    }

    @Override
    public Long getLong(String key, Long defaultValue) throws SecurePreferencesException {
        int i = savedCursor + 73;
        cursor = i % 128;
        if (i % 2 == 0) {
            int i1 = 53 / 0;
        }
        if (this.encryptKeys) {
            key = this.secureUtility.encrypt(key);
            int i1 = cursor + 109;
            savedCursor = i1 % 128;
        }
        if (this.mPreferences.contains(key)) {
            String string = this.mPreferences.getString(key, String.valueOf(defaultValue));
            try {
                // Text outside the long range, such as "9223372036854775808", fails to parse and
                // returns the default through the final catch.
                defaultValue = Long.valueOf(this.secureUtility.decrypt(string));
            } catch (SecurePreferencesException e) {
                CaughtExceptionManager.handleException(e);
                throw e;
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                throw e;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) throws SecurePreferencesException {
        int i = cursor + 53;
        savedCursor = i % 128;
        if (i % 2 != 0) {
            int i1 = 10 / 0;
        }
        String storedKey;
        // The encrypted key goes into a separate local, so key keeps the caller's plain text.
        if (this.encryptKeys) {
            storedKey = this.secureUtility.encrypt(key);
        } else {
            storedKey = key;
        }
        if (this.mPreferences.contains(storedKey)) {
            int i1 = cursor + 111;
            savedCursor = i1 % 128;
            String string = this.mPreferences.getString(storedKey, defaultValue);
            try {
                // A successful decrypt returns at once; a swallowed failure falls through to
                // return the caller's default.
                defaultValue = this.secureUtility.decrypt(string);
                return defaultValue;
            } catch (SecurePreferencesException e) {
                CaughtExceptionManager.handleException(e);
                throw e;
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                throw e;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        int i1 = cursor + 95;
        savedCursor = i1 % 128;
        return defaultValue;
    }

    @Override
    public void putBoolean(String key, Boolean value) throws NullPointerException {
        int i = cursor + 3;
        savedCursor = i % 128;
        // A null value is rejected before anything is written; the key itself is not checked for
        // null here.
        if (value == null) {
            throw new NullPointerException(decodeConstant(22, 45, '\u827c').intern());
        }
        if (this.encryptKeys) {
            key = this.secureUtility.encrypt(key);
        } else {
            int i1 = savedCursor + 101;
            cursor = i1 % 128;
        }
        // The value is stored as its text form, so true is stored as "true", which getBoolean
        // parses back.
        storeEncrypted(key, String.valueOf(value));
    }

    @Override
    public void putDouble(String key, Double value) throws NullPointerException {
        int i = cursor + 101;
        savedCursor = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (value == null) {
            throw new NullPointerException(decodeConstant(22, 45, '\u827c').intern());
        }
        if (this.encryptKeys) {
            key = this.secureUtility.encrypt(key);
        } else {
            int i1 = savedCursor + 83;
            cursor = i1 % 128;
        }
        // For example 1.5 is stored as "1.5", which getDouble turns back through Double.valueOf.
        storeEncrypted(key, String.valueOf(value));
    }

    @Override
    public void putInt(String key, Integer value) throws NullPointerException {
        int i = cursor + 75;
        savedCursor = i % 128;
        if (i % 2 != 0) {
            int i1 = 98 / 0;
        }
        if (value == null) {
            throw new NullPointerException(decodeConstant(22, 45, '\u827c').intern());
        }
        if (this.encryptKeys) {
            int i1 = savedCursor + 101;
            cursor = i1 % 128;
            key = this.secureUtility.encrypt(key);
            if (i1 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } else {
            int i1 = savedCursor + 7;
            cursor = i1 % 128;
        }
        // For example 42 is stored as "42", which both getInt and getLong can parse back.
        storeEncrypted(key, String.valueOf(value));
        int i1 = savedCursor + 93;
        cursor = i1 % 128;
    }

    @Override
    public void putLong(String key, Long value) throws NullPointerException {
        if (value == null) {
            throw new NullPointerException(decodeConstant(22, 45, '\u827c').intern());
        }
        if (this.encryptKeys) {
            int i = savedCursor + 5;
            cursor = i % 128;
            key = this.secureUtility.encrypt(key);
            if (i % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            int i1 = savedCursor + 1;
            cursor = i1 % 128;
        }
        // A value outside the int range, such as 3000000000L, reads back correctly only through
        // getLong; getInt returns its default.
        storeEncrypted(key, String.valueOf(value));
    }

    @Override
    public void putString(String key, String value) throws NullPointerException {
        if (value == null) {
            throw new NullPointerException(decodeConstant(22, 45, '\u827c').intern());
        }
        if (this.encryptKeys) {
            int i = cursor + 37;
            savedCursor = i % 128;
            key = this.secureUtility.encrypt(key);
            int i1 = cursor + 39;
            savedCursor = i1 % 128;
        }
        // The string is encrypted as given; an empty string is accepted because only null is
        // rejected.
        storeEncrypted(key, value);
    }

    @Override
    public void removeValue(String key) {
        int i = cursor + 91;
        savedCursor = i % 128;
        // One editor serves both branches, and each branch commits its own removal.
        SharedPreferences.Editor editor = this.mPreferences.edit();
        if (i % 2 != 0) {
            ((SecuredPreferences) null).superHashCode();
        }
        // Without key encryption the plain key names the stored entry and is removed directly.
        if (!this.encryptKeys) {
            editor.remove(key).commit();
            return;
        }
        int i1 = cursor + 31;
        savedCursor = i1 % 128;
        // The key must be encrypted the same way as when it was written, or no entry is removed.
        key = this.secureUtility.encrypt(key);
        if (i1 % 2 != 0) {
            int i2 = 20 / 0;
        }
        editor.remove(key).commit();
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // as is, and the RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }

    private int superHashCode() {
        // Calls Object's hashCode directly, bypassing any override in this class.
        return super.hashCode();
    }
}
