/*
 * Robolectric tests of the home screen that drive the app from the splash activity. They cover
 * channel tabs and pages, the two-column album grid with pull-to-refresh and load-more, the topic
 * popup, ads in the grid, the ongoing notification, channel and page caching, offline behaviour
 * and like counts. Each test starts from a fresh app state through the AppDriver rule and builds
 * activities with Robolectric. It then polls the main looper with await until the screen shows the
 * expected rows or texts. Small helpers read rows, row texts and ad positions from list views, so
 * the assertions stay in terms of albums.
 */
package com.norrono.girl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mobad.feeds.NativeResponse;
import com.elvetec.girl.R;
import com.norrono.girl.activites.ImageDetailsActivity;
import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.activites.SelectDetailActivity;
import com.norrono.girl.activites.StartActivity;
import com.norrono.girl.adapter.ColumnAdapter;
import com.norrono.girl.adapter.ImageGridAdapter;
import com.norrono.girl.database.ChannelDao;
import com.norrono.girl.database.MainContentDao;
import com.norrono.girl.database.ShareDownDao;
import com.norrono.girl.util.AdvertisUtil;
import com.norrono.girl.util.BaiduAdvertis;
import com.norrono.girl.util.GdtAdvertis;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Tab titles expected once the channel list has loaded, in order; ready waits for exactly
	 * these.
	 */
	private static final List<String> CHANNELS = Arrays.asList("清新", "时尚", "旅行", "萌宠");
	private final Context app = RuntimeEnvironment.getApplication();

	@Rule
	public final TestRule fresh = AppDriver.freshProcessEachTest();

	/** Splash → home; without an ad type (ads: false) the grids show albums only. */
	private static ActivityController<MainActivity> home(boolean ads) {
		// The splash must run before the ad type is cleared, because the splash itself sets the ad
		// type and would overwrite an earlier clear.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, AppDriver.launchIntent()).setup().get();
		if (!ads) {
			AdvertisUtil.setmType("");
		}
		// setup drives the home activity through create, start and resume; the controller is
		// returned so a test can run further lifecycle steps.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
	}

	private static void await(BooleanSupplier done) {
		assertTrue(AppDriver.idleUntil(done, 5000));
	}

	private static MainActivity ready(ActivityController<MainActivity> home) {
		View tabs = home.get().findViewById(R.id.mRadioGroup_content);
		// rows returns -1 until page 0 has a view, so rows > 0 covers both the page existing and
		// its first albums arriving.
		await(() -> AppDriver.texts(tabs).equals(CHANNELS) && rows(grid(home.get(), 0)) > 0);
		return home.get();
	}

	private static ListView grid(MainActivity main, int page) {
		ColumnAdapter pages = (ColumnAdapter) ((ViewPager) main.findViewById(R.id.mViewPager)).getAdapter();
		View list = pages == null ? null : pages.getItem(page).getView();
		return list == null ? null : (ListView) list.findViewById(R.id.id_listView);
	}

	/** Rows of two albums (without header and footer); -1 before the page exists. */
	private static int rows(ListView list) {
		// Subtracts the header and footer: 14 list items mean 12 rows, that is 24 albums.
		return list == null ? -1 : list.getCount() - 2;
	}

	private static List<String> firstRow(ListView list) {
		// Child 0 is the header while the list is at its top, so child 1 is the first album row.
		return AppDriver.texts(list.getChildAt(1));
	}

	/** The album views the adapter builds, in order (two a row from the list's own adapter). */
	private static List<View> items(ListAdapter adapter, ViewGroup parent) {
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, parent);
			if (adapter instanceof ImageGridAdapter) {
				out.add(v);
			} else if (v.findViewById(R.id.imageView) != null) {
				out.add(((ViewGroup) v).getChildAt(0));
				out.add(((ViewGroup) v).getChildAt(1));
			}
		}
		return out;
	}

	private static List<Integer> ads(List<View> items) {
		List<Integer> out = new ArrayList<Integer>();
		for (int p = 0; p < items.size(); p++) {
			// An item counts as an ad when its only shown text is the ad label.
			if (AppDriver.texts(items.get(p)).equals(Arrays.asList("推广"))) {
				out.add(p);
			}
		}
		return out;
	}

	/** A finger pulling the list down by 400 px and letting go. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// Events at y = 100 (DOWN), 140 to 500 (ten MOVEs of 40 px) and 540 (UP); y also offsets
		// the event time, so times increase.
		for (int y = 100; y <= 540; y += 40) {
			int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 540 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
		}
	}

	/** Scrolls to position (as a fling would; -1: stays); the first visible position once laid out. */
	private static int scroll(ListView list, int position) {
		if (position >= 0) {
			list.setSelection(position);
		}
		// Idling for 200 ms lets layout finish and lets any load triggered by reaching the end
		// begin.
		AppDriver.idleUntil(() -> false, 200);
		return list.getFirstVisiblePosition();
	}

	private void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is removed, so Wi-Fi alone decides whether the app sees a connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
	}

	@Test
	public void linkOpensItsAlbumAfterTheSplash() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("girl://album?id=117")).setPackage(app.getPackageName());
		// The deep link must resolve to the splash, not straight to the album.
		assertEquals(StartActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Intent next = shadowOf(Robolectric.buildActivity(StartActivity.class, link).setup().get()).getNextStartedActivity();
		// Main starts the album screen itself and passes the id from the link as MID.
		Intent album = shadowOf(Robolectric.buildActivity(MainActivity.class, next).setup().get()).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("117", album.getStringExtra("MID"));
		String today = Util.getCurrentTime("yyMMdd");
		assertTrue(new ShareDownDao(app).isExistData(today) && new ShareDownDao(app).getShareMax(today) == 5);
		assertEquals("baidu", AdvertisUtil.getmType());
		assertFalse(BaiduAdvertis.getNrAdList().isEmpty());
		// Setting the channel meta-data to myapp and running the splash again is expected to
		// switch the ad type from baidu to gdt.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
				.metaData.putString(app.getString(R.string.channel), "myapp");
		Robolectric.buildActivity(StartActivity.class, AppDriver.launchIntent()).setup();
		assertEquals("gdt", AdvertisUtil.getmType());
		assertFalse(GdtAdvertis.getNativeAdList().isEmpty());
	}

	@Test
	public void channelsGiveOneTabAndOnePageEach() {
		MainActivity main = ready(home(false));
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// Page arguments carry the channel id, so the fourth page has MID 4.
		assertEquals("4", ((ColumnAdapter) pager.getAdapter()).getItem(3).getArguments().getString("MID"));
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
		// Both directions are checked: a tab click moves the pager, and a pager move selects the
		// tab.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(3);
		assertTrue(tabs.getChildAt(3).isSelected() && !tabs.getChildAt(2).isSelected());
	}

	@Test
	public void gridPagesRefreshesAndOpensAnAlbum() {
		MainActivity main = ready(home(false));
		ListView grid = grid(main, 0);
		// page 1 and, as the empty list first fits the screen, page 2: 24 albums
		await(() -> rows(grid) == 12);
		assertEquals(Arrays.asList("▤", "3", "❤", "3", "▤", "4", "❤", "10"), firstRow(grid));
		pull(grid);
		// Pull-to-refresh reloads page 1 alone: 10 rows, that is 20 albums, so page 2 held the
		// other 4.
		await(() -> rows(grid) == 10);
		// Scrolling to position 11 reaches the end and loads page 2 again.
		assertTrue(scroll(grid, 11) > 0);
		await(() -> rows(grid) == 12);
		scroll(grid, 0);
		((ViewGroup) grid.getChildAt(1)).getChildAt(1).findViewById(R.id.imageView).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("102 1 1 4", open.getStringExtra("albumId") + " " + open.getStringExtra("CHANNELID") + " "
				+ open.getIntExtra("POSITION", -1) + " " + open.getStringExtra("itemNum"));
	}

	@Test
	public void topicLabelsOpenSearchesAndListsGoToTop() {
		MainActivity main = ready(home(false));
		main.findViewById(R.id.iv_pull_down).performClick();
		PopupWindow popup = main.getPopupWindow();
		assertTrue(popup.isShowing());
		ListView labels = (ListView) popup.getContentView().findViewById(R.id.id_listView);
		// Nine rows hold the first 18 topics.
		await(() -> rows(labels) == 9);
		assertEquals(Arrays.asList("清新", "街拍"), firstRow(labels));
		// load more (the footer): the last 2 of the 20 topics; pull down: page 1 again
		labels.findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> rows(labels) == 10);
		assertTrue(scroll(labels, 11) > 0);
		popup.getContentView().findViewById(R.id.tv_shang).performClick();
		assertEquals(0, scroll(labels, -1));
		pull(labels);
		await(() -> rows(labels) == 9);
		((ViewGroup) labels.getChildAt(1)).getChildAt(1).findViewById(R.id.iv_icon).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectDetailActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("街拍", search.getStringExtra("title"));
		assertFalse(popup.isShowing());
		main.findViewById(R.id.iv_pull_down).performClick();
		popup.getContentView().findViewById(R.id.iv_pull_up).performClick();
		assertFalse(popup.isShowing());
		ListView grid = grid(main, 0);
		// Position 13 is the footer of a 14-item grid, so the grid is scrolled fully down before
		// ll_top1 brings it back to the top.
		assertTrue(AppDriver.idleUntil(() -> rows(grid) == 12, 5000) && scroll(grid, 13) > 0);
		main.findViewById(R.id.ll_top1).performClick();
		assertEquals(0, scroll(grid, -1));
	}

	@Test
	public void homePostsTheOngoingNotification() {
		MainActivity main = ready(home(false));
		// Notification id 60 is the one the home screen posts.
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(60);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void gridShowsAnAdEveryTenAlbumsOnlyWithAdsAndNotInTheCollection() {
		MainActivity main = ready(home(true));
		ListView grid = grid(main, 0);
		await(() -> rows(grid) == 12);
		List<View> items = items(grid.getAdapter(), grid);
		List<Integer> ads = ads(items);
		// Consecutive ads sit 10 positions apart in the flattened item order.
		assertEquals(10, ads.get(1) - ads.get(0));
		ShadowLog.clear();
		items.get(ads.get(0)).findViewById(R.id.imageView).performClick();
		// The ad's tap is detected through the log lines written under the NativeResponse tag.
		assertTrue(ShadowLog.getLogsForTag("NativeResponse").get(0).msg.startsWith("click"));
		List<Map<String, Object>> albums = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 20; i++) {
			albums.add(new HashMap<String, Object>());
		}
		// Twenty empty album maps are enough for a collection adapter, which must not insert ads.
		ImageGridAdapter collection = new ImageGridAdapter(main, albums);
		collection.setIsCollecte(true);
		assertEquals(0, ads(items(collection, grid)).size());
		// an ad's view reused for an album no longer sends a tap on the card to the ad
		ShadowLog.clear();
		collection.getView(0, items.get(ads.get(0)), grid).performClick();
		assertTrue(ShadowLog.getLogsForTag("NativeResponse").isEmpty());
		// With an empty ad list, even a normal adapter inserts no ads.
		BaiduAdvertis.setNrAdList(new ArrayList<NativeResponse>());
		assertEquals(0, ads(items(new ImageGridAdapter(main, albums), grid)).size());
	}

	@Test
	public void channelCacheIsRefreshedAfterTwelveHours() {
		String stale = "{\"data\":{\"list\":[{\"id\":\"2\",\"name\":\"旧\"}]}}";
		new ChannelDao(app).insertChannelDetail(stale);
		// At 11 hours old the cached channel list must still be used unchanged.
		SharePreUtil.saveLong(app, "config", "lastTime", System.currentTimeMillis() - 11 * 3600000L);
		ready(home(false));
		assertEquals(stale, new ChannelDao(app).getChannelDetail());
		// At 13 hours old the list is fetched again with the server's channels, and lastTime is
		// refreshed to within the last minute.
		SharePreUtil.saveLong(app, "config", "lastTime", System.currentTimeMillis() - 13 * 3600000L);
		ready(home(false));
		assertTrue(new ChannelDao(app).getChannelDetail().contains("萌宠"));
		assertTrue(SharePreUtil.getLong(app, "config", "lastTime") > System.currentTimeMillis() - 60000);
	}

	@Test
	public void offlineShowsDefaultTabsRetriesAndLaterTheCache() {
		online(false);
		MainActivity main = home(false).get();
		View tabs = main.findViewById(R.id.mRadioGroup_content);
		View noResult = main.findViewById(R.id.layout_noResult);
		// Offline, the tabs fall back to the titles in R.array.top_title, and the no-result view
		// shows along with a toast.
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.top_title)), AppDriver.texts(tabs));
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		online(true);
		// Back online, tapping the no-result view retries the load.
		noResult.performClick();
		await(() -> AppDriver.texts(tabs).equals(CHANNELS) && rows(grid(main, 0)) > 0);
		assertEquals(View.GONE, noResult.getVisibility());
		online(false);
		MainActivity next = ready(home(false));
		assertEquals(View.GONE, next.findViewById(R.id.layout_noResult).getVisibility());
		// A new home screen opened offline still shows 10 rows, the 20 albums of page 1 from the
		// cache.
		assertEquals(10, rows(grid(next, 0)));
	}

	@Test
	public void cachedPageIsShownAndAppendedToWhilePageOneReplacesListAndCache() {
		String album = "{\"item_num\":3,\"zan\":99}";
		assertTrue(new MainContentDao(app).saveMainContent("1", "{\"data\":{\"page_info\":{\"page\":1,\"media\":\"\"},\"list\":["
				+ album + "," + album + "]}}"));
		ListView grid = grid(ready(home(false)), 0);
		// Before any reply arrives, the cached albums are shown, both with item count 3 and 99
		// likes.
		assertEquals(Arrays.asList("▤", "3", "❤", "99", "▤", "3", "❤", "99"), firstRow(grid));
		// the 2 cached albums fit the screen: page 2 (4 albums) is added to them
		await(() -> rows(grid) == 3);
		pull(grid);
		// Pulling fetches page 1 from the server, which replaces both the list and the cache: the
		// 99 likes give way to 10.
		await(() -> rows(grid) == 10 && firstRow(grid).contains("10"));
		String cached = MainContentDao.getMainContent("1");
		assertTrue(cached.contains("\"zan\":10") && !cached.contains("\"zan\":99"));
	}

	@Test
	public void likeCountChangesByOneOnlyInTheLikedAlbumsChannel() {
		ActivityController<MainActivity> home = home(false);
		MainActivity main = ready(home);
		await(() -> rows(grid(main, 1)) > 0);
		// the viewer leaves: album at position 0 of channel 1 liked, then of channel 2 unliked
		for (String[] liked : new String[][] {{"1", "true", "4", "22"}, {"2", "false", "4", "21"}}) {
			SharePreUtil.saveString(main, "ZAN_CHANNEL_TAG", "ZAN_CHANNEL_KEY", liked[0]);
			SharePreUtil.saveInt(main, "ZAN_POSITION_TAG", "ZAN_POSITION_KEY", 0);
			SharePreUtil.saveBoolean(main, Boolean.parseBoolean(liked[1]), "ZAN_POSITION_CHANGE");
			SharePreUtil.saveBoolean(main, true, "ZAN_CHANGE");
			// Leaving and returning runs the restart path, where the home screen is expected to
			// apply the saved like change.
			home.pause().stop().restart().start().resume();
			// Index 3 of the first row's texts is the first album's like count. Liking in channel
			// 1 takes page 0 from 3 to 4, and unliking in channel 2 then takes page 1 from 22 to
			// 21 while page 0 stays at 4.
			assertTrue(AppDriver.idleUntil(() -> firstRow(grid(main, 0)).get(3).equals(liked[2])
					&& firstRow(grid(main, 1)).get(3).equals(liked[3]), 3000));
		}
	}
}
