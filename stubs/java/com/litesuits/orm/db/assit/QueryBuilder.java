// Stand-in for LiteOrm (com.litesuits.orm), which no Maven repository serves: only what this app calls.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A query on the table of one model class: conditions (whereEquals and a where clause with '?'
 * placeholders, joined with AND) and an order. Values are passed as SQL parameters.
 */
public class QueryBuilder<T> {

    private final Class<T> queryClass;
    private final WhereBuilder equalities;
    private String whereClause;
    private final List<Object> whereArgs = new ArrayList<Object>();
    private final List<String> orderColumns = new ArrayList<String>();
    private final List<Boolean> orderAscending = new ArrayList<Boolean>();

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
        this.equalities = new WhereBuilder(queryClass);
    }

    /**
     * Adds the condition column = value.
     */
    public QueryBuilder<T> whereEquals(String column, Object value) {
        equalities.equals(column, value);
        return this;
    }

    /**
     * Sets a condition written in SQL, for example "_id=?", whose '?' are filled by whereArgs in
     * order. The clause text is used as written, so it must name columns only, never values.
     */
    public QueryBuilder<T> where(String where, Object... whereArgs) {
        this.whereClause = where;
        this.whereArgs.clear();
        if (whereArgs != null) {
            this.whereArgs.addAll(Arrays.asList(whereArgs));
        }
        return this;
    }

    /**
     * Orders by the column, smallest first, after any order added before.
     */
    public QueryBuilder<T> appendOrderAscBy(String column) {
        orderColumns.add(column);
        orderAscending.add(Boolean.TRUE);
        return this;
    }

    /**
     * Orders by the column, largest first, after any order added before.
     */
    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderColumns.add(column);
        orderAscending.add(Boolean.FALSE);
        return this;
    }

    /**
     * The model class whose rows the query returns (read by LiteOrm).
     */
    public Class<T> getQueryClass() {
        return queryClass;
    }

    /**
     * The whereEquals conditions (read by LiteOrm).
     */
    public WhereBuilder getEqualities() {
        return equalities;
    }

    /**
     * The SQL condition given to where, or null (read by LiteOrm).
     */
    public String getWhereClause() {
        return whereClause;
    }

    /**
     * The values for the '?' of getWhereClause() (read by LiteOrm).
     */
    public List<Object> getWhereArgs() {
        return Collections.unmodifiableList(whereArgs);
    }

    /**
     * The order columns, first key first (read by LiteOrm).
     */
    public List<String> getOrderColumns() {
        return Collections.unmodifiableList(orderColumns);
    }

    /**
     * For each order column, TRUE for ascending (read by LiteOrm).
     */
    public List<Boolean> getOrderAscending() {
        return Collections.unmodifiableList(orderAscending);
    }
}
