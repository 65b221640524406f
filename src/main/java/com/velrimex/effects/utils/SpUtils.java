/*
 * A small static wrapper over one private SharedPreferences file, with typed getters and putters
 * and a generic get that picks the typed read from the runtime type of its default. Each call
 * fetches the store again through MyApp.getContext(), so that context must be available before any
 * call. Every write goes through apply(), so a read straight after a put sees the new value while
 * the disk write happens in the background.
 */
package com.velrimex.effects.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrimex.effects.MyApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own key-value store, the file "effects_sp", apart from the preference screens' store.
 */
public class SpUtils {
    /**
     * Every method reads and writes this one file, so renaming it leaves earlier stored values
     * behind.
     */
    private static final String FILE_NAME = "effects_sp";

    private static SharedPreferences sp() {
        // Android caches SharedPreferences per file name, so calling this for each access returns
        // the same instance.
        return MyApp.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static float getFloat(String key, float def) {
        // Floats have no putFloat here; they are written only through put(key, float).
        return sp().getFloat(key, def);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * Returns a copy, so a caller may change it and put it back.
     */
    public static Set<String> getStringSet(String key, Set<String> def) {
        // Reads with a null default, so a missing key returns the caller's def object itself, and
        // only a stored set is copied.
        Set<String> set = sp().getStringSet(key, null);
        return set == null ? def : new HashSet<>(set);
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }

    public static void put(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, Set<String> value) {
        sp().edit().putStringSet(key, value).apply();
    }

    /**
     * Reads the key as the type of def (Integer, Long, Float, Boolean, String or Set); a missing
     * key, or a def of any other type, gives def.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        // A key stored under a type other than def's makes the typed getter throw
        // ClassCastException rather than fall back to def.
        if (!sp().contains(key)) {
            return def;
        }
        Object value;
        // For example, get("loveSize", 50) autoboxes 50 to an Integer and reads through getInt; a
        // null def matches no branch and comes back as null.
        if (def instanceof Integer) {
            value = getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = getLong(key, (Long) def);
        } else if (def instanceof Float) {
            value = getFloat(key, (Float) def);
        } else if (def instanceof Boolean) {
            value = getBoolean(key, (Boolean) def);
        } else if (def instanceof String) {
            value = getString(key, (String) def);
        } else if (def instanceof Set) {
            value = getStringSet(key, (Set<String>) def);
        } else {
            value = def;
        }
        return (T) value;
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
