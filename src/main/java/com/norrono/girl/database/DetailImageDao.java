/*
 * Caches detail content strings in detailInfo, keyed by pic_id. An insert appends without
 * replacing, and a read returns the first row found for an id. Both methods open the shared
 * database and close it again on every call.
 */
package com.norrono.girl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 操作整个数据库数据的类
 */
public class DetailImageDao {
    private DbHelp dbHelp;
    private static final String TAG = "DetailImageDao";
    public DetailImageDao(Context context){
        dbHelp = DbHelp.getInstance(context);
    }
    /**
     * Returns false without writing when picId is null or the handle is not open. It returns true
     * only when the insert produced a row id.
     */
    public final boolean insertImageDetail(String picId,String imageContent){
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if (db.isOpen()) {
			if(picId != null){
	            ContentValues cv = new ContentValues();
	            cv.put("pic_id", picId);
	            cv.put("content", imageContent);
	            long id = db.insert("detailInfo", null, cv);
	            if(id != -1){
	            	Log.i(TAG, "插入成功");
	                db.close();
	                return true;
	            }else{
	            	Log.d(TAG, "插入失败");
	                db.close();
	            }
			}
		}
		return false;
	}
    /**
     * Returns null when no row matches or the handle is not open.
     */
    public final String getImageDetail(String albumId){
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if (db.isOpen()) {
			String sqlQuery = "select content from detailInfo where pic_id=? ";
			// albumId is bound as text and compared with the integer pic_id column, so "42"
			// matches 42.
			Cursor cursor = db.rawQuery(sqlQuery, new String[] { albumId });
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
					String resultString = cursor.getString(0);
					cursor.close();
					db.close();
					return resultString;
				}
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return null;
	}

}
