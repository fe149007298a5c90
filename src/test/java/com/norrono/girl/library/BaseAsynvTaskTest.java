/*
 * Swaps the default ProxySelector for one that records each URI the app's HTTP stack opens. URIs
 * starting with down are sent through an HTTP proxy on a closed port, and all others go to the
 * saved selector. The test then sends four requests through BaseAsynvTask and HttpRequest, each
 * with a main-looper Handler. It checks the message's what and obj, the keys added to the caller's
 * map, whether parameters went in the URL or the body, and what the server recorded. Order
 * matters: down stays "-", which no URL starts with, until the last case. restore puts the
 * original selector back after the test.
 */
package com.norrono.girl.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norrono.girl.AppDriver;
import com.norrono.girl.util.HttpRequest;
import com.norrono.library.MainActivity;
import com.norrono.library.util.BaseAsynvTask;
import com.norrono.library.util.HttpValue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** BaseAsynvTask against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseAsynvTaskTest {
	private static final ApiServer SERVER = AppDriver.SERVER;
	/**
	 * Default selector captured at construction; restore puts it back and select delegates to it
	 * for every URI not matching down.
	 */
	private final ProxySelector was = ProxySelector.getDefault();
	/** The URLs the app opens; those starting with down go to a closed port, where nothing answers. */
	private final List<String> opened = new CopyOnWriteArrayList<String>();
	/**
	 * volatile because select may run on the request's worker thread while the test thread changes
	 * the value.
	 */
	private volatile String down = "-";

	@Rule
	public final TestRule fresh = AppDriver.freshProcessEachTest();

	@After
	public void restore() {
		ProxySelector.setDefault(was);
	}

	@Test
	public void requestsReachTheServerAndTheHandlerGetsTheBody() throws IOException {
		final int closed;
		// Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
		// a proxy connection to it fails.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				opened.add(uri.toString());
				return uri.toString().startsWith(down) ? Collections.singletonList(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress("127.0.0.1", closed))) : was.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		Robolectric.buildActivity(MainActivity.class).setup();

		// POST: appkey, ver and crc join the caller's map; the server checks the crc
		final Map<String, String> map = new TreeMap<String, String>();
		map.put("api", "album.channel");
		Message m = send(h -> new BaseAsynvTask(h, map).execute());
		assertEquals(HttpValue.SUCCESS, m.what);
		assertTrue(m.obj.toString(), m.obj.toString().startsWith("{\"data\":{\"list\":[{\"id\":\"1\",\"name\":\"清新\"}"));
		assertEquals("YOUR_APP_KEY", map.get("appkey"));
		assertEquals("1.0", map.get("ver"));
		assertTrue(opened.contains(SERVER.getApiUrl())); // no query: the parameters went in the body

		// "get": the parameters, crc included, go in the URL
		m = send(h -> HttpRequest.requestCheckupdate("mobi.checkupdate", "0.9", 0, "m1", h));
		assertEquals(HttpValue.SUCCESS, m.what);
		assertTrue(m.obj.toString(), m.obj.toString().contains("\"v\":\"1.0\""));
		// Finds the first recorded URL naming this api; get() fails the test if none was opened.
		String get = opened.stream().filter(u -> u.contains("api=mobi.checkupdate")).findFirst().get();
		assertTrue(get, get.startsWith(SERVER.getApiUrl() + "?") && get.contains("&crc=")
				&& get.contains("appkey=YOUR_APP_KEY") && get.contains("ver=1.0"));

		// SHARE_LAIZHUAN goes to the share URL, which checks the key
		m = send(h -> HttpRequest.requestUserInfo("u7", "dev7", h));
		assertEquals(HttpValue.SUCCESS, m.what);
		assertEquals("{\"err\":0,\"message\":\"ok\"}", m.obj);
		assertTrue(opened.contains(SERVER.getShareUrl()));
		assertTrue(SERVER.shares().toString().contains("{userid=u7, deviceid=dev7, app=4493}"));

		// nothing answers: FAIL with an empty obj
		down = SERVER.getShareUrl();
		m = send(h -> HttpRequest.requestUserInfo("u8", "dev8", h));
		assertEquals(HttpValue.FAIL, m.what);
		assertEquals("", m.obj);
	}

	private static Message send(Consumer<Handler> request) {
		// The array cell lets the anonymous handler store into a final local. Message.obtain(msg)
		// copies the message because the looper recycles the original once handleMessage returns.
		final Message[] got = new Message[1];
		request.accept(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		});
		// Idles the main looper for up to 15 s until the handler has run.
		assertTrue(AppDriver.idleUntil(() -> got[0] != null, 15000));
		return got[0];
	}
}
