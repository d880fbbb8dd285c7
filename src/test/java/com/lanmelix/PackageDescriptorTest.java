/*
 * Two descriptors built from identical arguments must become unequal once one is set disabled, so
 * equals compares the enabled state and the constructor does not start it at false.
 */
package com.lanmelix;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PackageDescriptorTest {

    @Test
    public void descriptorsDifferingOnlyInEnabledAreNotEqual() {
        PackageDescriptor on = new PackageDescriptor("com.example.app", "App", "Label", 10L, 20L, false, false, false);
        PackageDescriptor off = new PackageDescriptor("com.example.app", "App", "Label", 10L, 20L, false, false, false);
        off.setEnabled(false);
        assertNotEquals(on, off);
    }
}
