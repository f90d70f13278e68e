/*
 * Stores and reads push messages in a one-table SQLite database. Each call opens its own DbHelper
 * on the application context and closes it in a finally block, so no connection outlives a call.
 * saveRecord inserts with CONFLICT_REPLACE, so the msg_id primary key keeps a single row per
 * message and the latest save wins; findByMsgId reads that row back into a PushDataRecord.
 */
package com.nordemex.mobile.isai.appbabyschool.db.local.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;

/**
 * Received pushes in SQLite, one record per message id: saving an id again replaces it.
 */
public class PushDataRecordDao {
    private static final String DB_NAME = "push_record.db";
    private static final String TABLE = "push_record";

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Uses the application context, so the helper does not hold an activity; schema
            // version 1.
            super(context.getApplicationContext(), DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // msg_id as primary key is what makes replace-on-conflict overwrite instead of adding
            // a row.
            db.execSQL("CREATE TABLE " + TABLE + " (msg_id TEXT PRIMARY KEY, msg TEXT, target_id INTEGER,"
                    + " target_type INTEGER, user_id INTEGER, school_id INTEGER, received_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void saveRecord(Context context, String msgId, String msg, long targetId, int targetType,
                           long userId, int schoolId, long receivedTime) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("msg", msg);
        values.put("target_id", targetId);
        values.put("target_type", targetType);
        values.put("user_id", userId);
        values.put("school_id", schoolId);
        values.put("received_time", receivedTime);
        DbHelper helper = new DbHelper(context);
        try {
            // CONFLICT_REPLACE deletes the existing row with the same msg_id and inserts the new
            // values, so a repeated push keeps only the later fields.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    /**
     * Null for a null or unknown id.
     */
    public PushDataRecord findByMsgId(Context context, String msgId) {
        if (msgId == null) {
            return null;
        }
        DbHelper helper = new DbHelper(context);
        try {
            // The id is bound to the ? placeholder as a value rather than pasted into the SQL
            // text.
            Cursor c = helper.getReadableDatabase().query(TABLE, null, "msg_id = ?", new String[]{msgId},
                    null, null, null);
            try {
                // No row for the id returns null; the finally blocks still close the cursor and
                // the helper.
                if (!c.moveToFirst()) {
                    return null;
                }
                // getColumnIndexOrThrow throws on a missing column instead of reading at index -1.
                PushDataRecord record = new PushDataRecord(msgId, c.getString(c.getColumnIndexOrThrow("msg")),
                        c.getLong(c.getColumnIndexOrThrow("received_time")));
                record.targetId = c.getLong(c.getColumnIndexOrThrow("target_id"));
                record.targetType = c.getInt(c.getColumnIndexOrThrow("target_type"));
                record.userId = c.getLong(c.getColumnIndexOrThrow("user_id"));
                record.schoolId = c.getInt(c.getColumnIndexOrThrow("school_id"));
                return record;
            } finally {
                c.close();
            }
        } finally {
            helper.close();
        }
    }
}
