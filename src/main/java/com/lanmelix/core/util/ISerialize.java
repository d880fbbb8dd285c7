/*
 * Converts objects of type T to bytes and back.
 */
package com.lanmelix.core.util;

public interface ISerialize<T> {

    T fromBytes(byte[] bytes) throws NullPointerException, SerializeException;

    byte[] toBytes(T object) throws NullPointerException, SerializeException;
}
