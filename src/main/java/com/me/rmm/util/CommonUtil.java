package com.me.rmm.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * Conversions shared by the sync plug-in.
 */
public class CommonUtil {

    /**
     * Returns a mutable map of the JSON object, JSON null as null.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject json) {
        return json.toMap();
    }
}
