/*
 * Compile-time constants shared by the util classes: strings such as ALBUM_HOME that are passed as
 * the "api" request parameter, preference and broadcast keys, integer codes used as Handler what
 * values or result codes, and local table and column names. In the shown code, ALBUM_HOME is read
 * by setImageZan, SHOWPROGRESS by the update dialog, NOTIFICATION_ID by sendNotification and
 * MD5_KEY by requestUserInfo.
 */
package com.norrono.girl.util;

public class Constant {
	/**
	 * md5加密key值
	 **/
	public static final String MD5_KEY = "YOUR_MD5_KEY";
	/**
	 * 检查更新
	 **/
	public static final String CHECKUPDATE = "mobi.checkupdate";
	/**
	 * 检查广告
	 **/
	public static final String MOBI_CHECKADS="mobi.checkads";
	/**
	 * 意见反馈接口
	 **/
	public static final String FEEDBACKCOMMENT = "comment.comment";
	/** 频道接口 */
	public static final String ALBUM_CHANNEL = "album.channel";
	/**
	 * Http请求列表接口
	 * **/
	public static final String ALBUM_HOME = "album.home";
	/**
	 * 专题的请求
	 */
	public static final String ALBUM_TOPIC = "album.topic";
	/**
	 * 专辑列表接口
	 **/
	public static final String ALBUM_HOT = "album.hot";
	/**
	 * 专辑详情接口
	 * **/
	public static final String ALBUM_DETAIL = "album.detail";
	/**
	 * 首页公告接口
	 * */
	public static final String ALBUM_NOTICE = "album.notice";
	/**
	 * 点赞接口
	 * **/
	public static final String ALBUM_DIGG = "album.digg";
	/**
	 * 各类常量
	 * **/
	// 动态广播
	public static final String DYNAMICACTION = "com.norrono.girl.broadcast";
	// 主要的内容
	public static final String MAINCONTENT = "mainContent";
	// 最后一次检查更新的日期
	public static final String LASTTIME = "lastTime";
	public static final String CONFIG = "config";
	/**
	 * 接口URL返回
	 * **/
	public static final int FAIL = -100;
	/**
	 * FAIL and SUCCESS are -100 and 100, apart from the small what codes below such as 0, 4 and 5.
	 */
	public static final int SUCCESS = 100;
	/**
	 * 程序固定退出
	 * **/
	public static final int EXIT = -10000;
	/**
	 * 非法的JSON格式
	 * **/
	public static final int JSONERROR = 0;
	/**
	 * 页加载时显示进度条的的标识
	 * **/
	public static final int SHOWPROGRESS = 5;
	/**
	 * 显示广告对话框
	 * */
	public static final int POPALERT = 4;

	/** 表名 **/
	/**
	 * 记录表
	 * **/
	public static final String TABLENAME_RECORD = "record";
	/**
	 * 收藏表
	 * **/
	public static final String TABLENAME_COLLECT = "collect";
	/**
	 * 提醒表
	 * **/
	public static final String TABLENAME_FAVOUR = "favour";

	/** 字段名 **/
	/**
	 * ID
	 * **/
	public static final String RECORD_ID = "_id";
	/**
	 * Every table keys its rows by the same "_id" column name, so RECORD_ID, COLLECT_ID and
	 * FAVOUR_ID hold one value.
	 */
	public static final String COLLECT_ID = "_id";
	public static final String FAVOUR_ID = "_id";
	/**
	 * 记录名字
	 * **/
	public static final String RECORD_NAME = "record_name";
	/**
	 * 收藏的图片地址
	 * **/
	public static final String COLLECT_PIC_URL = "pic_url";
	/**
	 * 专辑的ID
	 * **/
	public static final String COLLOECT_PIC_ID = "pic_id";
	/**
	 * 专辑的点赞数
	 * ***/
	public static final String COLLOECT_ZAN_NUM = "zan_num";
	/**
	 * 专辑里面的图片的数量
	 * **/
	public static final String COLLOECT_ITEM_NUM = "item_num";

	/**
	 * 稍后提醒
	 * **/
	public static final String FAVOUR_NAME = "favour_pic_url";
	/**
	 * 提醒的状态
	 * **/
	public static final String FAVOUR_STATUS = "status";

	/**
	 * Kept as a seven-character string of zeros rather than an int, so it is compared as text and
	 * keeps its leading zeros.
	 */
	public static final String NO_DISPLAY_AD = "0000000";// 不显示广告标记
	public static final int RANDOM_MAX = 50;// Random最大值
	public static final int SHARE_DOWNLOAD_MAX = 5;// 分享下载最大值

	/**
	 * 通知栏-id
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Uses an id other than NOTIFICATION_ID, so a notification posted with it does not replace the
	 * one sendNotification posts under id 1.
	 */
	public static final int TUISONG_ID = 2;
}
