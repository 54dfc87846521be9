// Stand-in for the persistence framework's SelectQueryImpl (com.adventnet.ds.query), which can't be
// had here: a base table, its inner joins, a criteria and the selected columns.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl {

    private final Table table;
    private final List<Join> joins = new ArrayList<>();
    private final List<Column> selectColumns = new ArrayList<>();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /**
     * Selects a column; the in-memory store hands out the whole rows of each selected table.
     */
    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public Table getTable() {
        return table;
    }

    public List<Join> getJoins() {
        return joins;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public List<Column> getSelectColumns() {
        return selectColumns;
    }
}
