/*
 * Tracks favourite picture URLs and a status for each in the favour table. addFavourPicUrl checks
 * isExist first, then updates the status of an existing URL or inserts a new row. Status values
 * filter reads and deletes: isAlbumExist treats a row with status -1 as absent, and
 * updateFavourPic(int) moves rows with a given status to 1. Each method opens and closes the
 * database itself, so the existence check and the write in addFavourPicUrl run in separate open
 * and close cycles.
 */
package com.norrono.girl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.girl.bean.FavourInfo;

public class FavourDao {
    private Context context;

    private DbHelp dbHelp;

    public FavourDao(Context context) {
        this.context = context;
        dbHelp = DbHelp.getInstance(context);
    }

    /**
     * On the update path this returns true whether or not the update matched. On the insert path
     * it returns false only when the insert gave no positive id.
     */
    public final boolean addFavourPicUrl(FavourInfo favourInfo){
        boolean added = true;
        long id = 0;
        boolean exists = isExist(favourInfo.getPicUrl());
        if (exists) {
        	updateFavourPic(favourInfo);
		}else {
		 SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
		
        if(sqLiteDatabase.isOpen()){
            ContentValues contentValues = new ContentValues();
            contentValues.put("favour_pic_url", favourInfo.getPicUrl());
            contentValues.put("status", favourInfo.getmStatus());
            id = sqLiteDatabase.insert("favour",null, contentValues);
        
            sqLiteDatabase.close(); 
        }
        // id stays 0 when the handle was not open, so that case also reports false.
        if(id <= 0) 
        	added = false;
	}
      return added;
    	}
    /**
     * Removes every row with the given status; true means the statement ran, not that rows were
     * removed.
     */
    public final boolean deleteFavourPicStatus(int status){
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        String sql = "delete from favour where status=?";
        boolean flag = false;
        try {
            if (sqLiteDatabase.isOpen()) {
                sqLiteDatabase.execSQL(sql, new Object[]{status});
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

    /**
     * Changes only the status of rows matching the URL. Exceptions are printed and not rethrown,
     * so callers get no failure signal.
     */
    public void updateFavourPic(FavourInfo favourInfo){
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        try {
            if (sqLiteDatabase.isOpen()) {
            	 ContentValues contentValues = new ContentValues();
                contentValues.put("status", favourInfo.getmStatus());
                sqLiteDatabase.update("favour", contentValues, "favour_pic_url=?", new String[]{favourInfo.getPicUrl()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            	sqLiteDatabase.close();
            }
        }
    }
    /**
     * Sets status to 1 on every row currently at the given status; for example, status 0 turns all
     * rows at 0 into 1. The argument is passed as text and compared against the integer column.
     */
    public void updateFavourPic(int status){
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        try {
            if (sqLiteDatabase.isOpen()) {
            	 ContentValues contentValues = new ContentValues(); 
                contentValues.put("status", 1);
                sqLiteDatabase.update("favour", contentValues, "status=?", new String[]{""+status});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            	sqLiteDatabase.close();
            }
        }
    }
    /**
     * The array length equals the row count, so no matches give a zero-length array. It is null
     * only when the handle or the cursor is unavailable.
     */
    public final String[] getFavourData(int status){ 
        String[] picUrls = null;
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
        if(sqLiteDatabase.isOpen()){
            String sqlQuery = "select favour_pic_url from favour where status = ?";
            Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, new String[]{"" +status});
            if(cursor != null){
                picUrls = new String[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Each moveToNext advances one row in step with i, so index i holds the i-th
                    // row.
                    cursor.moveToNext();
                    picUrls[i] = cursor.getString(0);
                }
        		cursor.close();
            }
            sqLiteDatabase.close();
        }
        return picUrls;
    }
    public final boolean isAlbumExist(String albumId) {
		boolean flag = false;
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select * from favour where favour_pic_url=?";
			Cursor cursor = db.rawQuery(sql,
					new String[] { albumId });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				// Column 2 is status, given the table order _id, favour_pic_url, status, which
				// select * keeps.
				int status = cursor.getInt(2);
				flag = true;
				cursor.close();
				db.close();
				// This is checked after closing because status was already copied out; a row with
				// status -1 counts as not present.
				if (status == -1) {
					flag=false;
				}
			} else {
				if (cursor != null)
					cursor.close();
				db.close();
			}
		}
		return flag;
	}
  /**
   * Unlike isAlbumExist, any row counts here, including status -1, so addFavourPicUrl updates such
   * a row instead of inserting a second one.
   */
  public final boolean isExist(String albumId) {
		boolean flag = false;
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select * from favour where favour_pic_url=?";
			Cursor cursor = db.rawQuery(sql,
					new String[] { albumId });
			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
				cursor.close();
				db.close();
			} else {
				if (cursor != null)
					cursor.close();
				db.close();
			}
		}
		return flag;
	}  
}
