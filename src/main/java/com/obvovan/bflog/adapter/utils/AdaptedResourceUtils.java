/*
 * Loads Java properties files from the asset source that BfloggerBridge.getAppAssets() returns,
 * and reads single keys from them.
 */
package com.obvovan.bflog.adapter.utils;

import com.obvovan.bflog.adapter.impl.BfloggerBridge;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AdaptedResourceUtils {
    /**
     * Reloads and parses the whole file on every call, and returns null when the key is absent.
     */
    public static String readProperty(String filepath, String propertyKey) throws IOException {
        Properties properties = loadProperties(filepath);
        return properties.getProperty(propertyKey);
    }

    public static Properties loadProperties(String filepath) throws IOException {
        // The try-with-resources closes the asset stream whether loading succeeds or throws.
        try (
            InputStream propertiesFile = BfloggerBridge.getAppAssets().open(filepath)
        ) {
            Properties properties = new Properties();
            properties.load(propertiesFile);
            return properties;
        } catch (IOException e) {
            throw e;
        }
    }
}
