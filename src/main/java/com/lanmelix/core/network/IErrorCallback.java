/*
 * Delivers an error of type E through a single callback method.
 */
package com.lanmelix.core.network;

public interface IErrorCallback<E> {

    void onError(E error);
}
