/*
 * Keeps values in an LRU cache as encrypted, serialized bytes under string keys. put serializes a
 * value with SerializeUtility, encrypts it with a SecureUtility built from the constructor key,
 * and stores it wrapped in a ByteArrayWrapper. get and remove reverse these steps. To size each
 * entry, the cache decrypts and deserializes it and asks the ISizable value for its size.
 * Serialization failures are passed to CaughtExceptionManager and end as a null result or a
 * skipped put, not as a thrown exception.
 */
package com.lanmelix.core.util;

import com.lorrivel.CharMixer;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.security.ISecureUtility;
import com.lanmelix.core.security.SecureUtility;

public class SecuredCache<V extends ISizable> implements ICache {

  private static long decodeMask = -1441755201808554306L;

  /**
   * Holds only encrypted bytes; every read from it must be decrypted and then deserialized.
   */
  private ICache<String, ByteArrayWrapper> cache;
  private final ISecureUtility secureUtility;
  private final ISerialize<V> serializer;

  // Decodes an obfuscated string from its seed, data and key parts.
  private static String decode(String seed, String data, String key) {
    char[] keyChars = key.toCharArray();
    char[] dataChars = data.toCharArray();
    char[] seedChars = seed.toCharArray();
    char[] mixKey = keyChars.clone();
    char[] mixSeed = seedChars.clone();
    mixKey[0] ^= 0xb8e8;
    mixSeed[2] = (char) mixSeed[2];
    int length = dataChars.length;
    char[] result = new char[length];
    for (int i = 0; i < length; i++) {
      CharMixer.mixRound(mixKey, mixSeed, i);
      result[i] = (char) (int) (dataChars[i] ^ mixKey[(i + 3) % 4] ^ decodeMask);
    }
    return new String(result);
  }

  @Override
  public Object remove(Object key) throws NullPointerException {
    return this.remove((String)key);
  }

  public V remove(String key) {
    // A null key throws here, whereas get returns null for a null key.
    if (key == null) {
      throw new NullPointerException(decode("", "", "").intern());
    }
    // The entry is removed before it is decrypted, so a deserialization failure still drops it and
    // the call returns null.
    ByteArrayWrapper res = cache.remove(key);
    if (res == null) {
      return null;
    }
    try {
      byte[] decrypted = secureUtility.decrypt(res.getBytes ());
      return serializer.fromBytes(decrypted);
    }
    catch (SerializeException e) {
      CaughtExceptionManager.handleException(e);
    }
    return null;
  }

  @Override
  public void put(Object key, Object value) throws NullPointerException {
    this.put((String)key, (V)value);
  }

  public void put(String key, V value) {
    // Either argument being null throws. If serialization fails, the put is skipped and any
    // earlier value under the key stays in place.
    if ((key == null) || (value == null)) {
      throw new NullPointerException(decode("", "", "").intern());
    }
    byte[] bytesVal = null;
    try {
      bytesVal = serializer.toBytes(value);
    }
    catch (SerializeException e) {
      CaughtExceptionManager.handleException(e);
    }
    if ((bytesVal != null)) {
      bytesVal = secureUtility.encrypt(bytesVal);
      ByteArrayWrapper wr = new ByteArrayWrapper(bytesVal);
      cache.put(key, wr);
    }
  }

  @Override
  public Object get(Object key) {
    return this.get((String)key);
  }

  public V get(String key) {
    // A null key, a missing key and an entry that cannot be deserialized all return null.
    if ((key == null)) {
      return null;
    }
    ByteArrayWrapper value = cache.get(key);
    if ((value != null)) {
      try {
        byte[] decrypted = secureUtility.decrypt(value.getBytes ());
        return serializer.fromBytes(decrypted);
      }
      catch (SerializeException e) {
        CaughtExceptionManager.handleException(e);
      }
    }
    return null;
  }

  @Override
  public int size() {
    return cache.size();
  }

  @Override
  public void clearAll() {
    cache.clearAll();
  }

  public SecuredCache(int cacheSize, String key) {
    // The anonymous cache reaches secureUtility and serializer through owner. Those fields are
    // assigned after the cache is built, so sizing depends on them being set before any entry is
    // put.
    final SecuredCache owner = this;
    cache = new LruCache(cacheSize)
    {

      @Override
      protected final int sizeOf(Object entryKey, Object entryValue) {
        return sizeOfEntry((ByteArrayWrapper) entryValue);
      }

      private int sizeOfEntry(ByteArrayWrapper w) {
        ISizable v = null;
        try {
          byte[] decrypted = owner.secureUtility.decrypt(w.getBytes ());
          v = (ISizable) owner.serializer.fromBytes(decrypted);
        }
        catch (SerializeException e) {
          CaughtExceptionManager.handleException(e);
        }
        // An entry that fails to deserialize counts as size 0 toward the cache limit.
        return v != null ? v.sizeOf(): 0;
      }
    }
    ;
    // put, get, remove and sizing all use this one instance, so every stored byte array is
    // decrypted with the same key that encrypted it.
    secureUtility = new SecureUtility(key);
    serializer = new SerializeUtility<V>();
  }
}
