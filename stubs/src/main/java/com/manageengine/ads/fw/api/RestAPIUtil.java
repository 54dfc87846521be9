// Stand-in for the framework's API registry (com.manageengine.ads.fw.api.RestAPIUtil), which can't
// be had here: gives each API name of a product a lasting id, and the name back for an id.
package com.manageengine.ads.fw.api;

import java.util.ArrayList;
import java.util.List;

public class RestAPIUtil {

    /**
     * Product id and API name of each id, at index id - 1.
     */
    private static final List<String> API_KEYS = new ArrayList<>();

    /**
     * Returns the id of the product's API of that name, made on its first use.
     */
    public static synchronized Long getAPIId(Long productId, String apiName) {
        String key = productId + ":" + apiName;
        if (!API_KEYS.contains(key)) {
            API_KEYS.add(key);
        }
        return (long) API_KEYS.indexOf(key) + 1;
    }

    /**
     * Returns the API name of the id.
     */
    public static synchronized String getAPIName(Long apiId) {
        String key = API_KEYS.get(apiId.intValue() - 1);
        return key.substring(key.indexOf(':') + 1);
    }
}
