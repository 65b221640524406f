/*
 * Checks that SpUtils reads back each stored value through a default of the same type and gives
 * the default for an absent key, and that a returned set can change without altering what is
 * stored until it is put again.
 */
package com.velrimex.effects.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * SpUtils.get reads a key as its default's type; a missing key gives the default.
 */
@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    @Test
    public void getReadsByTheDefaultsTypeAndGivesTheDefaultWhenMissing() {
        SpUtils.put("vip", 42L);
        SpUtils.put("gifSpeed", 1.5f);
        SpUtils.put("onePlay", true);
        SpUtils.put("size", 7);
        SpUtils.put("name", "n");
        long vip = SpUtils.get("vip", 0L);
        assertEquals(42L, vip);
        // A delta of 0 demands an exact match, which holds because 1.5 is exact in float.
        assertEquals(1.5f, SpUtils.get("gifSpeed", 0f), 0f);
        assertEquals(true, SpUtils.get("onePlay", false));
        assertEquals(7, (int) SpUtils.get("size", 0));
        assertEquals("n", SpUtils.get("name", ""));
        assertEquals(5L, (long) SpUtils.get("missing", 5L));
    }

    @Test
    public void aSetReadBackIsACopyThatIsStoredOnlyWhenPut() {
        SpUtils.put("gifPath", Collections.singleton("a.gif"));
        Set<String> paths = SpUtils.get("gifPath", new HashSet<String>());
        // Changing the returned set must leave the stored one alone, so getStringSet still reads
        // only a.gif.
        paths.add("b.gif");
        assertEquals(Collections.singleton("a.gif"), SpUtils.getStringSet("gifPath", null));
        SpUtils.put("gifPath", paths);
        assertEquals(paths, SpUtils.get("gifPath", new HashSet<String>()));
    }
}
