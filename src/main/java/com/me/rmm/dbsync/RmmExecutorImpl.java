package com.me.rmm.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Applies a sync row to the local table of its module.
 */
public class RmmExecutorImpl {

    private static Logger logger = Logger.getLogger("RMMDBSyncLogger");

    /**
     * Module name to local table, from the settings.
     */
    protected Map<String, String> moduleTableMap = AdsCommonUtilExtn.getModuleTableMap();

    /**
     * Returns the row's ROW_DETAILS.
     */
    public JSONObject getRowDetails(JSONObject jsonRow) {
        return jsonRow.getJSONObject("ROW_DETAILS");
    }

    /**
     * Returns the row's OLD_ROW_DETAILS, or an empty object when it has none.
     */
    public JSONObject getOldRowDetails(JSONObject jsonRow) {
        return jsonRow.optJSONObject("OLD_ROW_DETAILS", new JSONObject());
    }

    /**
     * Tells whether the row's PRODUCT_NAME is the product's name, case ignored.
     */
    public boolean isApplicableForProduct(JSONObject rowDetails, String productName) {
        return productName.equalsIgnoreCase(rowDetails.optString("PRODUCT_NAME"));
    }

    /**
     * Applies the row to its module's table: OPERATION 3 deletes the rows equal to ROW_DETAILS, 1
     * and 2 delete the rows equal to OLD_ROW_DETAILS (when given) and add ROW_DETAILS. Returns
     * "Success", or "Failed" when the module has no table or the store throws.
     */
    public String execute(JSONObject jsonRow) {
        String moduleName = jsonRow.getString("MODULE_NAME");
        String tableName = moduleTableMap.get(moduleName);
        if (tableName == null) {
            logger.log(Level.SEVERE, "No local table for module - " + moduleName);
            return "Failed";
        }
        try {
            Persistence persistence = AdsCommonUtilExtn.getPersistence();
            JSONObject rowDetails = getRowDetails(jsonRow);
            boolean delete = jsonRow.getInt("OPERATION") == 3;
            JSONObject deletedRow = delete ? rowDetails : getOldRowDetails(jsonRow);
            if (!deletedRow.isEmpty()) {
                Criteria criteria = null;
                for (String column : deletedRow.keySet()) {
                    Criteria equal = new Criteria(new Column(tableName, column), value(deletedRow, column), QueryConstants.EQUAL);
                    criteria = criteria == null ? equal : criteria.and(equal);
                }
                persistence.delete(criteria);
            }
            if (!delete) {
                Row row = new Row(tableName);
                for (String column : rowDetails.keySet()) {
                    row.set(column, value(rowDetails, column));
                }
                DataObject dataObject = new DataObject();
                dataObject.addRow(row);
                persistence.add(dataObject);
            }
            return "Success";
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in executor for module - " + moduleName, e);
            return "Failed";
        }
    }

    /**
     * Returns the column's value, JSON null as null.
     */
    private static Object value(JSONObject details, String column) {
        return details.isNull(column) ? null : details.get(column);
    }
}
