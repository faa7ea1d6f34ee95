/*
 * Keeps category and subcategory lists in a local SQLite database named walmartdb. A caller builds
 * the adapter with a Context and must call open() before any other method, since open() sets the
 * helper and the database every query uses; close() ends use. The add methods insert whole lists
 * inside one transaction, the fetch methods read rows back into CategoryEntry and SubCategoryEntry
 * objects, and the count methods return row totals. DatabaseHelper creates both tables on first
 * open and rebuilds them, discarding their rows, whenever DATABASE_VERSION is raised.
 */
package com.calronix.walmart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class WalmartDbAdapter {
    public static final String KEY_NAME = "name";
    public static final String KEY_CAT_ID = "catId";
    /**
     * The create methods never set this integer primary key, so SQLite assigns a fresh rowid per
     * insert and adding the same entry twice stores two rows.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_SUB_CAT_ID = "subId";
    public static final String CATEGORY_TABLE = "category";
    public static final String SUB_TABLE = "subcategory";
    public static final String[] SUB_TABLE_COLUMNS = {
            KEY_ID, KEY_SUB_CAT_ID, KEY_CAT_ID, KEY_NAME
    };
    public static final String[] CATEGORY_TABLE_COLUMNS = {
            KEY_ID, KEY_CAT_ID, KEY_NAME
    };
    public static final String[] WISH_TABLE_COLUMNS = {
        KEY_ID
    };
    private static final String DATABASE_NAME = "walmartdb";
    /**
     * The column order differs from CATEGORY_TABLE_COLUMNS; readers look columns up by name with
     * getColumnIndexOrThrow, so the order does not matter.
     */
    private static final String CATEGORY_TABLE_CREATE =
            "create table " + CATEGORY_TABLE + " (" + KEY_ID
                    + " integer primary key on conflict replace, " + KEY_NAME
                    + " text not null," + KEY_CAT_ID + " text not null"
                    + ")";
    private static final String SUB_CATEGORY_TABLE_CREATE =
            "create table " + SUB_TABLE + " (" + KEY_ID
                    + " integer primary key on conflict replace, "
                    + KEY_NAME + " text not null," + KEY_SUB_CAT_ID
                    + " text not null," + KEY_CAT_ID + " text not null"
                    + ")";
    private static final int DATABASE_VERSION = 1;
    private final Context mContext;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public WalmartDbAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * getWritableDatabase creates the file and runs onCreate on first use; returning this allows
     * new WalmartDbAdapter(context).open().
     */
    public WalmartDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public ArrayList<CategoryEntry> fetchAllCategories() {
        ArrayList<CategoryEntry> categoryEntryList = new ArrayList<CategoryEntry>();

        // Sorted by name descending, so "Video Games" comes before "Apparel".
        Cursor cursor = mDb.query(CATEGORY_TABLE, CATEGORY_TABLE_COLUMNS, null,
                null, null, null, KEY_NAME + " DESC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryEntry entry = new CategoryEntry();
                entry.catId = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_CAT_ID));
                entry.name = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_NAME));
                categoryEntryList.add(entry);
            }
            cursor.close();
        }

        return categoryEntryList;
    }

    public ArrayList<SubCategoryEntry> fetchAllSubCategories(
            String catId) {
        ArrayList<SubCategoryEntry> subCategoryEntryList =
                new ArrayList<SubCategoryEntry>();

        // catId is bound as a ? argument rather than joined into the SQL; with no ORDER BY, rows
        // come back in whatever order SQLite returns them.
        Cursor cursor = mDb.rawQuery("SELECT * FROM " + SUB_TABLE + " WHERE " + KEY_CAT_ID + " = ?",
                new String[] { String.valueOf(catId) });

        if (cursor != null) {
            while (cursor.moveToNext()) {
                SubCategoryEntry entry = new SubCategoryEntry();
                entry.catId = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_CAT_ID));
                entry.name = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_NAME));
                // id is read from the subId column, not from the _id rowid.
                entry.id = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SUB_CAT_ID));
                subCategoryEntryList.add(entry);
            }
            cursor.close();
        }

        return subCategoryEntryList;
    }

    /**
     * A null where clause deletes every category row and returns how many were removed;
     * subcategory rows are left untouched.
     */
    public int deleteCategories() {
        return mDb.delete(CATEGORY_TABLE, null, null);
    }

    /**
     * All inserts share one transaction: if createCategory throws, setTransactionSuccessful is
     * skipped and endTransaction in finally rolls back every insert from this call. The count is
     * the number of loop passes, so on success it equals the list size whatever row ids insert
     * returned.
     */
    public int addCategories(ArrayList<CategoryEntry> list) {
        try {
            int ret = 0;
            mDb.beginTransaction();
            for (CategoryEntry e : list) {
                createCategory(e);
                ret++;
            }
            mDb.setTransactionSuccessful();
            return ret;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Same transaction and counting pattern as addCategories, applied to the subcategory table.
     */
    public int addSubCategories(ArrayList<SubCategoryEntry> list) {
        try {
            int ret = 0;
            mDb.beginTransaction();
            for (SubCategoryEntry e : list) {
                createSubCategory(e);
                ret++;
            }
            mDb.setTransactionSuccessful();
            return ret;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * SQLiteDatabase.insert returns the new rowid, or -1 when the row is rejected, for example
     * when a null name or catId breaks a not null column.
     */
    public long createCategory(CategoryEntry entry) {
        ContentValues values = new ContentValues();
        values.put(KEY_CAT_ID, entry.catId);
        values.put(KEY_NAME, entry.name);

        return mDb.insert(CATEGORY_TABLE, null, values);
    }

    public long createSubCategory(SubCategoryEntry entry) {
        ContentValues values = new ContentValues();
        values.put(KEY_CAT_ID, entry.catId);
        values.put(KEY_NAME, entry.name);
        values.put(KEY_SUB_CAT_ID, entry.id);

        return mDb.insert(SUB_TABLE, null, values);
    }

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives 0.
     */
    public int countCategory() {
        Cursor mCursor = mDb.rawQuery("SELECT COUNT(*) FROM category", null);
        int count = 0;
        if (mCursor != null) {
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
            mCursor.close();
        }
        return count;
    }

    public int countSubCategory() {
        Cursor mCursor = mDb.rawQuery("SELECT COUNT(*) FROM subcategory", null);
        int count = 0;
        if (mCursor != null) {
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
            mCursor.close();
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CATEGORY_TABLE_CREATE);
            db.execSQL(SUB_CATEGORY_TABLE_CREATE);
        }

        /**
         * Dropping both tables discards all stored rows; nothing is carried over to the new
         * schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SUB_TABLE);
            onCreate(db);
        }
    }
}
