// Stand-in for the persistence framework's Row (com.adventnet.persistence), which can't be had here:
// the column values of one row of a table. Whole numbers are kept as Long, as BIGINT columns give them.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row {

    private final String tableName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * The stored row that this one was copied from, written back on update.
     */
    private Row stored;

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    /**
     * Sets the column's value, an Integer, Short or Byte as a Long.
     */
    public void set(String columnName, Object value) {
        boolean wholeNumber = value instanceof Integer || value instanceof Short || value instanceof Byte;
        values.put(columnName, wholeNumber ? Long.valueOf(((Number) value).longValue()) : value);
    }

    public String getOriginalTableName() {
        return tableName;
    }

    public List<String> getColumns() {
        return new ArrayList<>(values.keySet());
    }

    /**
     * Returns a copy that remembers this row as the one to write back to.
     */
    Row copy() {
        Row copy = new Row(tableName);
        copy.values.putAll(values);
        copy.stored = this;
        return copy;
    }

    /**
     * Writes this copy's values back to the stored row.
     */
    void writeBack() {
        if (stored != null) {
            stored.values.clear();
            stored.values.putAll(values);
        }
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
