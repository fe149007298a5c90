/*
 * Static helpers whose only shared state is one Random: null-safe conversions, package and
 * manifest queries, MD5, random digit strings, recursive file sizes, and small view and dialog
 * helpers. Lookups that can fail return an empty string, 0 or null instead of throwing.
 */
package com.norrono.library.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norrono.library.R;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Util {
    private static final Random RANDOM = new Random();

    /**
     * null 为空串，其余为 toString()
     */
    public static String getString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 解析为整数，不能解析时为 0
     */
    public static int getInt(Object obj) {
        try {
            // Trims first, so " 42 " gives 42, while "4.2", "" and null all give 0.
            return Integer.parseInt(getString(obj).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            // Both version lookups read this package's own PackageInfo; their failure values are
            // "" and 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 渠道号：application 的 meta-data，键为 R.string.channel
     */
    public static String getChannelNumber(Context context) {
        return getChannel(context, context.getString(R.string.channel));
    }

    /**
     * application 的 meta-data 中 key 对应的值，没有时为空串
     */
    public static String getChannel(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Passed through getString, so a numeric meta-data value comes back as its decimal
                // text and a missing key as "".
                return getString(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 小写十六进制的 MD5
     */
    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes as two hex digits, so a digest always
                // gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null str, yields an empty string.
            return "";
        }
    }

    public static String getCurrentTime(String pattern) {
        // Formats with the default locale, so month and day names in the pattern follow the device
        // language.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * digits 位随机数字，1 位时为 0..9
     */
    public static String getRandomNumber(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            // Each digit is drawn separately, so leading zeros stay: 3 may give "047", and 0 or
            // less gives "".
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * min <= n < max；max <= min 时为 min
     */
    public static String getRandomNumber(int min, int max) {
        if (max <= min) {
            return String.valueOf(min);
        }
        // For min 5 and max 8, nextInt(3) returns 0 to 2, giving 5, 6 or 7.
        return String.valueOf(min + RANDOM.nextInt(max - min));
    }

    /**
     * 小于 max 的随机数（chosen 为已选内容，不参与计算）
     */
    public static String getRandomNumber(int max, String chosen) {
        // So max 0 or less gives "0".
        return getRandomNumber(0, max);
    }

    /**
     * name 下保存的用户 id（SharedPreferences 文件与键都为 name），没有时为空串
     */
    public static String getUserInfo(Context context, String name) {
        return SharePreUtil.getString(context, name, name);
    }

    public static String getDevice(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 已安装应用的信息，未安装时为 null
     */
    public static ApplicationInfo getInstallAppInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void uninstall(Context context, String packageName) {
        // Opens the system uninstall screen for packageName; the removal itself is confirmed
        // there.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    /**
     * 文件或目录（递归）的字节数
     */
    public static long getFileLength(File file) {
        if (file.isFile()) {
            // A missing path is neither a file nor listable, so it counts as 0; an unreadable
            // directory also adds 0.
            return file.length();
        }
        long length = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                length += getFileLength(f);
            }
        }
        return length;
    }

    public static DisplayMetrics getWindowsInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills a fresh object with the default display's size and density on each call.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so it acts on the window the view is attached to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 加载对话框，msg 显示在 tipTextView
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(view);
        // The dialog is returned unshown; the caller shows and dismisses it.
        return dialog;
    }
}
