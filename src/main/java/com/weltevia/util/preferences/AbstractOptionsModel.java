package com.weltevia.util.preferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * A group of options stored together in a {@link Preferences} node. Each instance field of a
 * subclass (neither static nor transient) is an option, named after the field. Subclasses need a
 * public no-argument constructor, which sets the defaults of options not yet stored.
 */
public abstract class AbstractOptionsModel {

    /**
     * The option fields, from the subclass up to this class.
     */
    private List options() {
        // The list is worked out anew on each call.
        List options = new ArrayList();
        // The walk stops before this class, so its own fields are never options; subclass fields
        // come before inherited ones.
        for (Class clazz = getClass(); clazz != AbstractOptionsModel.class; clazz = clazz.getSuperclass()) {
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                // Synthetic fields, such as an inner class's link to its outer instance, are
                // skipped. Make a field static or transient to keep it out of the options.
                if (!fields[i].isSynthetic() && (fields[i].getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    // This lets private fields be read and set.
                    fields[i].setAccessible(true);
                    options.add(fields[i]);
                }
            }
        }
        return options;
    }

    /**
     * @return each option name mapped to its value.
     */
    public final Map getValueHash() {
        Map values = new HashMap();
        try {
            for (Iterator i = options().iterator(); i.hasNext();) {
                Field option = (Field) i.next();
                // Names repeated across classes land on one key; the inherited field, read later,
                // wins.
                values.put(option.getName(), option.get(this));
            }
        } catch(IllegalAccessException ex) {
            // Wrapped so that callers need not declare a checked exception.
            throw new RuntimeException("Can't read options of " + getClass().getName(), ex);
        }
        return values;
    }

    /**
     * Reads every option stored in prefs, as {@link PrefsUtil#put(Preferences, AbstractOptionsModel)} wrote it;
     * options not stored keep their value.
     */
    public final void populateFromPreferences(Preferences prefs) {
        try {
            for (Iterator i = options().iterator(); i.hasNext();) {
                Field option = (Field) i.next();
                if (PrefsUtil.exists(prefs, option.getName(), option.getType())) {
                    option.set(this, PrefsUtil.get(prefs, option.getName(), option.getType()));
                }
            }
        } catch(IllegalAccessException ex) {
            throw new RuntimeException("Can't set options of " + getClass().getName() + " from " + prefs, ex);
        }
    }

    /**
     * Sets the options from a map as read from preferences: strings, and maps for structured
     * options. Options the map lacks keep their value.
     */
    public final void populateFromMap(Map map) {
        try {
            for (Iterator i = options().iterator(); i.hasNext();) {
                Field option = (Field) i.next();
                if (map.containsKey(option.getName())) {
                    Object raw = map.get(option.getName());
                    // A value that is not a Map must be a String, or the cast throws
                    // ClassCastException.
                    option.set(this, raw instanceof Map ? PrefsUtil.convertMap((Map) raw, option.getType())
                            : PrefsUtil.convertValue((String) raw, option.getType()));
                }
            }
        } catch(IllegalAccessException ex) {
            throw new RuntimeException("Can't set options of " + getClass().getName() + " from " + map, ex);
        }
    }
}
