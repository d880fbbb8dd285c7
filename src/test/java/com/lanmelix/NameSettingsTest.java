/*
 * Checks NameSettings' map export and equality. toMap gives four entries, gives equal maps for
 * equal constructor arguments, and changes in exactly one value when setShared(true) is called;
 * equals separates settings that differ only in the second argument or only in the last flag.
 */
package com.lanmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NameSettingsTest {

    @Test
    public void toMapExportsTheSettingsAndFollowsTheSharedFlag() {
        NameSettings settings = new NameSettings(Arrays.asList("a.b", "c.d"), 2, true, false);
        Map<String, Object> before = settings.toMap();
        assertEquals(4, before.size());
        assertEquals(before, new NameSettings(Arrays.asList("a.b", "c.d"), 2, true, false).toMap());

        settings.setShared(true);
        Map<String, Object> after = settings.toMap();
        assertEquals(before.keySet(), after.keySet());
        int changed = 0;
        for (String key : before.keySet()) {
            // equals is called on the old value, so a null value in the map would throw
            // NullPointerException here.
            if (!before.get(key).equals(after.get(key))) {
                changed++;
            }
        }
        // Exactly one of the four values must differ after setShared, and the set of keys must
        // stay the same.
        assertEquals(1, changed);
    }

    @Test
    public void equalsTellsInactiveSettingsApartByRevisionAndSharedFlag() {
        NameSettings settings = new NameSettings(Arrays.asList("a.b"), 1, false, false);
        assertEquals(settings, new NameSettings(Arrays.asList("a.b"), 1, false, false));
        assertNotEquals(settings, new NameSettings(Arrays.asList("a.b"), 2, false, false));
        assertNotEquals(settings, new NameSettings(Arrays.asList("a.b"), 1, false, true));
    }
}
