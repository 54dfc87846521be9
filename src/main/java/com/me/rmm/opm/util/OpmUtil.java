/*
 * Fetches customer details for the current product through the REST API, returning the JSON object
 * response or null.
 */
package com.me.rmm.opm.util;

import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.Properties;

import org.json.JSONObject;

public class OpmUtil {


    public static JSONObject getCustomerInfo(Object customerId , Properties eventProperties) throws Exception{

        Long productId = AdsCommonUtilExtn.getProductId();
        RestAPI restAPI = new RestAPI();
        Properties headers = new Properties();
        headers.put("Content-Type","application/json");
        Properties eventProps = new Properties();
        // Copying into a new Properties keeps the customer ID entries added next out of the
        // caller's object.
        eventProps.putAll(eventProperties);
        eventProps.put("selCustomerID", customerId);
        eventProps.put("CustomerID", customerId);
        restAPI.setRequestHeaders(headers);
        Object response = restAPI.execute(productId, "GET_CUSTOMER_INFO", eventProps,new Properties());
        // Any result that is not a JSONObject, including null, yields null.
        if(response != null && response instanceof JSONObject) {
            return (JSONObject) response;
        }
        return null;
    }
}
