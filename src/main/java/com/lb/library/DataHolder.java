package com.lb.library;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide map for handing large objects between screens without putting them in a Bundle.
 * Values are lost with the process.
 */
public class DataHolder {

    private static final Map<String, Object> DATA = new HashMap<>();

    /**
     * Stores value under key, replacing any earlier one; a null value removes the key.
     */
    public static void put(String key, Object value) {
        synchronized (DATA) {
            if (value == null) {
                DATA.remove(key);
            } else {
                DATA.put(key, value);
            }
        }
    }

    /**
     * The value under key, or null. With remove true the key is cleared, so the value is handed
     * over once.
     */
    public static Object get(String key, boolean remove) {
        synchronized (DATA) {
            return remove ? DATA.remove(key) : DATA.get(key);
        }
    }
}
