/*
 * Checked exception that carries the runtime error from Base64 encoding or decoding as its cause.
 */
package com.belbelix.sdk.utils;

public class Base64Exception extends Exception {

    public Base64Exception(Throwable cause) {
        super(cause);
    }
}
