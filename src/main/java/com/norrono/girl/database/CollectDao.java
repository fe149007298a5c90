/*
 * Provides data access for the collect table of picture rows through the shared DbHelp. Each
 * method opens a database handle, runs one statement and closes the handle. As a side effect,
 * getAllpics caches a comma-separated list of the returned pic_ids in mAlbIds, which getmAlbIds
 * reads. That cache is null until getAllpics has run and reflects only its latest call.
 */
package com.norrono.girl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrono.girl.bean.CollectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作整个数据库数据的类
 */
public class CollectDao {
    private Context context;

    private DbHelp dbHelp;

    /**
     * Holds the comma-separated pic_ids from the most recent getAllpics. It is null before the
     * first call and an empty string when the table was empty.
     */
    private String mAlbIds;

    public String getmAlbIds() {
        return mAlbIds;
    }

    private static final String TAG = "CollectDao";

    public CollectDao(Context context) {
        this.context = context;
        dbHelp = DbHelp.getInstance(context);
    }

    /**
     * Stores the URL, pic_id and counts. The numbers go in as strings and are kept as integers by
     * the columns' integer affinity. It returns false when the handle was not open or the insert
     * failed with -1, since id then stays at or below 0.
     */
    public final boolean insertPic(CollectInfo collectInfo) {
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        long id = 0;
        if (sqLiteDatabase.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("pic_url", collectInfo.getPicUrl());
            contentValues.put("pic_id", String.valueOf(collectInfo.getPic_id()));
            contentValues.put("item_num", String.valueOf(collectInfo.getItem_num()));
            contentValues.put("zan_num", String.valueOf(collectInfo.getZan_num()));
            // Passing _id as the null-column hack only matters when contentValues is empty.
            id = sqLiteDatabase.insert("collect", "_id", contentValues);
           sqLiteDatabase.close();
        }
        return id > 0;
    }

    /**
     * Removes every row with this URL, whatever its pic_id. It returns false on an SQL error or
     * when the handle was not open; true only means the statement ran, not that a row matched.
     */
    public final boolean deletePic(String picUrl) {
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        String sql = "delete from collect where pic_url=?";
        boolean flag = false;

        try {
            if (sqLiteDatabase.isOpen()) {
                sqLiteDatabase.execSQL(sql, new Object[]{picUrl});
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
     * Returns null if the handle is not open or the cursor is null, and an empty list for an empty
     * table.
     */
    public final List<Map<String, Object>> getAllpics() {
        List<Map<String, Object>> list = null;
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();

        if(sqLiteDatabase.isOpen()) {
            // The projection "*" returns all columns; each column is then looked up by name, so
            // column order does not matter.
            Cursor cursor = sqLiteDatabase.query("collect", new String[]{"*"}, null, null, null, null, null);
            if(cursor != null) {
            	 StringBuffer buffer = new StringBuffer();
                list = new ArrayList<Map<String, Object>>();
                while(cursor.moveToNext()) {
                    String picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                    int pic_id = cursor.getInt(cursor.getColumnIndex("pic_id"));
                    int item_num = cursor.getInt(cursor.getColumnIndex("item_num"));
                    int zan_num = cursor.getInt(cursor.getColumnIndex("zan_num"));
                    Map<String, Object> mapObject = new HashMap<String, Object>();
                    // The map keys differ from the column names: pic_id is stored under "id" and
                    // zan_num under "zan".
                    mapObject.put("id", pic_id);
                    mapObject.put("image",picUrl);
                    mapObject.put("item_num", item_num);
                    mapObject.put("zan", zan_num);
                  buffer.append(pic_id);
                  buffer.append(",");  
                    list.add(mapObject);
                }
                // Drops the trailing comma; for example, ids 3 and 8 build "3,8," and become
                // "3,8".
                if (buffer.length() > 0) {
        			buffer.deleteCharAt(buffer.length() - 1);
        		}
        	mAlbIds = buffer.toString();
                cursor.close();
            }

            sqLiteDatabase.close();
        }
        return list;
    }

    public final boolean deleteAllPic() {
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        // The condition 1=1 matches every row, so this empties the table.
        String sql = "delete from collect where 1=1";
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
    
    /**
     * Needs both pic_id and pic_url to match. The string albumId is compared under the column's
     * integer affinity, so "42" matches 42.
     */
    public final boolean isAlbumExist(String albumId,String picUrl) {
		boolean flag = false;
		SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
		if (sqLiteDatabase.isOpen()) {
			String sql = "select * from collect where pic_id=? and pic_url=?";
			Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[] { albumId,picUrl });

			// Only the row count is checked; no column values are read.
			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
				cursor.close();
				 
				sqLiteDatabase.close();
			} else {
				if (cursor != null)
					cursor.close();
				sqLiteDatabase.close();
			}
		}
		return flag;
	}
    
/**
 * Works like isAlbumExist but matches pic_id alone, so any URL stored under that id counts.
 */
public final boolean isAlbumExists(String albumId) {
		boolean flag = false;
		SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
		if (sqLiteDatabase.isOpen()) {
			String sql = "select * from collect where pic_id=? ";
			Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[] { albumId });

			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
				cursor.close();
				sqLiteDatabase.close();
			} else {
				if (cursor != null)
					cursor.close();
				sqLiteDatabase.close();
			}
		}
		return flag;
	}
	/**
	 * Rewrites pic_url on every row whose pic_id matches picId. Nothing is returned, so callers
	 * cannot tell whether any row changed.
	 */
	public final void updateImageUrl(String picUrl,String picId) {
		SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
		if (sqLiteDatabase.isOpen()) {
			String sql = "update collect set pic_url = ? where pic_id=? ";
			// the update only runs once the cursor is stepped
			Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[] {picUrl,picId });
			while (cursor.moveToNext()) {
          Log.i(TAG, "更新成功");
                }
			cursor.close();
			sqLiteDatabase.close();
            }
		
	}
}
