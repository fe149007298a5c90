/*
 * Shared constants; the share statistics URL is read once, at class load, from a JVM system
 * property, with a built-in default when it is unset.
 */
package com.norrono.library.util;

/**
 * @describe 常量定义类
 */
public class Constant {
    //分享url统计接口
    public static final String SHARE_STATISCS_URL = System.getProperty("girl.share.url", "http://share.example/laizhuan/soft/");
    public static final String SHARE_LAIZHUAN = "SHARE_LAIZHUAN";
    public static final int NOTIFICATION_ID = 0x01;
    public static final int NOTIF_SUCCESS = 1000;
}
