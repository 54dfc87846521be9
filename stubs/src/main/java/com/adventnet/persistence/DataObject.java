// Stand-in for the persistence framework's DataObject (com.adventnet.persistence), which can't be
// had here: the rows handed out by or to the in-memory Persistence, and those marked as updated.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataObject {

    private final List<Row> rows = new ArrayList<>();
    private final List<Row> updatedRows = new ArrayList<>();

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /**
     * Returns the first row of the table, or null when it has none here.
     */
    public Row getFirstRow(String tableName) {
        Iterator<Row> tableRows = getRows(tableName);
        return tableRows.hasNext() ? tableRows.next() : null;
    }

    /**
     * Returns the first row of the table, or null when it has none here.
     */
    public Row getRow(String tableName) {
        return getFirstRow(tableName);
    }

    /**
     * Returns the rows of the table.
     */
    public Iterator<Row> getRows(String tableName) {
        return rows.stream().filter(row -> row.getOriginalTableName().equals(tableName)).iterator();
    }

    public void addRow(Row row) {
        rows.add(row);
    }

    /**
     * Marks the row as updated, for Persistence.update to write back.
     */
    public void updateRow(Row row) {
        updatedRows.add(row);
    }

    List<Row> getAllRows() {
        return rows;
    }

    List<Row> getUpdatedRows() {
        return updatedRows;
    }
}
