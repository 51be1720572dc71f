/*
 * Builds Java objects from the engine's JSON text by reflection. A public entry parses the text,
 * then toValue walks it recursively and picks a conversion by target class. Nested values reuse
 * the renamer, but map keys do not. Reflection, cast and number failures come out as a
 * JSONException.
 */
package com.obvovan.ptouch.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the engine's JSON replies into objects. An object is made with its no-argument
 * constructor (private is fine) and each field is set from the JSON key of the same name, or of
 * the name the renamer maps the field name to. Enums are read from their id (getId()), dates
 * from milliseconds since 1970; maps take their key and value classes as type arguments.
 */
public final class JNIUtil {
    private JNIUtil() {
    }

    public static <T> T JSONObjectDeserialize(Class<T> type, String json, Map<String, String> renamer)
            throws JSONException {
        return JSONObjectDeserialize(type, new Class[0], json, renamer);
    }

    @SuppressWarnings("unchecked")
    public static <T> T JSONObjectDeserialize(Class<T> type, Class[] typeArguments, String json,
            Map<String, String> renamer) throws JSONException {
        // Null text is rejected here, while a JSON null inside the text becomes a null value.
        if (json == null) {
            throw new JSONException("No JSON");
        }
        return (T) toValue(type, typeArguments, new JSONObject(json), renamer);
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> JSONArrayDeserialize(Class<T> type, String json, Map<String, String> renamer)
            throws JSONException {
        if (json == null) {
            throw new JSONException("No JSON");
        }
        // Each element gets the same element class and no type arguments, and an empty array gives
        // an empty list.
        JSONArray array = new JSONArray(json);
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add((T) toValue(type, new Class[0], array.get(i), renamer));
        }
        return list;
    }

    private static Object toValue(Class<?> type, Class[] typeArguments, Object json, Map<String, String> renamer)
            throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        try {
            if (type == String.class) {
                // Any JSON value is taken as its text, so the number 12 becomes "12".
                return json.toString();
            } else if (type == int.class || type == Integer.class) {
                // Numbers are truncated, so 3.7 gives 3. A string such as "42" is parsed, and
                // "abc" raises NumberFormatException, which is wrapped below.
                return json instanceof Number ? ((Number) json).intValue() : Integer.valueOf(json.toString());
            } else if (type == long.class || type == Long.class) {
                return json instanceof Number ? ((Number) json).longValue() : Long.valueOf(json.toString());
            } else if (type == boolean.class || type == Boolean.class) {
                // A non-Boolean is true only if its text is "true" ignoring case, so "yes" or 1
                // gives false.
                return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
            } else if (type == double.class || type == Double.class) {
                return ((Number) json).doubleValue();
            } else if (type == Date.class) {
                return new Date(((Number) json).longValue());
            } else if (type.isEnum()) {
                // Linear search by getId(), so 4 gives ErrorCode.ERROR_COMMUNICATION_ERROR. An id
                // no constant has is an error.
                int id = ((Number) json).intValue();
                Method getId = type.getMethod("getId");
                for (Object constant : type.getEnumConstants()) {
                    if (((Number) getId.invoke(constant)).intValue() == id) {
                        return constant;
                    }
                }
                throw new JSONException("No " + type.getSimpleName() + " of id " + id);
            } else if (Map.class.isAssignableFrom(type)) {
                // typeArguments holds the key class, then the value class. Keys are converted
                // without the renamer, so key "3" becomes Integer 3.
                JSONObject object = (JSONObject) json;
                Map<Object, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(toValue(typeArguments[0], new Class[0], key, null),
                            toValue(typeArguments[1], new Class[0], object.get(key), renamer));
                }
                return map;
            }
            JSONObject object = (JSONObject) json;
            // A private no-argument constructor works because setAccessible lifts the access
            // check. A class without one fails.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object value = constructor.newInstance();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String key = field.getName();
                    if (renamer != null && renamer.containsKey(key)) {
                        key = renamer.get(key);
                    }
                    // Static fields and keys absent from the JSON are skipped, so those fields
                    // keep their constructor values.
                    if (Modifier.isStatic(field.getModifiers()) || !object.has(key)) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(value, toValue(field.getType(), new Class[0], object.get(key), renamer));
                }
            }
            return value;
        } catch (ReflectiveOperationException | ClassCastException | NumberFormatException e) {
            throw new JSONException("Cannot read " + type.getSimpleName() + ": " + e);
        }
    }
}
