package com.lanmelix;

/**
 * An installed-app record.
 */
interface PackageEntry2 extends MapSource<String, Object> {
    String getLabel();

    String getPackage();
}
