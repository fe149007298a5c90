/*
 * Keeps one row per date in shareDownloadTable, holding a share maximum (shareMax) and a download
 * count (downloadSize). Each method gets a database from the DbHelp singleton, runs a single query
 * or write, and closes the database before returning. Reads fall back to defaults when the date
 * has no row. Updates change nothing when no row for the date exists, so insertShareDownMax must
 * have added one first, which isExistData can confirm. deleteShareDown prunes every other date.
 */
package com.norrono.girl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.girl.util.Constant;
import com.norrono.library.util.Util;

public class ShareDownDao {
	
	/**
	 * Shared helper obtained once per DAO; every method opens a database from it and closes that
	 * database itself.
	 */
	private DbHelp dbHelp;

	public ShareDownDao(Context context){
		dbHelp = DbHelp.getInstance(context);
	}
	
	/**
	 * Reads shareMax from the first row matching the date and parses it with Util.getInt; with no
	 * row, or a database that is not open, it returns Constant.SHARE_DOWNLOAD_MAX.
	 */
	public final int getShareMax(String date){
		int shareMax = Constant.SHARE_DOWNLOAD_MAX;
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select shareMax from shareDownloadTable where share_date=?", new String[]{date});
			if (cursor != null && cursor.getCount() > 0) {// 有数据
				if (cursor.moveToNext()) {
					String value = cursor.getString(0);
					// Cursor and database are closed before the early return, since the cleanup
					// below is skipped on this path.
					cursor.close();
					db.close();
					return Util.getInt(value);
				}
			}
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return shareMax;
	}
	
	/**
	 * Same lookup as getShareMax but for downloadSize, and the default is 0, so an unknown date
	 * counts as nothing downloaded yet.
	 */
	public final int getShareDownSize(String date){
		int downSize = 0;
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select downloadSize from shareDownloadTable where share_date=?", new String[]{date});
			if (cursor != null && cursor.getCount() > 0) {// 有数据
				if (cursor.moveToNext()) {
					String value = cursor.getString(0);
					cursor.close();
					db.close();
					downSize = Util.getInt(value);
					return downSize;
				}
			}
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return downSize;
	}
	
	
	/**
	 * Adds a new row for the date with both counters; it does not look for an existing row first.
	 */
	public void insertShareDownMax(int shareMax,int downSize,String date) {
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put("share_date",date);
			cv.put("shareMax",shareMax);
			cv.put("downloadSize",downSize);
			db.insert("shareDownloadTable", null, cv);
			db.close();
		}
	}

	// 修改最大分享值
	public void updateShareDownMax(int maxValue,String date) {
		// The finally block closes the database whether the update succeeds or throws; exceptions
		// are only printed.
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		try {
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("shareMax", maxValue);
				db.update("shareDownloadTable", values, "share_date=?", new String[]{date});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	// 修改下载数量
	public void updateShareDownSize(int downValue,String date) {
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		try {
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("downloadSize", downValue);
				db.update("shareDownloadTable", values, "share_date=?", new String[]{date});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	public final void deleteShareDown(String date){
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if(db.isOpen()){
			// The condition is "not equal", so this removes every row except those for the given
			// date; with rows for d1 and d2, deleteShareDown("d2") leaves only d2.
			db.delete("shareDownloadTable", "share_date!=?", new String[]{date});
			db.close();
		}
	}
	
	/**
	 * True only when at least one row has this exact share_date; the cursor is used just for its
	 * count.
	 */
	public final boolean isExistData(String date){
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select share_date from shareDownloadTable where share_date=?", new String[]{date});
			if (cursor != null && cursor.getCount() > 0) {// 有数据
				cursor.close();
				db.close();
				return true;
			}
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return false;
	}
}
