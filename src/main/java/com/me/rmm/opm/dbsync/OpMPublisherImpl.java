/*
 * Filters rows before the inherited publisher sees them. Rows from tables mapped to the
 * RMMBuildHistory module are forwarded only when their PARAM_NAME matches one build-number key,
 * ignoring case, and all other rows pass straight through.
 */
package com.me.rmm.opm.dbsync;

import com.adventnet.persistence.Row;
import com.me.rmm.dbsync.RmmPublisherImpl;

import java.util.List;

public class OpMPublisherImpl extends RmmPublisherImpl {

    @Override
    public void addRow(final Row row) throws Exception {
        super.addRow(row);
    }

    // Build history rows are only published for the OpManager RMM framework build number
    @Override
    public void addRow(final Row row, final List<String> colList) throws Exception {
        String tableName = row.getOriginalTableName();
        // The module comes from the parent's table-to-module map, keyed by the row's original
        // table name.
        String module = tableModuleMap.get(tableName);
        if (module.equals("RMMBuildHistory")){
            String param_name = (String)row.get("PARAM_NAME");
            if (param_name.equalsIgnoreCase("OpManager_RMM_FW_BUILDNUMBER")){
                super.addRow(row, colList);
            }
        }
        else {
            super.addRow(row,colList);
        }
    }
}
