/*
 * Caches one content JSON per pid in mainInfo. The helper lives in a static field that only the
 * constructor sets, so at least one MainContentDao must be constructed before any static method is
 * called. saveMainContent deletes any existing rows for the pid and then inserts the new one, so
 * this path keeps at most one row per pid.
 */
package com.norrono.girl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MainContentDao {
    private static final String TAG = MainContentDao.class.getName();
    /**
     * Static but assigned by each constructor call; it stays null until the first instance exists.
     */
    private static DbHelp dbHelp;
    private Context context;
    public MainContentDao(Context context) {
        this.context = context;
        dbHelp = DbHelp.getInstance(context);
    }

    public static boolean saveMainContent(String pid, String contentJson) {
        boolean saved = false;
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        Cursor cursor = null;
        try {
            // The query only decides whether to delete; its content is not read.
            cursor = sqLiteDatabase.rawQuery("select content from mainInfo where pid = ?", new String[]{pid});
            if (cursor != null && cursor.getCount() > 0) {
                sqLiteDatabase.delete("mainInfo", "pid=?", new String[]{pid});
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("pid", pid);
            contentValues.put("content", contentJson);
            // The insert runs whether or not a row existed, so saving covers both new and existing
            // pids.
            long id = sqLiteDatabase.insert("mainInfo", null, contentValues);
            if (id == -1) {
                Log.i(TAG, "插入失败");
            } else {
                Log.i(TAG, "插入成功");
                saved = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns saved as it stood, which is false unless the insert had already succeeded.
            return saved;
        } finally {
            // Closes the database and then the cursor; both run on the exception path too.
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }

            if (cursor != null)
                cursor.close();
        }
        return saved;
    }

    /**
     * Deletes without checking isOpen and without reporting how many rows were removed.
     */
    public static void deleteMainContent(String pid) {
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        sqLiteDatabase.delete("mainInfo", "pid=?", new String[]{pid});

        sqLiteDatabase.close();
    }

    public static String getMainContent(String pid) {
        // Reads through the writable handle. It returns null when no row matches.
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        String content = null;
        if (sqLiteDatabase.isOpen()) {
           
            Cursor cursor = sqLiteDatabase.rawQuery("select content from mainInfo where pid = ?", new String[]{pid});
            // The first row decides: non-null content is returned at once.
            while (cursor != null && cursor.moveToNext()) {
                content = cursor.getString(0);
                cursor.close();
                sqLiteDatabase.close();
                if(content != null)
                	return content;
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
        }
        return null;
    }
}
