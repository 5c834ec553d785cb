/*
 * Defines the SQLite database name and version, the table, column and index names for an HTTP
 * cache table and an image cache table, and builds their CREATE statements once in static
 * initializers. The column-position constants match the column order in each CREATE TABLE, so they
 * hold only for cursors that return every column in table order. DbHelper reads the built buffers
 * when the database is first created. The image index buffer holds two statements joined by the
 * separator, so it must be split before it is executed.
 */
package com.ym.a.a.cache;

import android.provider.BaseColumns;

/**
 * db常量
 */

public class DbConstants {

    public static final String DB_NAME = "trinea_android_common.db";

    /**
     * Passed to SQLiteOpenHelper as the schema version; raising it makes the framework call
     * onUpgrade on databases that already exist.
     */
    public static final int DB_VERSION = 1;

    /** SQL separator */
    private static final String SQL_SEPARATOR = ";";

    /** http cache table */
    public static final String HTTP_CACHE_TABLE = "http_cache";
    /**
     * Primary-key column named _id, the name Android cursor adapters require.
     */
    public static final String HTTP_CACHE_ID_COLUMN = BaseColumns._ID;
    public static final String HTTP_URL_COLUMN = "url";
    public static final String RESPONSE_COLUMN = "response";
    public static final String EXPIRES_COLUMN = "expires";
    public static final String GMT_CREATE_COLUMN = "gmt_create";
    public static final String TYPE_COLUMN = "type";
    /**
     * Unique index on url, so a plain insert of a second row with the same url fails unless the
     * insert uses a conflict strategy such as replace.
     */
    public static final String HTTP_URL_UNIQUE_INDEX = "http_cache_table_unique_index_url";
    public static final String HTTP_TYPE_INDEX = "http_cache_table_index_type";

    /**
     * Positions 0 to 5 follow the column order in the CREATE TABLE below; adding or reordering a
     * column there means renumbering these.
     */
    public static final int HTTP_COLUMN_ID_INDEX = 0;
    public static final int HTTP_COLUMN_URL_INDEX = 1;
    public static final int HTTP_COLUMN_RESPONSE_INDEX = 2;
    public static final int HTTP_COLUMN_EXPIRES_INDEX = 3;
    public static final int HTTP_COLUMN_GMT_CREATE_INDEX = 4;
    public static final int HTTP_COLUMN_TYPE_INDEX = 5;

    /** http cache table index create */
    public static final StringBuffer HTTP_CACHE_CREATE_SQL = new StringBuffer();
    /**
     * Both index buffers start empty and are filled by the static block below, which runs once
     * when the class loads and before any outside code can read them.
     */
    public static final StringBuffer HTTP_CACHE_TYPE_INDEX_SQL = new StringBuffer();
    public static final StringBuffer HTTP_CACHE_URL_INDEX_SQL = new StringBuffer();

    static {
        // Yields CREATE TABLE http_cache (_id integer primary key autoincrement,url text,response
        // text,expires integer,gmt_create integer,type integer); as one statement.
        HTTP_CACHE_CREATE_SQL.append("CREATE TABLE ").append(HTTP_CACHE_TABLE);
        HTTP_CACHE_CREATE_SQL.append(" (").append(HTTP_CACHE_ID_COLUMN + " integer primary key autoincrement,");
        HTTP_CACHE_CREATE_SQL.append(HTTP_URL_COLUMN + " text,");
        HTTP_CACHE_CREATE_SQL.append(RESPONSE_COLUMN + " text,");
        HTTP_CACHE_CREATE_SQL.append(EXPIRES_COLUMN + " integer,");
        HTTP_CACHE_CREATE_SQL.append(GMT_CREATE_COLUMN + " integer,");
        HTTP_CACHE_CREATE_SQL.append(TYPE_COLUMN + " integer)").append(SQL_SEPARATOR);

        // Each HTTP index buffer holds exactly one statement, so DbHelper executes them without
        // splitting.
        HTTP_CACHE_URL_INDEX_SQL.append("CREATE UNIQUE INDEX ").append(HTTP_URL_UNIQUE_INDEX);
        HTTP_CACHE_URL_INDEX_SQL.append(" ON ").append(HTTP_CACHE_TABLE).append("(").append(HTTP_URL_COLUMN)
            .append(")").append(SQL_SEPARATOR);

        HTTP_CACHE_TYPE_INDEX_SQL.append("CREATE INDEX ").append(HTTP_TYPE_INDEX);
        HTTP_CACHE_TYPE_INDEX_SQL.append(" ON ").append(HTTP_CACHE_TABLE).append("(").append(TYPE_COLUMN)
            .append(")").append(SQL_SEPARATOR);
    }

    /** image cache table */
    public static final String IMAGE_CACHE_TABLE = "image_sdcard_cache";
    public static final String IMAGE_CACHE_ID_COLUMN = BaseColumns._ID;
    public static final String TAG_COLUMN = "tag";
    public static final String IMAGE_URL_COLUMN = "url";
    public static final String IMAGE_PATH_COLUMN = "path";
    public static final String IMAGE_ENTER_TIME_COLUMN = "enter_time";
    public static final String IMAGE_LAST_USED_TIME_COLUMN = "last_used_time";
    public static final String IMAGE_USED_COUNT_COLUMN = "used_count";
    public static final String IMAGE_PRIORITY_COLUMN = "priority";
    public static final String IMAGE_IS_EXPIRED_COLUMN = "is_expired";
    public static final String IMAGE_IS_FOREVER_COLUMN = "is_forever";
    public static final String IMAGE_TAG_INDEX_NAME = "image_sdcard_cache_table_index_tag";
    public static final String IMAGE_URL_INDEX_NAME = "image_sdcard_cache_table_index_url";

    /**
     * Positions 0 to 9 match the image table's column order in the CREATE TABLE below.
     */
    public static final int IMAGE_ID_INDEX = 0;
    public static final int IMAGE_TAG_INDEX = 1;
    public static final int IMAGE_URL_INDEX = 2;
    public static final int IMAGE_PATH_INDEX = 3;
    public static final int IMAGE_ENTER_TIME_INDEX = 4;
    public static final int IMAGE_LAST_USED_TIME_INDEX = 5;
    public static final int IMAGE_USED_COUNT_INDEX = 6;
    public static final int IMAGE_PRIORITY_INDEX = 7;
    public static final int IMAGE_IS_EXPIRED_INDEX = 8;
    public static final int IMAGE_IS_FOREVER_INDEX = 9;

    /** image cache table index create */
    public static final StringBuffer IMAGE_CACHE_CREATE_SQL = new StringBuffer();
    public static final StringBuffer IMAGE_CACHE_INDEX_SQL = new StringBuffer();

    static {
        // Ten columns: _id, then tag, url and path as text, then six integer columns for times,
        // count, priority and the two flags.
        IMAGE_CACHE_CREATE_SQL.append("CREATE TABLE ").append(IMAGE_CACHE_TABLE);
        IMAGE_CACHE_CREATE_SQL.append(" (").append(IMAGE_CACHE_ID_COLUMN + " integer primary key autoincrement,");
        IMAGE_CACHE_CREATE_SQL.append(TAG_COLUMN + " text,");
        IMAGE_CACHE_CREATE_SQL.append(IMAGE_URL_COLUMN + " text,");
        IMAGE_CACHE_CREATE_SQL.append(IMAGE_PATH_COLUMN + " text,");
        IMAGE_CACHE_CREATE_SQL.append(IMAGE_ENTER_TIME_COLUMN + " integer,");
        IMAGE_CACHE_CREATE_SQL.append(IMAGE_LAST_USED_TIME_COLUMN + " integer,");
        IMAGE_CACHE_CREATE_SQL.append(IMAGE_USED_COUNT_COLUMN + " integer,");
        IMAGE_CACHE_CREATE_SQL.append(IMAGE_PRIORITY_COLUMN + " integer,");
        IMAGE_CACHE_CREATE_SQL.append(IMAGE_IS_EXPIRED_COLUMN + " integer,");
        IMAGE_CACHE_CREATE_SQL.append(IMAGE_IS_FOREVER_COLUMN + " integer)").append(SQL_SEPARATOR);

        // Unlike the HTTP side, this single buffer collects two CREATE INDEX statements, on tag
        // and on url, each ending with the separator.
        IMAGE_CACHE_INDEX_SQL.append("CREATE INDEX ").append(IMAGE_TAG_INDEX_NAME);
        IMAGE_CACHE_INDEX_SQL.append(" ON ").append(IMAGE_CACHE_TABLE).append("(").append(TAG_COLUMN).append(")")
            .append(SQL_SEPARATOR);
        // Appended to the same buffer as the tag index, giving "CREATE INDEX …(tag);CREATE INDEX
        // …(url);". This url index is not unique, unlike the one on the HTTP table.
        IMAGE_CACHE_INDEX_SQL.append("CREATE INDEX ").append(IMAGE_URL_INDEX_NAME);
        IMAGE_CACHE_INDEX_SQL.append(" ON ").append(IMAGE_CACHE_TABLE).append("(").append(IMAGE_URL_COLUMN).append(")")
            .append(SQL_SEPARATOR);
    }

}
