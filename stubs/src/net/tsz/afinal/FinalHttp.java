/* Stand-in for afinal's FinalHttp (the library is not served here): downloads with HttpURLConnection on a background thread, callbacks on the main thread. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    final int code = conn.getResponseCode();
                    if (code >= 300) {
                        String msg = conn.getResponseMessage();
                        conn.disconnect();
                        postFailure(handler, callBack, new IOException("HTTP " + code), code, msg);
                        return;
                    }
                    final long count = conn.getContentLength();
                    final File file = new File(target);
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        final long loaded = current;
                        // Progress is posted after every read of up to 8 KB, with none of the
                        // throttling that afinal applies through its callback's progress rate.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(count, loaded);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    postFailure(handler, callBack, e, 0, e.getMessage());
                }
            }
        }.start();
    }

    private static void postFailure(Handler handler, final AjaxCallBack<File> callBack, final Throwable t,
                                    final int errorNo, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }
}
