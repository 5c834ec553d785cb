/*
 * Opens the app database under the name and version from DbConstants and, when the file is first
 * created, builds the image and HTTP cache tables with their indexes inside one transaction.
 */
package com.ym.a.a.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * database helper utils
 */

public class DbHelper extends SQLiteOpenHelper {

    /**
     * constructor
     * 
     * @param context the context of application
     */
    public DbHelper(Context context) {
        super(context, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // If any statement throws, setTransactionSuccessful is never reached and endTransaction
        // rolls everything back, so no partial schema is left.
        db.beginTransaction();
        try {
            db.execSQL(DbConstants.IMAGE_CACHE_CREATE_SQL.toString());
            // Splitting the two-statement buffer on ';' yields both statements plus an empty
            // trailing piece, which the length check skips.
            for (String indexSql : DbConstants.IMAGE_CACHE_INDEX_SQL.toString().split(";")) {
                if (indexSql.trim().length() > 0) {
                    db.execSQL(indexSql);
                }
            }
            db.execSQL(DbConstants.HTTP_CACHE_CREATE_SQL.toString());
            db.execSQL(DbConstants.HTTP_CACHE_TYPE_INDEX_SQL.toString());
            db.execSQL(DbConstants.HTTP_CACHE_URL_INDEX_SQL.toString());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
