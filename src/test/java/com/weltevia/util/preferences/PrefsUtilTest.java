/*
 * Stores values, collections, arrays, maps and options models in java.util.prefs through PrefsUtil
 * and reads them back by the requested type. Each test works in one node of the user root and
 * removes it afterwards, so every test starts from an empty node.
 */
package com.weltevia.util.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class PrefsUtilTest {
    /**
     * A node of the user preference tree under this test's package and class name, created on
     * first use.
     */
    private final Preferences prefs = Preferences.userRoot().node("com/weltevia/util/preferences/PrefsUtilTest");

    /**
     * An options model held inside another, with a field that can hold a Rectangle.
     */
    public static class Window extends AbstractOptionsModel {
        public Rectangle bounds;
    }

    /**
     * Public instance fields of several kinds, including a nested model; the static field is there
     * to show that it is not stored.
     */
    public static class Options extends AbstractOptionsModel {
        public int width = 1;
        public String title = "untitled";
        public List recent = new ArrayList();
        public Window window = new Window();
        public static String notAnOption = "static";
    }

    /**
     * Deletes the test node and everything under it after each test.
     */
    @After
    public void removeNode() throws Exception {
        prefs.removeNode();
    }

    @Test
    public void valuesRoundTrip() {
        // One value of each supported type, including a negative int and a negative rectangle
        // coordinate.
        Object[] values = {"text", Integer.valueOf(-7), Boolean.TRUE, new Date(123456789L), new File("/tmp/x"),
            new Rectangle(10, -20, 300, 200), Double.valueOf(0.5)};
        for (int i = 0; i < values.length; i++) {
            PrefsUtil.put(prefs, "key" + i, values[i]);
            assertTrue(PrefsUtil.exists(prefs, "key" + i, values[i].getClass()));
            assertEquals(values[i], PrefsUtil.get(prefs, "key" + i, values[i].getClass()));
        }
        // Putting null removes the key, so it no longer exists and reads back as null.
        PrefsUtil.put(prefs, "key0", null);
        assertFalse(PrefsUtil.exists(prefs, "key0", String.class));
        assertNull(PrefsUtil.get(prefs, "key0", String.class));
    }

    @Test
    public void puttingNullRemovesAStoredCollection() {
        PrefsUtil.put(prefs, "list", Arrays.asList(new String[] {"a", "b"}));
        PrefsUtil.put(prefs, "list", null);
        assertFalse(PrefsUtil.exists(prefs, "list", List.class));
        // Putting null for a key never stored is accepted and leaves nothing behind.
        PrefsUtil.put(prefs, "never", null);
        assertFalse(PrefsUtil.exists(prefs, "never", List.class));
    }

    @Test
    public void collectionsAndMapsRoundTrip() {
        List list = new ArrayList();
        for (int i = 0; i < 12; i++) list.add("item" + i);
        // Twelve items; the list is then overwritten by a shorter one, and none of the old items
        // may remain.
        PrefsUtil.put(prefs, "list", list);
        assertEquals(list, PrefsUtil.get(prefs, "list", List.class));
        PrefsUtil.put(prefs, "list", Arrays.asList(new String[] {"short"}));
        assertEquals(Arrays.asList(new String[] {"short"}), PrefsUtil.get(prefs, "list", List.class));
        Set set = new LinkedHashSet(Arrays.asList(new String[] {"b", "a"}));
        PrefsUtil.put(prefs, "set", set);
        assertEquals(set, PrefsUtil.get(prefs, "set", Set.class));
        // Arrays read back as an array of the requested component type.
        PrefsUtil.put(prefs, "array", new Integer[] {Integer.valueOf(3), Integer.valueOf(4)});
        assertArrayEquals(new Integer[] {Integer.valueOf(3), Integer.valueOf(4)},
                          (Object[]) PrefsUtil.get(prefs, "array", Integer[].class));
        Map map = new HashMap();
        map.put("x", "1");
        map.put("nested", Arrays.asList(new String[] {"n"}));
        PrefsUtil.put(prefs, "map", map);
        Map read = (Map) PrefsUtil.get(prefs, "map", Map.class);
        assertEquals("1", read.get("x"));
        // A collection nested in a map reads back as a map from a four-digit index to each item,
        // here '0000' to 'n'.
        assertEquals("{0000=n}", read.get("nested").toString());
        // addToMap adds one entry to a stored map; populateMap copies a stored map into target
        // using the given key and value classes, so 2 comes back as an Integer.
        PrefsUtil.addToMap(prefs, "counts", "y", Integer.valueOf(2));
        Map target = new HashMap();
        PrefsUtil.populateMap((Map) PrefsUtil.get(prefs, "counts", Map.class), target, String.class, Integer.class);
        assertEquals(Integer.valueOf(2), target.get("y"));
        // Adding a list under an existing key replaces the old list instead of merging, so z holds
        // only 'c'.
        PrefsUtil.addToMap(prefs, "lists", "z", Arrays.asList(new String[] {"a", "b"}));
        PrefsUtil.addToMap(prefs, "lists", "z", Arrays.asList(new String[] {"c"}));
        assertEquals("{0000=c}", ((Map) PrefsUtil.get(prefs, "lists", Map.class)).get("z").toString());
    }

    @Test
    public void anOptionsModelRoundTrips() {
        Options options = new Options();
        options.width = 640;
        // A null field must read back as null, not as the default 'untitled'.
        options.title = null;
        options.recent.add("/tmp/a");
        options.window.bounds = new Rectangle(1, 2, 3, 4);
        PrefsUtil.put(prefs, "options", options);
        Options read = (Options) PrefsUtil.get(prefs, "options", Options.class);
        assertEquals(640, read.width);
        assertNull(read.title);
        assertEquals(options.recent, read.recent);
        assertEquals(new Rectangle(1, 2, 3, 4), read.window.bounds);

        // Writing a model straight into a node stores its fields there, and
        // populateFromPreferences reads them into an existing instance; static fields are not
        // written.
        PrefsUtil.put(prefs.node("node"), options);
        read = new Options();
        read.populateFromPreferences(prefs.node("node"));
        assertEquals(640, read.width);
        assertNull(prefs.node("node").get("notAnOption", null));

        // An array of options models round-trips as well.
        PrefsUtil.put(prefs, "windows", new Window[] {options.window});
        Window[] windows = (Window[]) PrefsUtil.get(prefs, "windows", Window[].class);
        assertEquals(new Rectangle(1, 2, 3, 4), windows[0].bounds);
    }
}
