/*
 * Keeps the record table of saved names. addRecord appends one row per call without checking for
 * duplicates, getRecords returns all rows newest first, and deleteAllRecord empties the table.
 * Each method opens and closes the shared database.
 */
package com.norrono.girl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.girl.bean.RecordInfo;

import java.util.ArrayList;

public class RecordDao {
    private Context context;

    private DbHelp dbHelp;

    public RecordDao(Context context) {
        this.context = context;
        dbHelp = DbHelp.getInstance(context);
    }

    /**
     * Returns true only when the insert gave a positive row id. It returns false if the handle was
     * not open or the insert failed with -1.
     */
    public final boolean addRecord(RecordInfo recordInfo){
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        long id = 0;
        if (sqLiteDatabase.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("record_name", recordInfo.getRecord());
            id = sqLiteDatabase.insert("record", "_id", contentValues);
            sqLiteDatabase.close();
        }
        return id > 0;
    }

    /**
     * Returns null if the handle or the cursor is unavailable, and an empty list when the table is
     * empty.
     */
    public final ArrayList<RecordInfo> getRecords() {
        ArrayList<RecordInfo> recordInfos = null;
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
        if (sqLiteDatabase.isOpen()) {
            // Autoincrement ids only grow, so ordering by _id DESC puts the latest inserts first;
            // for example, ids 1, 2 and 3 come back as 3, 2, 1.
            Cursor cursor = sqLiteDatabase.query("record", new String[]{"*"}, null, null, null, null, "_id DESC");
            if (cursor != null) {
                recordInfos = new ArrayList<RecordInfo>();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String record = cursor.getString(cursor.getColumnIndex("record_name"));
                    RecordInfo recordInfo = new RecordInfo(id, record);
                    recordInfos.add(recordInfo);
                }
                cursor.close();
            }

            sqLiteDatabase.close();
        }

        return recordInfos;
    }

    /**
     * The condition 1=1 matches every row; true means the statement ran, not that rows existed.
     */
    public final boolean deleteAllRecord() {
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        String sql = "delete from record where 1=1";
        boolean flag = false;
        try {
            if (sqLiteDatabase.isOpen()) {
                sqLiteDatabase.execSQL(sql);
                flag = true;
            }
        } catch (Exception e) {
        	 e.printStackTrace();
             return false;
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            	sqLiteDatabase.close();
            }
        }
        return flag;
    }
}
