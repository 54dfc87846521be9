package com.me.rmm.ads.util;

import com.adventnet.persistence.Persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of the sync plug-in and the store of the process.
 */
public class AdsCommonUtilExtn {

    private static final String MODULE_PREFIX = "module.";

    private static final Properties SETTINGS = new Properties();

    private static final Persistence PERSISTENCE = new Persistence();

    static {
        try (InputStream in = AdsCommonUtilExtn.class.getResourceAsStream("/rmm-sync.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the product id of the settings.
     */
    public static Long getProductId() {
        return Long.valueOf(SETTINGS.getProperty("product.id"));
    }

    /**
     * Returns the one store of the process.
     */
    public static Persistence getPersistence() {
        return PERSISTENCE;
    }

    /**
     * Returns the setting of that key, or null.
     */
    public static String getSetting(String key) {
        return SETTINGS.getProperty(key);
    }

    /**
     * Returns a new map of each module of the settings to its local table.
     */
    public static Map<String, String> getModuleTableMap() {
        Map<String, String> moduleTableMap = new HashMap<>();
        for (String key : SETTINGS.stringPropertyNames()) {
            if (key.startsWith(MODULE_PREFIX)) {
                moduleTableMap.put(key.substring(MODULE_PREFIX.length()), SETTINGS.getProperty(key));
            }
        }
        return moduleTableMap;
    }
}
