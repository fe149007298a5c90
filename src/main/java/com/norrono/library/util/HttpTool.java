/*
 * Builds form-encoded strings from maps and runs blocking GET and form POST requests over
 * HttpURLConnection. Both requests share readBody, which returns the body only for a 200 reply.
 * getCrc checksums the same string that postRequest sends, so both depend on the map's iteration
 * order.
 */
package com.norrono.library.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * HTTP 请求工具：UTF-8，超时 10 秒，失败返回 null。
 */
public class HttpTool {
    private static final int TIMEOUT = 10 * 1000;

    /**
     * k1=v1&k2=v2，按 map 的顺序，值经过 URL 编码，null 值为空串；map 为 null 时为空串
     */
    public static String getMapAppendUrl(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Only values are URL-encoded; keys go out as given. For example, {q="a b", p=null} in
            // that order gives q=a+b&p=.
            sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * 参数校验码：getMapAppendUrl 结果 UTF-8 字节的 CRC32（十进制）
     */
    public static String getCrc(Map<String, String> map) throws UnsupportedEncodingException {
        CRC32 crc = new CRC32();
        // An empty or null map checksums the empty string, giving 0. getValue is unsigned, so the
        // result lies between 0 and 4294967295.
        crc.update(getMapAppendUrl(map).getBytes("UTF-8"));
        return String.valueOf(crc.getValue());
    }

    public static String getRequest(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnect runs on success and failure alike, after readBody has consumed the
            // stream.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 表单 POST，body 为 getMapAppendUrl(map)
     */
    public static String postRequest(Context context, String url, Map<String, String> map) {
        HttpURLConnection conn = null;
        try {
            // The body is encoded before connecting, so an encoding failure opens no connection.
            byte[] body = getMapAppendUrl(map).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends the body without buffering it, and it requires exactly
            // body.length bytes to be written.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readBody(HttpURLConnection conn) throws Exception {
        // Any status other than 200 yields null, the same as a failed request, so callers cannot
        // tell the two apart.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        in.close();
        // The text is decoded only after all bytes are collected, so a multi-byte UTF-8 character
        // split across reads stays intact.
        return bos.toString("UTF-8");
    }
}
