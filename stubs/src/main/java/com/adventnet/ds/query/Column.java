// Stand-in for the persistence framework's Column (com.adventnet.ds.query), which can't be had
// here: a table and column name, with only what this project calls.
package com.adventnet.ds.query;

public class Column {

    private final String tableName;
    private final String columnName;

    public Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    /**
     * Returns the column of the table; "*" stands for all of its columns.
     */
    public static Column getColumn(String tableName, String columnName) {
        return new Column(tableName, columnName);
    }

    public String getTableAlias() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }
}
