/*
 * Base API URL, taken from a system property with a default, and the SUCCESS and FAIL codes that
 * BaseAsynvTask puts in Message.what.
 */
package com.norrono.library.util;

/**
 * @describe 请求服务返回数据标志
 */
public class HttpValue {
    public static final String APP_URL = System.getProperty("girl.api.url", "http://api.example/rest/");
    public static final int SUCCESS = 100;
    public static final int FAIL = -100;
}
