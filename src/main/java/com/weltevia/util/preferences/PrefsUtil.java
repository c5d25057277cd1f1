/*
 * Stores typed values in a Preferences tree and reads them back, turning each value to a string
 * and each map, collection, object array or option model into a child node. On writing, put and
 * writeMap recurse through nested values; collections and arrays get zero-padded index keys so
 * their order survives. On reading, readMap rebuilds a sorted map tree from a node, convertMap
 * shapes it into the requested container type, and convertValue parses each scalar string. The
 * class keeps no state of its own apart from the shared logger.
 */
package com.weltevia.util.preferences;

import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Static helpers for storing and reading typed values, collections and
 * option models in a {@link Preferences} tree.
 */
public class PrefsUtil {

    // Private Constant(s)
    private final static Logger LOGGER = Logger.getLogger(PrefsUtil.class);

    // Constructor(s)
    private PrefsUtil() {
    }

    // STORE METHODS

    public final static void put(Preferences prefs, Object key, Object value) {
        String stringKey = toStorageString(key);
        // A null value deletes both a child node and a plain key under that name, because
        // whichever kind was written last is not known here.
        if (value == null) {
            try {
                // nodeExists is checked first because Preferences.node would create the missing
                // node just to remove it.
                if (prefs.nodeExists(stringKey)) prefs.node(stringKey).removeNode();
            } catch(BackingStoreException ex) {
                throw new RuntimeException("Error removing node", ex);
            }
            prefs.remove(stringKey);
            return;
        }
        if (isStructured(value.getClass())) {
            // The node is emptied first: after a five-element list, writing a three-element list
            // would otherwise leave keys 0003 and 0004 behind.
            PrefsUtil.clearNode(prefs.node(stringKey));
            PrefsUtil.writeMap(prefs.node(stringKey), asMap(value));
        } else {
            prefs.put(stringKey, PrefsUtil.toStorageString(value));
        }
    }

    /**
     * Replaces the whole content of the given node itself, not of a child, with the model's value
     * hash.
     */
    public final static void put(Preferences prefs, AbstractOptionsModel value) {
        PrefsUtil.clearNode(prefs);
        writeMap(prefs, value.getValueHash());
    }

    // RETRIEVAL METHODS

    public final static Object get(Preferences prefs, Object key, Class destClass) {
        String stringKey = toStorageString(key);
        
        if (Level.DEBUG.isGreaterOrEqual(LOGGER.getEffectiveLevel())) {
            LOGGER.debug("Looking for a " + destClass.getName() + " in " + prefs + " - " + stringKey);
        }
        
        // Option models read their own child node instead of going through readMap, and need a
        // public no-argument constructor; any failure is wrapped in a RuntimeException.
        if (AbstractOptionsModel.class.isAssignableFrom(destClass)) {
            try {
            	AbstractOptionsModel result = (AbstractOptionsModel) destClass.newInstance();
                result.populateFromPreferences(prefs.node(toStorageString(key)));
                return result;
            } catch(Exception ex) {
                throw new RuntimeException("Can't get " + prefs + " - " + key, ex);
            }
        }
        
        
        
        // Preferences.node creates a missing child, so a structured key that was never stored
        // yields an empty container instead of null.
        if (isStructured(destClass)) {
            return PrefsUtil.convertMap(PrefsUtil.readMap(prefs.node(stringKey)), destClass);
        } else {
            // A missing scalar key gives null, which convertValue passes straight through.
            return convertValue(prefs.get(stringKey, null), destClass);
        }        
    }

    public final static boolean exists(Preferences prefs, Object key, Class destClass) {
        String stringKey = toStorageString(key);
        try {
            // Structured types are looked up as child nodes and scalars as keys, so a scalar
            // stored under a name asked for as structured reports false.
            return isStructured(destClass) ? prefs.nodeExists(stringKey) : Arrays.asList(prefs.keys()).contains(stringKey);
        } catch(BackingStoreException ex) {
            throw new RuntimeException("Error determining node/key existence", ex);
        }
    }

    /**
     * Expects every key and value in srcMap to be a String, as readMap gives for a node with no
     * children; a nested map value fails the cast.
     */
    public final static void populateMap(Map srcMap, Map destMap, Class keyClass, Class valueClass) {
        Iterator keys = srcMap.keySet().iterator();
        while(keys.hasNext()) {
            String rawKey = (String) keys.next();
            String rawValue = (String) srcMap.get(rawKey);
            destMap.put(convertValue(rawKey, keyClass), convertValue(rawValue, valueClass));
        }
    }

    // UTILITY METHODS

    private final static Map readMap(Preferences prefs) {
        try {
            String[] keys = prefs.keys();
            String[] nodeKeys = prefs.childrenNames();
            // A TreeMap sorts the keys, which puts index keys back in write order: 0000, 0001, up
            // to 9999; past that a fifth digit appears and 10000 sorts before 1001.
            Map retVal = new TreeMap();

            for (int i = 0; i < keys.length; i++) {
                retVal.put(keys[i], prefs.get(keys[i], null));
            }
            
            // Children are added after plain keys, so a child node sharing a name with a key
            // replaces that key's string.
            for (int i = 0; i < nodeKeys.length; i++) {
                retVal.put(nodeKeys[i], PrefsUtil.readMap(prefs.node(nodeKeys[i])));
            }

            return Collections.unmodifiableMap(retVal);
        } catch(BackingStoreException ex) {
            throw new RuntimeException("Error reading preferences", ex);
        }
    }

    public final static void addToMap(Preferences prefs, String mapKey, Object indexKey, Object value) {
        // Adds or replaces one entry in the child node without clearing the entries already there.
        PrefsUtil.putEntry(prefs.node(mapKey), indexKey, value);
    }

    private final static void putEntry(Preferences prefs, Object entryKey, Object entryValue) {
        writeMap(prefs, Collections.singletonMap(entryKey, entryValue));
    }

    private final static void writeMap(Preferences prefs, Map map) {
        if (Level.DEBUG.isGreaterOrEqual(LOGGER.getEffectiveLevel())) {
            LOGGER.debug("Adding " + map + " to " + prefs + "...");
        }
       
        Iterator keys = map.keySet().iterator();
        while(keys.hasNext()) {
            Object rawKey = keys.next();
            Object rawValue = map.get(rawKey);
            String stringKey = toStorageString(rawKey);

            // Null values take the scalar branch and are stored as an empty string.
            if (rawValue != null && isStructured(rawValue.getClass())) {
                // Emptied first, so an earlier, longer collection leaves no elements behind.
                clearNode(prefs.node(stringKey));
                writeMap(prefs.node(stringKey), asMap(rawValue));
            } else {
                String stringValue = toStorageString(rawValue);
                // Preferences.put does not accept a null value, so null becomes "", which
                // convertValue later reads back as null.
                prefs.put(stringKey, stringValue == null ? "" : stringValue);
            }
        }
    }

    private final static void clearNode(Preferences prefs) {
        try {
            // Removes this node's keys and then every child, leaving the node itself in place.
            prefs.clear();
            String[] nodeKeys = prefs.childrenNames();
            for (int i = 0; i < nodeKeys.length; i++) {
                prefs.node(nodeKeys[i]).removeNode();
            }
        } catch(BackingStoreException ex) {
            throw new RuntimeException("Error clearing map", ex);
        }
    }

    // CONVERT METHODS

    private final static String toStorageString(Object obj) {
        if (obj == null) return null;
        if (obj instanceof String) return (String) obj;
        // A Date is stored as epoch milliseconds, which convertValue reads back through
        // Long.parseLong.
        if (obj instanceof Date) return Long.toString(((Date) obj).getTime());
        if (obj instanceof File) return ((File) obj).getPath();
        // A Rectangle becomes four comma-separated integers, for example "10, 20, 300, 400".
        if (obj instanceof Rectangle) return formatRectangle((Rectangle) obj);
        
        if (Level.DEBUG.isGreaterOrEqual(LOGGER.getEffectiveLevel())) {
	        if (!(obj instanceof Boolean) && !(obj instanceof Number)) {
	            LOGGER.debug("Unrecognized object: " + obj + " (class '" + obj.getClass().getName() + "')");
	        }
        }
        // Booleans and numbers fall through to toString, whose output the parse methods in
        // convertValue accept.
        return obj.toString();
    }

    final static Object convertValue(String sourceValue, Class destClass) {
        if (sourceValue == null) {
            return null;
        }
        
        // Empty strings read as null for every destination type, including String, matching how
        // writeMap stores null.
        if ("".equals(sourceValue)) {
            return null;
        }

        if (destClass.equals(String.class)) {
            return sourceValue;
        }

        if (destClass.equals(Boolean.TYPE) || destClass.equals(Boolean.class)) {
            // parseBoolean yields true only for "true" in any letter case; any other text gives
            // false.
            return new Boolean(Boolean.parseBoolean(sourceValue));
        }

        if (destClass.equals(Character.TYPE) || destClass.equals(Character.class)) {
            // Only the first character is kept; a longer stored string is cut to that character.
            return new Character(sourceValue.charAt(0));
        }

        if (destClass.equals(Byte.TYPE) || destClass.equals(Byte.class)) {
            return new Byte(Byte.parseByte(sourceValue));
        }

        if (destClass.equals(Short.TYPE) || destClass.equals(Short.class)) {
            return new Short(Short.parseShort(sourceValue));
        }

        if (destClass.equals(Integer.TYPE) || destClass.equals(Integer.class)) {
            return new Integer(Integer.parseInt(sourceValue));
        }

        if (destClass.equals(Long.TYPE) || destClass.equals(Long.class)) {
            return new Long(Long.parseLong(sourceValue));
        }

        if (destClass.equals(Float.TYPE) || destClass.equals(Float.class)) {
            return new Float(Float.parseFloat(sourceValue));
        }

        if (destClass.equals(Double.TYPE) || destClass.equals(Double.class)) {
            return new Double(Double.parseDouble(sourceValue));
        }

        if (destClass.equals(Date.class)) {
            return new Date(Long.parseLong(sourceValue));
        }

        if (destClass.equals(File.class)) {
            return new File(sourceValue);
        }
        
        if (destClass.equals(Rectangle.class)) {
        	return parseRectangle(sourceValue);
        }

        // Reached for any type not handled above, including structured types, which callers send
        // to convertMap instead.
        throw new RuntimeException("Unrecognized dest class: " + destClass.getName());
    }

    
    private static Rectangle parseRectangle(String string) {
		if (string == null || string.equals("")) {
			return null;
		}
		// Splits on every run of characters that are neither digits nor minus signs: "10, 20, 300,
		// 400" gives 10, 20, 300 and 400 as x, y, width and height.
		String[] coords = string.split("[^\\d\\-]+");
		return new Rectangle(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]),
							 Integer.parseInt(coords[2]), Integer.parseInt(coords[3]));
	}

	
	private static String formatRectangle(Rectangle rectangle) {
		if (rectangle == null) {
			return null;
		}
		// The int casts turn the double getters back into whole numbers, giving the format
		// parseRectangle expects.
		return (int)rectangle.getX() + ", " + (int)rectangle.getY() + ", " 
			+ (int)rectangle.getWidth() + ", " + (int)rectangle.getHeight();
	}

	private final static Map collectionToMap(Collection raw) {
        // A HashMap is enough here because the keys themselves carry the position and readMap
        // sorts them.
        Map retVal = new HashMap(raw.size());
        int keyCount = 0;
        // The pattern pads to four digits: element 0 gets key 0000 and element 12 gets 0012.
        DecimalFormat keyFmt = new DecimalFormat("0000");

        Iterator values = raw.iterator();
        while(values.hasNext()) {
            retVal.put(keyFmt.format(keyCount++), values.next());
        }

        return retVal;
    }
    private final static Object[] toArray(Collection raw, Class elementClass) {
        Object[] retVal = (Object[]) Array.newInstance(elementClass, raw.size());
        int valueCount = 0;

        Iterator values = raw.iterator();
        while(values.hasNext()) {
            // Elements of a structured type arrive from readMap as nested maps and are converted
            // recursively; all others arrive as strings.
            retVal[valueCount++] = isStructured(elementClass) ? PrefsUtil.convertMap((Map) values.next(), elementClass) : convertValue((String) values.next(), elementClass);
        }

        return retVal;
    }

    private final static boolean isStructured(Class clazz) {
        // Option models count as structured, so they are written as child nodes like maps.
        return Map.class.isAssignableFrom(clazz) || Collection.class.isAssignableFrom(clazz) || 
        	   clazz.isArray() || AbstractOptionsModel.class.isAssignableFrom(clazz);
    }

    private final static Map asMap(Object value) {
        if (value instanceof Map) {
            return (Map) value;
        } 
        
        if (value instanceof Collection) {
            return collectionToMap((Collection) value);
        }
        
        // Object arrays go through a list so they get the same index keys as collections.
        if (value instanceof Object[]) {
            return asMap(Arrays.asList((Object[]) value));
        } 
        
        // Arrays of primitives are not turned into maps; null is returned after logging an error.
        if (value.getClass().isArray()) {
            if (Level.ERROR.isGreaterOrEqual(LOGGER.getEffectiveLevel())) {
                LOGGER.error("Can't handle primitives yet.");
            }
            return null;
        } 
        
        if (value instanceof AbstractOptionsModel) {
        	return ((AbstractOptionsModel) value).getValueHash();
        }
        
        return null;
    }

    final static Object convertMap(Map raw, Class destClass) {
        if (Level.DEBUG.isGreaterOrEqual(LOGGER.getEffectiveLevel())) {
            LOGGER.debug("Attempting to convert " + raw + " to " + destClass.getName());
        }

        Map map_result;
        Collection col_result;
        try {
            if (Map.class.isAssignableFrom(destClass)) {
                // An interface type such as Map gets a TreeMap; a concrete class is built through
                // its no-argument constructor.
                map_result = destClass.isInterface() ? new TreeMap() : (Map) destClass.newInstance();
                map_result.putAll(raw);
                return map_result;
            } else if (Collection.class.isAssignableFrom(destClass)) {
                col_result =    (destClass.equals(Collection.class)) ? new ArrayList(raw.size()) :
                                (destClass.equals(List.class)) ? new ArrayList(raw.size()) :
                                (destClass.equals(Set.class)) ? new LinkedHashSet(raw.size()) :
                                (Collection) destClass.newInstance();
                // Values are added in key order when raw comes from readMap, so index-keyed lists
                // keep the order they were written in.
                col_result.addAll(raw.values());
                return col_result;
            } else if (Object[].class.isAssignableFrom(destClass)) {
                // The array is created with the declared component type, and each element is
                // converted to that type.
                return toArray(raw.values(), destClass.getComponentType());
            } else if (destClass.isArray()) {
                // Primitive arrays are not supported.
                if (Level.ERROR.isGreaterOrEqual(LOGGER.getEffectiveLevel())) {
                    LOGGER.error("Can't handle primitives yet.");
                }
                return null;
            } else if (AbstractOptionsModel.class.isAssignableFrom(destClass)) {
                AbstractOptionsModel model = (AbstractOptionsModel) destClass.newInstance();
                // The model fills itself from the raw map of strings and nested maps as readMap
                // built it.
                model.populateFromMap(raw);
                return model;
            } else {
                throw new RuntimeException("Can't convert map to " + destClass.getName());
            }
        } catch(Exception ex) {
            throw new RuntimeException("Can't convert map to " + destClass.getName(), ex);
        }
    }
}
