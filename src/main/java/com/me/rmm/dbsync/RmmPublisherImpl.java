package com.me.rmm.dbsync;

import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Publishes local rows as sync rows of their modules, kept in order for the host to send.
 */
public class RmmPublisherImpl {

    /**
     * Local table to module name, from the settings.
     */
    protected Map<String, String> tableModuleMap = new HashMap<>();

    private final List<JSONObject> publishedRows = new ArrayList<>();

    public RmmPublisherImpl() {
        AdsCommonUtilExtn.getModuleTableMap().forEach((module, table) -> tableModuleMap.put(table, module));
    }

    /**
     * Publishes the row with all of its columns.
     */
    public void addRow(Row row) throws Exception {
        publish(row, row.getColumns());
    }

    /**
     * Publishes the row with the listed columns.
     */
    public void addRow(Row row, List<String> colList) throws Exception {
        publish(row, colList);
    }

    /**
     * Returns the published sync rows in order.
     */
    public List<JSONObject> getPublishedRows() {
        return publishedRows;
    }

    /**
     * Adds an add-operation sync row of the row's module with the columns.
     */
    private void publish(Row row, List<String> colList) {
        JSONObject rowDetails = new JSONObject();
        for (String column : colList) {
            Object value = row.get(column);
            rowDetails.put(column, value == null ? JSONObject.NULL : value);
        }
        JSONObject syncRow = new JSONObject();
        syncRow.put("MODULE_NAME", tableModuleMap.get(row.getOriginalTableName()));
        syncRow.put("OPERATION", 1);
        syncRow.put("ROW_DETAILS", rowDetails);
        publishedRows.add(syncRow);
    }
}
