package com.norrono.girl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrono.library.ExitApplication;
import com.norrono.library.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures as Bitmaps through the FileUtils file cache: a cached file is decoded, anything
 * else is downloaded into the cache first. Blocking, so call it off the main thread.
 */
public class ImageLoader {
	private static ImageLoader instance;
	private FileUtils fileUtils;

	private ImageLoader() {
		fileUtils = new FileUtils(ExitApplication.getInstance());
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Null when the picture can be neither read from the cache nor downloaded and decoded.
	 */
	public Bitmap getBitmap(String url) {
		File file = fileUtils.getFile(url);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
