// Stand-in for LiteOrm (com.litesuits.orm), which no Maven repository serves: only what this app calls.
package com.litesuits.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores objects of annotated model classes in one SQLite database file, one table per class.
 * The table and its columns come from the annotations (@Table, @Column, @PrimaryKey, @NotNull,
 * @Ignore); a table is created, or given the columns it lacks, the first time its class is used.
 * Every value travels as an SQL parameter.
 */
public class LiteOrm {

    private static final String TAG = "LiteOrm";

    private final SQLiteDatabase db;
    private boolean debugged;
    private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens (creating if needed) the database at dbPath: an absolute path, or a name in the app's
     * database folder.
     */
    public static LiteOrm newSingleInstance(Context context, String dbPath) {
        File file = new File(dbPath);
        if (!file.isAbsolute()) {
            file = context.getDatabasePath(dbPath);
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new LiteOrm(SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    /**
     * When on, every SQL statement is logged.
     */
    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    /**
     * All rows of the class's table, in the order they were stored.
     */
    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<T>(claxx));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        TableInfo table = table(builder.getQueryClass());
        List<Object> args = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
        String where = whereOf(table, builder.getEqualities(), args);
        if (builder.getWhereClause() != null) {
            String clause = "(" + builder.getWhereClause() + ")";
            where = where == null ? clause : where + " AND " + clause;
            args.addAll(builder.getWhereArgs());
        }
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        List<String> orderColumns = builder.getOrderColumns();
        for (int i = 0; i < orderColumns.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ")
                    .append(quote(table.column(orderColumns.get(i)).name))
                    .append(builder.getOrderAscending().get(i) ? " ASC" : " DESC");
        }
        return read(table, sql.toString(), args);
    }

    /**
     * The row whose primary key is id, or null.
     */
    public synchronized <T> T queryById(long id, Class<T> claxx) {
        return queryByKey(id, claxx);
    }

    public synchronized <T> T queryById(String id, Class<T> claxx) {
        return queryByKey(id, claxx);
    }

    /**
     * Stores the object, replacing the row with the same primary key. An object with an
     * AUTO_INCREMENT key of 0 is a new row, and gets its number. Returns the row id.
     */
    public synchronized long save(Object entity) {
        TableInfo table = table(entity.getClass());
        boolean newRow = isNewAutoRow(table, entity);
        long rowId = insert(table, entity, newRow ? "INSERT" : "INSERT OR REPLACE", !newRow);
        if (newRow) {
            setKey(table, entity, rowId);
        }
        return rowId;
    }

    /**
     * save() for each element; returns how many were stored.
     */
    public synchronized <T> int save(Collection<T> collection) {
        int count = 0;
        if (collection == null) {
            return count;
        }
        db.beginTransaction();
        try {
            for (T item : collection) {
                if (save(item) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Adds the object as a new row without checking for an existing one; an AUTO_INCREMENT key
     * is numbered by the database. Returns the row id.
     */
    public synchronized long insert(Object entity) {
        TableInfo table = table(entity.getClass());
        boolean autoKey = table.key != null && table.key.assignType == AssignType.AUTO_INCREMENT;
        long rowId = insert(table, entity, "INSERT", !autoKey);
        if (autoKey) {
            setKey(table, entity, rowId);
        }
        return rowId;
    }

    /**
     * Writes the object over the row with its primary key; returns the rows changed.
     */
    public synchronized int update(Object entity) {
        TableInfo table = table(entity.getClass());
        ColumnInfo key = table.requireKey();
        List<Object> args = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
        boolean first = true;
        for (ColumnInfo column : table.columns.values()) {
            if (column == key) {
                continue;
            }
            sql.append(first ? "" : ", ").append(quote(column.name)).append("=?");
            args.add(column.get(entity));
            first = false;
        }
        if (first) {
            return 0;
        }
        sql.append(" WHERE ").append(quote(key.name)).append("=?");
        args.add(key.get(entity));
        return execute(sql.toString(), args);
    }

    /**
     * Deletes the row with the object's primary key; returns the rows deleted.
     */
    public synchronized int delete(Object entity) {
        TableInfo table = table(entity.getClass());
        ColumnInfo key = table.requireKey();
        List<Object> args = new ArrayList<Object>();
        args.add(key.get(entity));
        return execute("DELETE FROM " + quote(table.name) + " WHERE " + quote(key.name) + "=?", args);
    }

    /**
     * Deletes every row of the class's table.
     */
    public synchronized <T> int delete(Class<T> claxx) {
        TableInfo table = table(claxx);
        return execute("DELETE FROM " + quote(table.name), new ArrayList<Object>());
    }

    /**
     * Deletes a run of rows. The rows are numbered from 1 in ascending order of orderAscColumn
     * (in the order they were stored when it is null), and rows start to end, both included, are
     * deleted: (1, 3) deletes the first three, (0, 1) the first one. Returns the rows deleted.
     */
    public synchronized <T> int delete(Class<T> claxx, long start, long end, String orderAscColumn) {
        TableInfo table = table(claxx);
        long first = Math.max(start, 1);
        if (end < first) {
            return 0;
        }
        String order = orderAscColumn == null ? "rowid" : quote(table.column(orderAscColumn).name);
        List<Object> args = new ArrayList<Object>();
        args.add(end - first + 1);
        args.add(first - 1);
        return execute("DELETE FROM " + quote(table.name) + " WHERE rowid IN (SELECT rowid FROM "
                + quote(table.name) + " ORDER BY " + order + " ASC LIMIT ? OFFSET ?)", args);
    }

    /**
     * Deletes the rows that meet every condition of the builder; returns the rows deleted.
     */
    public synchronized int delete(WhereBuilder where) {
        TableInfo table = table(where.getTableClass());
        List<Object> args = new ArrayList<Object>();
        String clause = whereOf(table, where, args);
        return execute("DELETE FROM " + quote(table.name) + (clause == null ? "" : " WHERE " + clause), args);
    }

    // ----------------------------------------------------------------------------------------

    private <T> T queryByKey(Object id, Class<T> claxx) {
        TableInfo table = table(claxx);
        ColumnInfo key = table.requireKey();
        List<Object> args = new ArrayList<Object>();
        args.add(id);
        ArrayList<T> list = read(table,
                "SELECT * FROM " + quote(table.name) + " WHERE " + quote(key.name) + "=?", args);
        return list.isEmpty() ? null : list.get(0);
    }

    private boolean isNewAutoRow(TableInfo table, Object entity) {
        if (table.key == null || table.key.assignType != AssignType.AUTO_INCREMENT) {
            return false;
        }
        Object value = table.key.get(entity);
        return value == null || ((Number) value).longValue() == 0;
    }

    private long insert(TableInfo table, Object entity, String verb, boolean withKey) {
        List<Object> args = new ArrayList<Object>();
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (ColumnInfo column : table.columns.values()) {
            if (column == table.key && !withKey) {
                continue;
            }
            names.append(names.length() == 0 ? "" : ", ").append(quote(column.name));
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(column.get(entity));
        }
        String sql = names.length() == 0
                ? verb + " INTO " + quote(table.name) + " DEFAULT VALUES"
                : verb + " INTO " + quote(table.name) + " (" + names + ") VALUES (" + marks + ")";
        log(sql, args);
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            bind(statement, args);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    private void setKey(TableInfo table, Object entity, long rowId) {
        if (rowId == -1) {
            return;
        }
        Class<?> type = table.key.field.getType();
        Object value;
        if (type == int.class || type == Integer.class) {
            value = (int) rowId;
        } else if (type == short.class || type == Short.class) {
            value = (short) rowId;
        } else {
            value = rowId;
        }
        table.key.set(entity, value);
    }

    private int execute(String sql, List<Object> args) {
        log(sql, args);
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            bind(statement, args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private <T> ArrayList<T> read(TableInfo table, String sql, final List<Object> args) {
        log(sql, args);
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver,
                                    String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        ArrayList<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T item = (T) table.newInstance();
                for (ColumnInfo column : table.columns.values()) {
                    int index = cursor.getColumnIndex(column.name);
                    if (index >= 0) {
                        column.set(item, column.read(cursor, index));
                    }
                }
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private String whereOf(TableInfo table, WhereBuilder where, List<Object> args) {
        if (where == null || where.getColumns().isEmpty()) {
            return null;
        }
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < where.getColumns().size(); i++) {
            clause.append(i == 0 ? "" : " AND ")
                    .append(quote(table.column(where.getColumns().get(i)).name)).append("=?");
            args.add(where.getValues().get(i));
        }
        return clause.toString();
    }

    private static void bind(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Boolean) {
                program.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Long || value instanceof Integer
                    || value instanceof Short || value instanceof Byte) {
                program.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof byte[]) {
                program.bindBlob(index, (byte[]) value);
            } else {
                program.bindString(index, String.valueOf(value));
            }
        }
    }

    private void log(String sql, List<Object> args) {
        if (debugged) {
            Log.d(TAG, sql + " " + args);
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * The mapping of a class, read once; its table is created or completed on first use.
     */
    private TableInfo table(Class<?> claxx) {
        TableInfo table = tables.get(claxx);
        if (table == null) {
            table = new TableInfo(claxx);
            tables.put(claxx, table);
        }
        if (checkedTables.add(claxx)) {
            createOrComplete(table);
        }
        return table;
    }

    private void createOrComplete(TableInfo table) {
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(table.name)).append(" (");
            boolean first = true;
            for (ColumnInfo column : table.columns.values()) {
                sql.append(first ? "" : ", ").append(quote(column.name)).append(' ').append(column.sqlType);
                if (column == table.key) {
                    sql.append(" PRIMARY KEY");
                    if (column.assignType == AssignType.AUTO_INCREMENT) {
                        sql.append(" AUTOINCREMENT");
                    }
                }
                if (column.notNull) {
                    sql.append(" NOT NULL");
                }
                first = false;
            }
            sql.append(")");
            log(sql.toString(), new ArrayList<Object>());
            db.execSQL(sql.toString());
        } else {
            // A table written by an older model class gets the columns it lacks.
            for (ColumnInfo column : table.columns.values()) {
                if (!existing.contains(column.name)) {
                    String sql = "ALTER TABLE " + quote(table.name) + " ADD COLUMN "
                            + quote(column.name) + " " + column.sqlType;
                    log(sql, new ArrayList<Object>());
                    db.execSQL(sql);
                }
            }
        }
    }

    private static final class TableInfo {
        final Class<?> claxx;
        final String name;
        final LinkedHashMap<String, ColumnInfo> columns = new LinkedHashMap<String, ColumnInfo>();
        ColumnInfo key;

        TableInfo(Class<?> claxx) {
            this.claxx = claxx;
            Table table = claxx.getAnnotation(Table.class);
            this.name = table != null ? table.value() : claxx.getSimpleName();
            // Superclass fields first, then the class's own.
            List<Class<?>> hierarchy = new ArrayList<Class<?>>();
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                            || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    ColumnInfo column = new ColumnInfo(field);
                    columns.put(column.name, column);
                    if (column.assignType != null) {
                        key = column;
                    }
                }
            }
        }

        ColumnInfo requireKey() {
            if (key == null) {
                throw new IllegalStateException(claxx.getName() + " has no @PrimaryKey field");
            }
            return key;
        }

        /**
         * The column of that name; any other name is refused, so only column names reach SQL text.
         */
        ColumnInfo column(String columnName) {
            ColumnInfo column = columns.get(columnName);
            if (column == null) {
                throw new IllegalArgumentException("table " + name + " has no column " + columnName);
            }
            return column;
        }

        Object newInstance() {
            try {
                Constructor<?> constructor = claxx.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + claxx.getName(), e);
            }
        }
    }

    private static final class ColumnInfo {
        final Field field;
        final String name;
        final String sqlType;
        final boolean notNull;
        final AssignType assignType;

        ColumnInfo(Field field) {
            this.field = field;
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            this.name = column != null ? column.value() : field.getName();
            PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
            this.assignType = primaryKey != null ? primaryKey.value() : null;
            this.notNull = field.isAnnotationPresent(NotNull.class);
            this.sqlType = sqlTypeOf(field);
        }

        private static String sqlTypeOf(Field field) {
            Class<?> type = field.getType();
            if (type == String.class || type == char.class || type == Character.class) {
                return "TEXT";
            }
            if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                    || type == long.class || type == Long.class || type == short.class || type == Short.class
                    || type == byte.class || type == Byte.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            if (type == byte[].class) {
                return "BLOB";
            }
            // A field of any type other than text, char, number, boolean or byte array makes the
            // whole mapping fail in this stub, whereas LiteOrm also stores Serializable fields, as
            // BLOB.
            throw new IllegalStateException("field " + field + " has a type this store cannot keep");
        }

        Object get(Object entity) {
            try {
                Object value = field.get(entity);
                return value instanceof Character ? value.toString() : value;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object entity, Object value) {
            try {
                if (value == null && field.getType().isPrimitive()) {
                    return;
                }
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        Object read(Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                return null;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                return cursor.getString(index);
            } else if (type == boolean.class || type == Boolean.class) {
                return cursor.getLong(index) != 0;
            } else if (type == int.class || type == Integer.class) {
                return cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                return cursor.getLong(index);
            } else if (type == short.class || type == Short.class) {
                return cursor.getShort(index);
            } else if (type == byte.class || type == Byte.class) {
                return (byte) cursor.getInt(index);
            } else if (type == float.class || type == Float.class) {
                return cursor.getFloat(index);
            } else if (type == double.class || type == Double.class) {
                return cursor.getDouble(index);
            } else if (type == char.class || type == Character.class) {
                String text = cursor.getString(index);
                return text.isEmpty() ? null : text.charAt(0);
            } else {
                return cursor.getBlob(index);
            }
        }
    }
}
