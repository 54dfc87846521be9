// Stand-in for the persistence framework's Table (com.adventnet.ds.query), which can't be had
// here: a table name, with only what this project calls.
package com.adventnet.ds.query;

public class Table {

    private final String tableName;

    private Table(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns the table of that name.
     */
    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public String getTableName() {
        return tableName;
    }
}
