/*
 * Keeps one writable SQLite database in a static field and runs statements built by SqlUtil on it,
 * storing each class as a table and each object as a row. init must run once with a Context before
 * any other method, since db is null until then. Reads pass a rawQuery cursor to getItem or
 * getItemList, which map rows through SqlUtil.getInstance and close the cursor. Writes run one
 * execSQL per object, while insertList and replaceList put a whole list in one transaction so that
 * every row is written or none is.
 */
package com.github.lanmetor.justdoit.util.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DbUtil extends SQLiteOpenHelper {

    private static final String DBNAME = "DB1.db";
    private static final int VERSION = 1;
    /**
     * Empty bind arguments, since every value is already written into the SQL text.
     */
    private static final String[] NULL_WHERE_PARAMS = new String[0];

    private static SQLiteDatabase db = null;

    private DbUtil(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Deletes every row but keeps the table; any failure is printed and ignored.
     */
    public static final void clearTable(Class<?> c) {
        try {
            db.execSQL("delete from " + SqlUtil.getTableName(c));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createTable(Class c) {
        db.execSQL(SqlUtil.getSqlForCreateTable(c));
    }

    /**
     * @return the db
     */
    public static SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Returns null when no row has that key, and closes the cursor after mapping.
     */
    public static final <T> T getItem(Object primaryKey, Class<T> c) {
        Cursor cursor = db.rawQuery(SqlUtil.getSqlForSelectByPrimaryKey(primaryKey, c), NULL_WHERE_PARAMS);
        T t = getItem(cursor, c);
        cursor.close();
        return t;
    }

    public static <T> T getItem(Cursor cursor, Class<T> c) {
        T t = null;
        // Only the first row is read; an empty cursor or a failed mapping gives null.
        if (cursor.moveToFirst()) {
            try {
                t = SqlUtil.getInstance(cursor, c);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public static <T> ArrayList<T> getList(Class<T> c) {
        return getList(c, 0);
    }

    public static <T> ArrayList<T> getList(Class<T> c, int limit) {
        String sql;
        // A limit of zero or less means no limit; a limit of 5 adds limit 5 to the query.
        if (limit <= 0) {
            sql = "select * from " + SqlUtil.getTableName(c);
        } else {
            sql = "select * from " + SqlUtil.getTableName(c) + " limit " + limit;
        }
        ArrayList<T> list;
        try {
            Cursor cursor = db.rawQuery(sql, NULL_WHERE_PARAMS);
            // getItemList closes the cursor; any failure here gives an empty list.
            list = getItemList(c, cursor);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<T>();
        }
        return list;
    }

    public static final <T> ArrayList<T> getItemList(Class<T> c, Cursor cursor) {
        ArrayList<T> arr = new ArrayList<T>();
        try {
            // moveToNext starts before the first row, so pass a cursor that has not been moved
            // yet; null instances are skipped.
            while (cursor.moveToNext()) {
                T t = SqlUtil.getInstance(cursor, c);
                if (t != null)
                    arr.add(t);
            }
        } catch (Exception e) {
            // A failure ends the loop but keeps the rows mapped before it, and the cursor is still
            // closed below.
            e.printStackTrace();
        }
        cursor.close();
        return arr;
    }

    public static final String getTableName(Class<?> c) {
        return SqlUtil.getTableName(c);
    }

    public static void init(Context c) {
        // Later calls, even with another Context, change nothing.
        if (db == null) {
            db = new DbUtil(c).getWritableDatabase();
        }
    }

    public static final void insert(Object obj) {
        db.execSQL(SqlUtil.getSqlForInsert(obj));
    }

    public static final void delete(Object obj) {
        try {
            // Only SqlUtil's SqlException, thrown for a missing key field or a null key, is
            // caught; an android SQLException from execSQL is not.
            db.execSQL(SqlUtil.getSqlForDelete(obj));
        } catch (SqlException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("finally")
    public static final boolean insertList(List<?> list) {
        boolean success = false;
        if (list.isEmpty()) {
            success = true;
        } else {
            try {
                db.beginTransaction();
                for (Object obj : list) {
                    db.execSQL(SqlUtil.getSqlForInsert(obj));
                }
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
            } catch (Error e) {
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached, and
                // otherwise rolls back the whole list; returning from finally turns any exception
                // or error into false.
                db.endTransaction();
                return success;
            }
        }
        return success;
    }

    public static final void replace(Object obj) {
        try {
            db.execSQL(SqlUtil.getSqlForReplace(obj));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("finally")
    public static final boolean replaceList(List<?> list) {
        boolean success = false;
        if (list.isEmpty()) {
            success = true;
        } else {
            try {
                db.beginTransaction();
                for (Object obj : list) {
                    db.execSQL(SqlUtil.getSqlForReplace(obj));
                }
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
            } catch (Error e) {
            } finally {
                // Same rollback and false result as insertList when any row fails.
                db.endTransaction();
                return success;
            }
        }
        return success;
    }

    public static final void update(Object obj) {
        if (obj != null)
            db.execSQL(SqlUtil.getSqlForUpdate(obj));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
