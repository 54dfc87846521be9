// Stand-in for the persistence framework's Persistence (com.adventnet.persistence), which can't be
// had here: a small in-memory store of tables, with only the calls this project makes. It hands out
// copies, and update writes the updated rows back.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Persistence {

    private final Map<String, List<Row>> tables = new HashMap<>();

    /**
     * Returns copies of the table's rows that meet the criteria; all of them when it is null.
     */
    public synchronized DataObject get(String tableName, Criteria criteria) {
        DataObject dataObject = new DataObject();
        for (Row row : rows(tableName)) {
            if (criteria == null || criteria.matches(Map.of(tableName, row))) {
                dataObject.addRow(row.copy());
            }
        }
        return dataObject;
    }

    /**
     * Runs the query: its inner joins from the base table, then its criteria, then returns copies
     * of the rows of the selected tables.
     */
    public synchronized DataObject get(SelectQueryImpl query) {
        String baseTable = query.getTable().getTableName();
        List<Map<String, Row>> records = new ArrayList<>();
        for (Row row : rows(baseTable)) {
            records.add(Map.of(baseTable, row));
        }
        for (Join join : query.getJoins()) {
            List<Map<String, Row>> joined = new ArrayList<>();
            for (Map<String, Row> record : records) {
                for (Row referenced : rows(join.getReferencedTableName())) {
                    if (joins(join, record.get(join.getBaseTableName()), referenced)) {
                        Map<String, Row> next = new HashMap<>(record);
                        next.put(join.getReferencedTableName(), referenced);
                        joined.add(next);
                    }
                }
            }
            records = joined;
        }
        DataObject dataObject = new DataObject();
        Set<Row> handedOut = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Map<String, Row> record : records) {
            if (query.getCriteria() == null || query.getCriteria().matches(record)) {
                for (Column column : query.getSelectColumns()) {
                    Row row = record.get(column.getTableAlias());
                    if (row != null && handedOut.add(row)) {
                        dataObject.addRow(row.copy());
                    }
                }
            }
        }
        return dataObject;
    }

    /**
     * Adds a copy of every row of the data object to its table.
     */
    public synchronized void add(DataObject dataObject) {
        for (Row row : dataObject.getAllRows()) {
            rows(row.getOriginalTableName()).add(row.copy());
        }
    }

    /**
     * Writes the rows marked as updated back to the store.
     */
    public synchronized void update(DataObject dataObject) {
        for (Row row : dataObject.getUpdatedRows()) {
            row.writeBack();
        }
    }

    /**
     * Deletes the rows of the criteria's table that meet it.
     */
    public synchronized void delete(Criteria criteria) {
        String tableName = criteria.getTableName();
        rows(tableName).removeIf(row -> criteria.matches(Map.of(tableName, row)));
    }

    private List<Row> rows(String tableName) {
        return tables.computeIfAbsent(tableName, name -> new ArrayList<>());
    }

    private static boolean joins(Join join, Row base, Row referenced) {
        for (int i = 0; i < join.getBaseTableColumns().length; i++) {
            Object baseValue = base.get(join.getBaseTableColumns()[i]);
            if (baseValue == null || !Criteria.sameValue(baseValue, referenced.get(join.getReferencedTableColumns()[i]))) {
                return false;
            }
        }
        return true;
    }
}
