// Stand-in for the persistence framework's Join (com.adventnet.ds.query), which can't be had here:
// an inner join of two tables on equal columns.
package com.adventnet.ds.query;

public class Join {

    public static final int INNER_JOIN = 2;

    private final String baseTableName;
    private final String referencedTableName;
    private final String[] baseTableColumns;
    private final String[] referencedTableColumns;

    public Join(String baseTableName, String referencedTableName, String[] baseTableColumns,
            String[] referencedTableColumns, int joinType) {
        // Ignores joinType, so every join is inner, unlike the framework's.
        this.baseTableName = baseTableName;
        this.referencedTableName = referencedTableName;
        this.baseTableColumns = baseTableColumns;
        this.referencedTableColumns = referencedTableColumns;
    }

    public String getBaseTableName() {
        return baseTableName;
    }

    public String getReferencedTableName() {
        return referencedTableName;
    }

    public String[] getBaseTableColumns() {
        return baseTableColumns;
    }

    public String[] getReferencedTableColumns() {
        return referencedTableColumns;
    }
}
