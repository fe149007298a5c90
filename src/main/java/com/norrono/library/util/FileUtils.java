/*
 * Builds and resolves the app's storage paths. The no-argument constructor picks the storage root
 * and stores it in a static field, and init then sets the static app path and creates the app,
 * crash and disk cache folders. The static getters give full paths only after both have run. The
 * Context constructor instead prepares a per-instance image cache folder used by getFile and
 * clear.
 */
package com.norrono.library.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileUtils {
    private static final String TAG = FileUtils.class.getName();
    private static String SDPATH;//sd卡路径
    private static String APPPATH;//存储在sd卡的路径
    private static String CRASH = "crash/";//崩溃日志目录
    private static String DISK_CACHE = "diskCache/";//缓存目录
    private File cacheDir;

    public FileUtils() {
        // The system root is the fallback and is replaced by external storage whenever that is
        // mounted.
        SDPATH = Environment.getRootDirectory() + "/";
        if (hasExistSDCard()) {
            SDPATH = Environment.getExternalStorageDirectory() + "/";
        }
    }

    public static boolean hasExistSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //判断SD卡是否存在
    }

    /**
     * 创建程序目录
     */
    public boolean init(Context context) {
        // Relative to SDPATH, so SDPATH must already be set by the no-argument constructor when
        // the paths below are built.
        APPPATH = "Android/data/" + context.getPackageName() + File.separator;
        boolean created = false;
        // File.mkdir creates only the last folder, so the app folder must exist before the crash
        // and cache folders inside it are made.
        File appDir = new File(SDPATH + APPPATH);
        if (!appDir.exists()) {
            created = appDir.mkdir();
            Log.i(TAG, String.valueOf(created));
        }
        File crashDir = new File(SDPATH + APPPATH + CRASH);
        if (!crashDir.exists()) {
            created = crashDir.mkdir();
            Log.i(TAG, String.valueOf(created));
        }
        File diskCacheDir = new File(SDPATH + APPPATH + DISK_CACHE);
        if (!diskCacheDir.exists()) {
            created = diskCacheDir.mkdir();
            Log.i(TAG, String.valueOf(created));
        }
        return true;
    }

    public String getCrashPath() {
        return SDPATH + APPPATH + CRASH;
    }

    public static String getDiskCache() {
        return SDPATH + APPPATH + DISK_CACHE;
    }

    public static String getAppPath() {
        return APPPATH;
    }

    /**
     * 获取外部存储数据文件路径
     */
    public static String getExternalPath(Context context) {
        String path = "";
        if (context != null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Each dot-separated package segment is followed by an underscore, so
                // "com.norrono.girl" yields "com_norrono_girl_cache/data" under external storage.
                // With a null context the empty string is returned.
                String[] parts = context.getPackageName().split("\\.");
                String packageName = "";
                for (String part : parts) {
                    packageName += part + "_";
                }
                packageName = Environment.getExternalStorageDirectory() + "/" + packageName + "cache/data";
                path = packageName;
            } else {
                path = context.getCacheDir().getPath() + "/data";
            }
        }
        return path;
    }

    /**
     * Uses a LazyList folder on mounted external storage, otherwise the app's private cache dir;
     * mkdirs also creates any missing parents.
     */
    public FileUtils(Context context) {
        //Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String url) {
        // The name is the decimal string of the URL's hashCode, so equal URLs map to the same file
        // and a name may start with a minus sign.
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);

    }

    /**
     * Deletes the entries directly inside the cache folder; when listFiles returns null, because
     * the folder cannot be listed, nothing happens.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }
}
