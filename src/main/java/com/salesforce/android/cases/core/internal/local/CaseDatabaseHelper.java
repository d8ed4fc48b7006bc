/*
 * Creates the two-table SQLite schema and gives the operation classes shared static helpers.
 * readRecord and writeRecord turn items into JSON rows keyed by kind and key, and writeCaseStatus
 * updates a single column of a case's status row. clearCache drops only the records table.
 */
package com.salesforce.android.cases.core.internal.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.salesforce.android.database.DatabaseHelper;

import java.lang.reflect.Type;

/**
 * Schema of the cases store. Fetched items are kept as JSON in "records", one row per kind of
 * item and request key; the per-case flags set on the device (hidden, last read date) are kept in
 * "case_status" and survive clearing the cache.
 */
class CaseDatabaseHelper implements DatabaseHelper {
    static final String TABLE_RECORDS = "records";
    static final String TABLE_CASE_STATUS = "case_status";
    static final String COLUMN_TYPE = "type";
    static final String COLUMN_KEY = "record_key";
    static final String COLUMN_JSON = "json";
    static final String COLUMN_CASE_ID = "case_id";
    static final String COLUMN_HIDDEN = "hidden";
    static final String COLUMN_LAST_READ_DATE = "last_read_date";

    /**
     * Same date pattern as HttpService's Gson, so dates parsed from the server are written and
     * read back in one format.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    @Override
    public String getDatabaseName() {
        return "cases";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key (type, record_key) allows one row per kind and key;
        // writeRecord relies on it to replace a row instead of adding one.
        db.execSQL("CREATE TABLE " + TABLE_RECORDS + " (" + COLUMN_TYPE + " TEXT NOT NULL, " + COLUMN_KEY
                + " TEXT NOT NULL, " + COLUMN_JSON + " TEXT, PRIMARY KEY (" + COLUMN_TYPE + ", " + COLUMN_KEY + "))");
        // A status row may have either column NULL; the readers in CaseOperation skip NULLs with
        // IS NOT NULL.
        db.execSQL("CREATE TABLE " + TABLE_CASE_STATUS + " (" + COLUMN_CASE_ID + " TEXT PRIMARY KEY, "
                + COLUMN_HIDDEN + " INTEGER, " + COLUMN_LAST_READ_DATE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void clearCache(SQLiteDatabase db) {
        // case_status is left alone, so hidden flags and read dates outlive a cache clear.
        db.delete(TABLE_RECORDS, null, null);
    }

    /** The stored item of this kind and key, or null. */
    static <T> T readRecord(SQLiteDatabase db, String type, String key, Type itemType) {
        Cursor cursor = db.query(TABLE_RECORDS, new String[]{COLUMN_JSON}, COLUMN_TYPE + " = ? AND " + COLUMN_KEY + " = ?",
                new String[]{type, key}, null, null, null);
        try {
            // The primary key leaves at most one matching row. No row gives null, which callers
            // treat as nothing stored.
            return cursor.moveToFirst() ? GSON.<T>fromJson(cursor.getString(0), itemType) : null;
        } finally {
            cursor.close();
        }
    }

    static void writeRecord(SQLiteDatabase db, String type, String key, Object item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_JSON, GSON.toJson(item));
        // CONFLICT_REPLACE deletes the existing row with the same type and key and inserts this
        // one, so a write always overwrites. Example: writing the case list twice keeps only the
        // second list.
        db.insertWithOnConflict(TABLE_RECORDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Sets one column of a case's status row, making the row when it is missing. */
    static void writeCaseStatus(SQLiteDatabase db, String caseId, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Updates first, so the other column of an existing row is kept. A row is inserted only
        // when no row matched, and its other column stays NULL.
        if (db.update(TABLE_CASE_STATUS, values, COLUMN_CASE_ID + " = ?", new String[]{caseId}) == 0) {
            values.put(COLUMN_CASE_ID, caseId);
            db.insert(TABLE_CASE_STATUS, null, values);
        }
    }
}
