/*
 * Reads properties files through AdaptedResourceUtils. It also collects the keys that start with
 * "default." into a map, with that prefix removed.
 */
package com.obvovan.bflog.utils;

import com.obvovan.bflog.adapter.utils.AdaptedResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ResourceUtils {
    public static Map<String, String> readDefaultProperties(String filepath) throws IOException {
        Properties properties = loadProperties(filepath);
       
        Map<String, String> defaultProperties = new HashMap<>();
       
        // Keys and values loaded from a file are Strings, so toString returns them as they are.
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
           
            if(key.startsWith("default.")) {
                // replaceFirst takes a regular expression, but the key starts with the prefix, so
                // the first match is the prefix itself; default.level=INFO becomes level=INFO.
                defaultProperties.put(key.replaceFirst("default.", ""), value);
            }
        }

        return defaultProperties;
    }
    
    /**
     * Reloads the file on every call and returns null for a missing key.
     */
    public static String readProperty(String filepath, String propertyKey) throws IOException {
        Properties properties = loadProperties(filepath);

        return properties.getProperty(propertyKey);
    }

    public static Properties loadProperties(String filepath) throws IOException {
        return AdaptedResourceUtils.loadProperties(filepath);
    }
}
