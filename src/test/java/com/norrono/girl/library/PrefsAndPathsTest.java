package com.norrono.girl.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.norrono.library.util.FileUtils;
import com.norrono.library.util.SharePreUtil;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** SharePreUtil values saved and read back; FileUtils folders and paths. */
@RunWith(RobolectricTestRunner.class)
public class PrefsAndPathsTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void valuesAreSavedAndReadBack() {
		assertEquals("", SharePreUtil.getString(c, "t", "s"));
		assertEquals(0, SharePreUtil.getInt(c, "t", "i"));
		assertEquals(0L, SharePreUtil.getLong(c, "t", "l"));
		assertFalse(SharePreUtil.getBoolean(c, "b"));
		SharePreUtil.saveString(c, "t", "s", "text");
		SharePreUtil.saveInt(c, "t", "i", 7);
		SharePreUtil.saveLong(c, "t", "l", 8);
		SharePreUtil.saveLong(c, "t", "l2", 1L << 40);
		SharePreUtil.saveBoolean(c, true, "b");
		SharePreUtil.saveData(c, "{\"a\":1}", "t", "d");
		SharePreUtil.saveString(c, SharePreUtil.SHARE_OBJECT_TAG, "auth", "x");
		assertEquals("text", SharePreUtil.getString(c, "t", "s"));
		assertEquals(7, SharePreUtil.getInt(c, "t", "i"));
		assertEquals(8L, SharePreUtil.getLong(c, "t", "l"));
		assertEquals(1L << 40, SharePreUtil.getLong(c, "t", "l2"));
		assertTrue(SharePreUtil.getBoolean(c, "b"));
		assertEquals("{\"a\":1}", SharePreUtil.getData(c, "t", "d"));
		SharePreUtil.deleteAll(c, "t", "s");
		SharePreUtil.deleteAuth(c, "auth");
		assertEquals("", SharePreUtil.getString(c, "t", "s"));
		assertEquals("", SharePreUtil.getString(c, SharePreUtil.SHARE_OBJECT_TAG, "auth"));
		assertEquals(7, SharePreUtil.getInt(c, "t", "i"));
	}

	@Test
	public void appFoldersAndPaths() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sd = Environment.getExternalStorageDirectory() + "/";
		assertTrue(new File(sd + "Android/data").mkdirs()); // as on a device; init makes one level each
		FileUtils files = new FileUtils();
		assertTrue(files.init(c));
		String app = "Android/data/com.elvetec.girl/";
		assertEquals(app, FileUtils.getAppPath());
		assertEquals(sd + app + "crash/", files.getCrashPath());
		assertEquals(sd + app + "diskCache/", FileUtils.getDiskCache());
		assertTrue(new File(files.getCrashPath()).isDirectory() && new File(FileUtils.getDiskCache()).isDirectory());
		assertEquals(sd + "com_elvetec_girl_cache/data", FileUtils.getExternalPath(c));

		// the picture cache: one file per URL under LazyList; clear empties it
		FileUtils cache = new FileUtils(c);
		File f = cache.getFile("http://x/a.png");
		assertEquals(new File(sd + "LazyList", String.valueOf("http://x/a.png".hashCode())), f);
		assertTrue(f.createNewFile());
		cache.clear();
		assertFalse(f.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(c.getCacheDir().getPath() + "/data", FileUtils.getExternalPath(c));
		assertEquals(Environment.getRootDirectory() + "/" + app + "crash/", new FileUtils().getCrashPath());
	}
}
