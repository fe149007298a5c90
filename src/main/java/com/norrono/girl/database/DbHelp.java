/*
 * Shared SQLiteOpenHelper for pic.db that every DAO here obtains through getInstance. onCreate
 * builds all seven tables. onUpgrade ignores the two version numbers, drops every table and
 * rebuilds them, so a VERSION change discards all stored collections, records, favours and cached
 * content.
 */
package com.norrono.girl.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 初始化数据库
 */
public class DbHelp extends SQLiteOpenHelper {

	private static final String NAME = "pic.db";// 数据库名称
	/**
	 * 如果修改数据库的结构，就换一个版本，就会调用到更新的方法
	 */
	private static final int VERSION = 7;// 版本号

	private static DbHelp dbhelp;// 在类中定义一个类的对象，new一个对象出来

	private DbHelp(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);// 创建数据库
	}

	/**
	 * 让该类在外部也可以访问
	 */
	public static DbHelp getInstance(Context context) {
		// Created on the first call with that caller's Context; later calls ignore their context
		// and return the same helper.
		if (dbhelp == null) {
			dbhelp = new DbHelp(context, NAME, null, VERSION);
		}
		return dbhelp;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// pic_id has integer affinity, so string arguments bound in queries against it compare as
		// numbers.
		db.execSQL("create table collect(_id integer primary key autoincrement, pic_url text, pic_id integer, item_num integer, zan_num integer)");
		db.execSQL("create table record(_id integer primary key autoincrement, record_name text)");
		db.execSQL("create table favour(_id integer primary key autoincrement, favour_pic_url text, status integer)");
		db.execSQL("create table mainInfo(_id integer primary key autoincrement, pid integer, content text)");
		db.execSQL("create table detailInfo(_id integer primary key autoincrement,pic_id integer,content text)");
		db.execSQL("create table channelInfo(_id integer primary key autoincrement,pic_id integer,content text)");
		db.execSQL("create table shareDownloadTable(_id integer primary key autoincrement,share_date text,shareMax int, downloadSize int)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop order does not matter, since no table references another.
		db.execSQL("drop table if exists collect");
		db.execSQL("drop table if exists  record");
		db.execSQL("drop table if exists  favour");
		db.execSQL("drop table if exists mainInfo");
		db.execSQL("drop table if exists detailInfo");
		db.execSQL("drop table if exists channelInfo");
		db.execSQL("drop table if exists shareDownloadTable");
		// Recreates the current schema inside the same upgrade transaction that SQLiteOpenHelper
		// opened.
		onCreate(db);
	}
}
