package com.me.rmm.ads;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Checks the replies of the product's REST API.
 */
public class RmmApiErrorHandling {

    private static Logger logger = Logger.getLogger("RMMDBSyncLogger");

    /**
     * Returns "Failed" (logged) when the reply is null or a JSON object with an "error" key, else
     * "Success".
     */
    public static String apiResponseCheck(Long productId, Object response) {
        if (response == null || (response instanceof JSONObject && ((JSONObject) response).has("error"))) {
            logger.log(Level.SEVERE, "API call of product " + productId + " failed :: Response :: " + response);
            return "Failed";
        }
        return "Success";
    }
}
