// Stand-in for the persistence framework's Criteria (com.adventnet.ds.query), which can't be had
// here: column-equals-value conditions joined with and, as the in-memory Persistence evaluates them.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Criteria {

    private final List<Column> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    /**
     * A condition that the column equals the value; EQUAL is the only comparator there is here.
     */
    public Criteria(Column column, Object value, int comparator) {
        // The comparator is ignored, so every condition tests equality, where the framework's
        // Criteria compares by the comparator given.
        columns.add(column);
        values.add(value);
    }

    private Criteria() {
    }

    /**
     * Returns a criteria that holds when both this and the other hold.
     */
    public Criteria and(Criteria other) {
        Criteria both = new Criteria();
        both.columns.addAll(columns);
        both.columns.addAll(other.columns);
        both.values.addAll(values);
        both.values.addAll(other.values);
        return both;
    }

    /**
     * Returns the table of the first condition.
     */
    public String getTableName() {
        return columns.get(0).getTableAlias();
    }

    /**
     * Tells whether the rows of a record, by table name, meet every condition.
     */
    public boolean matches(Map<String, Row> record) {
        for (int i = 0; i < columns.size(); i++) {
            Row row = record.get(columns.get(i).getTableAlias());
            if (row == null || !sameValue(row.get(columns.get(i).getColumnName()), values.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares two column values, numbers by value whatever their type.
     */
    public static boolean sameValue(Object first, Object second) {
        if (first instanceof Number && second instanceof Number) {
            return new BigDecimal(first.toString()).compareTo(new BigDecimal(second.toString())) == 0;
        }
        return Objects.equals(first, second);
    }
}
