/*
 * Stores and reads channel JSON as rows of the channelInfo table through the shared DbHelp
 * instance. Each method opens the database, runs one statement and closes it before returning. An
 * insert appends a row without removing earlier ones. getChannelDetail returns the content of the
 * first row the query yields, so a new value is the one read back only if older rows were deleted
 * first.
 */
package com.norrono.girl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ChannelDao {
	
	private Context context;
	private DbHelp dbHelp;
	private static final String TAG = "ChannelDao";
	
	public ChannelDao(Context context){
		this.context = context;
		dbHelp = DbHelp.getInstance(context);
	}
	public final boolean insertChannelDetail(String channelJson){
			// The insert goes through the readable handle, which SQLiteOpenHelper normally returns
			// in writable form.
			SQLiteDatabase db = dbHelp.getReadableDatabase();
			if (db.isOpen()) {
					ContentValues cv = new ContentValues();
					cv.put("content", channelJson);
					long id = db.insert("channelInfo", null, cv);
					if(id != -1){
						db.close();
						return true;
					}else{
						db.close();
					}
			}
			return false;
		}
	public final String getChannelDetail(){
		// This stays null when the table is empty or the database is not open.
		String resultString = null;
			SQLiteDatabase db = dbHelp.getReadableDatabase();
			if(db.isOpen()){
				String sqlQuery = "select content from channelInfo";
				Cursor cursor = db.rawQuery(sqlQuery,null);
				if(cursor != null && cursor.getCount() > 0 && cursor.moveToNext()){
					resultString = cursor.getString(0);
					cursor.close();
					db.close();
					return resultString;
				}else{
					if(cursor != null)
						cursor.close();
					db.close();
				}
			}     
		return resultString;
	}
	public final boolean deleteChannelDetail(){
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if(db.isOpen()){
			int deletedRows = db.delete("channelInfo", null, null);
			// delete returns the number of rows removed, which is 0 on an empty table, so this
			// branch returns true even when nothing was there.
			if(deletedRows != -1){                                 
				Log.i(TAG, "插入成功");                                   
				db.close();
				return true;
			}else{
				Log.d(TAG, "插入失败");
				db.close();
			}
		}
	return false;
}
}
