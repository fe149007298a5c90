/*
 * A singleton that init installs as the default uncaught-exception handler. On a crash it writes
 * the stack trace to a new log file, then hands the exception to whichever handler was installed
 * before it.
 */
package com.norrono.library.crash;

import android.content.Context;

import com.norrono.library.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把堆栈写入崩溃目录，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // 重复调用时不能把自己当成原处理器，否则会无限递归
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        Date now = new Date();
        File dir = new File(new FileUtils().getCrashPath());
        // The result of mkdirs is not checked; if the directory cannot be made, the FileWriter
        // below fails and that failure is printed.
        dir.mkdirs();
        // Names look like crash-yyyyMMdd-HHmmss-<epoch millis>.log; the millisecond suffix keeps
        // two crashes in the same second in separate files.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now)
                + "-" + now.getTime() + ".log";
        // A write failure that throws an Exception is only printed, and the crash still goes on to
        // the previous handler.
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
