// Stand-in for LiteOrm (com.litesuits.orm), which no Maven repository serves: only what this app calls.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conditions "column = value" on one table, joined with AND. LiteOrm checks each column against
 * the table's columns and passes each value as an SQL parameter.
 */
public class WhereBuilder {

    private final Class<?> tableClass;
    private final List<String> columns = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    /**
     * Adds the condition column = value.
     */
    public WhereBuilder equals(String column, Object value) {
        columns.add(column);
        values.add(value);
        return this;
    }

    /**
     * The model class whose table the conditions apply to (read by LiteOrm).
     */
    public Class<?> getTableClass() {
        return tableClass;
    }

    /**
     * The columns of the conditions, in the order they were added (read by LiteOrm).
     */
    public List<String> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    /**
     * The values of the conditions, in the order of getColumns() (read by LiteOrm).
     */
    public List<Object> getValues() {
        return Collections.unmodifiableList(values);
    }
}
