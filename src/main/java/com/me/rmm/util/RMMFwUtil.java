package com.me.rmm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * Helpers of the sync plug-in for request parameters, temporary files and probes.
 */
public class RMMFwUtil {

    /**
     * Returns a copy of the properties with every value URL-encoded (UTF-8) as a String.
     */
    public static Properties encodeProperties(Properties properties) {
        Properties encoded = new Properties();
        properties.forEach((key, value) -> encoded.put(key, URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8)));
        return encoded;
    }

    /**
     * Deletes every file of the map.
     */
    public static void deleteFiles(Map<String, File> fileMap) {
        for (File file : fileMap.values()) {
            file.delete();
        }
    }

    /**
     * Returns the PROBE_NAME of the customer's probe whose DISPLAY_NAME is the remote office, or
     * null when there is none.
     */
    public static String getProbeUniqueName(String remoteOfficeName, String customerName) throws DataAccessException {
        Persistence persistence = AdsCommonUtilExtn.getPersistence();
        Criteria customerCriteria = new Criteria(new Column("CustomerInfo", "CUSTOMERNAME"), customerName, QueryConstants.EQUAL);
        Row customer = persistence.get("CustomerInfo", customerCriteria).getFirstRow("CustomerInfo");
        if (customer == null) {
            return null;
        }
        Criteria probeCriteria = new Criteria(new Column("ProbeDetails", "DISPLAY_NAME"), remoteOfficeName, QueryConstants.EQUAL)
                .and(new Criteria(new Column("ProbeDetails", "CUSTOMER_ID"), customer.get("CUSTOMERID"), QueryConstants.EQUAL));
        DataObject probes = persistence.get("ProbeDetails", probeCriteria);
        return probes.isEmpty() ? null : (String) probes.getFirstRow("ProbeDetails").get("PROBE_NAME");
    }
}
