/*
 * Reports a size for an object through sizeOf.
 */
package com.lanmelix.core.util;

public interface ISizable {

    int sizeOf();
}
