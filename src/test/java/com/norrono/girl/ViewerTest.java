/*
 * Drives ImageDetailsActivity, the album viewer, either from the home grid (fromHome) or by
 * building it directly with the extras the grid passes (open). The tests assert on its page
 * counter, title, menus, toasts and dialogs, and on the DAO tables behind collect, like, download
 * and share. swipe and tap feed the pager and views with fake drags and raw touch events and
 * advance the main looper in fixed steps, because queued work runs only when the test idles it.
 * The DAOs built here read the same database the activity writes, and each test starts from fresh
 * process state through the rule.
 */
package com.norrono.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetec.girl.R;
import com.norrono.girl.activites.ImageDetailsActivity;
import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.database.CollectDao;
import com.norrono.girl.database.DetailImageDao;
import com.norrono.girl.database.FavourDao;
import com.norrono.girl.database.ShareDownDao;
import com.norrono.girl.util.AdvertisUtil;
import com.norrono.library.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The album viewer and its ads, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	/**
	 * Application context shared by every DAO and by the connectivity shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Date key, formatted yyMMdd, for today's row in ShareDownDao; tests pass it to getShareMax,
	 * getShareDownSize and insertShareDownMax so they read the row the viewer updates.
	 */
	private final String today = Util.getCurrentTime("yyMMdd");

	@Rule
	public final TestRule fresh = AppDriver.freshProcessEachTest();

	/** Home, then a tap on the first album of the grid. */
	private static ImageDetailsActivity fromHome() {
		MainActivity main = AppDriver.start(AppDriver.launchIntent());
		View decor = main.getWindow().getDecorView();
		assertTrue(AppDriver.idleUntil(() -> album(decor) != null, 8000));
		album(decor).performClick();
		return shown(AppDriver.follow(main, ImageDetailsActivity.class));
	}

	/** The first album's picture (native ad rows hide the like count). */
	private static View album(View v) {
		// Depth-first in child order, so the first album cell in layout order wins; the picture is
		// looked up in the parent of the like layout, which is the same cell.
		if (v.getId() == R.id.id_zanLayout && v.getVisibility() == View.VISIBLE) {
			return ((View) v.getParent()).findViewById(R.id.imageView);
		}
		// The instanceof check in the loop condition makes a leaf view end the loop at once and
		// fall through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = album(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The viewer as the grid starts it (channel 1, the server's media prefix), albumIds optional. */
	private ImageDetailsActivity open(String id, String ids) {
		// itemNum is always "3" here whatever the album holds; with ids null no albumIds list is
		// passed, so neighbours come from the server rather than from a list.
		Intent in = new Intent(app, ImageDetailsActivity.class).putExtra("albumId", id).putExtra("itemNum", "3")
				.putExtra("CHANNELID", "1").putExtra("media", AppDriver.SERVER.getMediaUrl()).putExtra("albumIds", ids);
		return shown(Robolectric.buildActivity(ImageDetailsActivity.class, in).setup().get());
	}

	private static ImageDetailsActivity shown(ImageDetailsActivity d) {
		// A non-empty counter such as "1/3" means the album detail was loaded; after 5 s without
		// it the test fails.
		assertTrue(AppDriver.idleUntil(() -> page(d).length() > 0, 5000));
		return d;
	}

	private static String page(ImageDetailsActivity d) {
		return ((TextView) d.findViewById(R.id.page_text)).getText().toString();
	}

	private static String title(ImageDetailsActivity d) {
		return ((TextView) d.findViewById(R.id.tv_titie)).getText().toString();
	}

	/** n swipes forward (negative: back), each a 70 % drag released and settling frame by frame. */
	private static void swipe(ImageDetailsActivity d, int n) {
		// Each step makes seven moves of 10 % of the pager width, 70 % in all, with 10 ms of
		// looper time before each. The sign is opposite to n's, so a 480 px pager gets -48 px per
		// move when swiping forward. 60 frames of 16 ms (960 ms) then let the settle scroll finish
		// through computeScroll. A last 200 ms idle, whose condition is never true, runs what the
		// page change queued.
		ViewPager vp = (ViewPager) d.findViewById(R.id.view_pager);
		for (int k = 0; k < Math.abs(n); k++) {
			vp.beginFakeDrag();
			for (int i = 0; i < 7; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				vp.fakeDragBy(-0.1f * Integer.signum(n) * vp.getWidth());
			}
			vp.endFakeDrag();
			for (int i = 0; i < 60; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				vp.computeScroll();
			}
			AppDriver.idleUntil(() -> false, 200);
		}
	}

	private static void tap(View v) {
		// A down and an up at (10,10) 50 ms apart form a tap rather than a drag. The 500 ms of
		// idling lets the work the tap posted run before the caller checks visibilities.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static File dcim() {
		// Only DCIM is created, so the album folder exists only after a save; until then
		// dir.list() and dir.listFiles() are null.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs(); // present on a device
		return new File(dir, "4493美图");
	}

	@Test
	public void albumShowsPicturesTapTogglesMenusAndIsCachedForOffline() {
		ImageDetailsActivity d = fromHome();
		String id = d.getIntent().getStringExtra("albumId");
		// The counter must be "1/" and one digit 1 to 9; n is the total after "1/", so "1/7" gives
		// "7" and one swipe must read "2/7".
		assertTrue(page(d).matches("1/[1-9]") && title(d).length() > 0);
		String n = page(d).substring(2), first = title(d);
		ViewGroup banner = (ViewGroup) d.findViewById(R.id.id_banner);
		assertTrue(banner.getChildCount() > 0);
		swipe(d, 1);
		assertEquals("2/" + n, page(d));
		View picture = ((ViewPager) d.findViewById(R.id.view_pager)).findViewById(R.id.zoom_image_view);
		tap(picture);
		// The first tap hides the top menu as INVISIBLE, keeping its space, and hides the banner
		// and collect button as GONE; the second tap restores the menu and banner.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.top_menu).getVisibility());
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.ll_collect).getVisibility());
		tap(picture);
		assertEquals(View.VISIBLE, d.findViewById(R.id.top_menu).getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
		// the reply was kept in detailInfo: offline the album still opens
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
		// The new viewer gets itemNum 3 and no list, yet must show the same total n and first
		// title, so both come from the cached reply, not from the extras.
		ImageDetailsActivity again = open(id, null);
		assertEquals("1/" + n, page(again));
		assertEquals(first, title(again));
	}

	@Test
	public void collectButtonAddsAndRemovesTheAlbum() {
		ImageDetailsActivity d = fromHome();
		String id = d.getIntent().getStringExtra("albumId");
		CollectDao dao = new CollectDao(app);
		TextView text = (TextView) d.findViewById(R.id.text_collect);
		// Two rounds check the toggle both ways from whatever state the database starts in. had
		// picks the expected toast and colour: red once collected, white once removed.
		for (int i = 0; i < 2; i++) {
			boolean had = dao.isAlbumExists(id);
			d.findViewById(R.id.ll_collect).performClick();
			assertEquals(d.getString(had ? R.string.alreadyCancelCollect : R.string.alreadyCollect),
					ShadowToast.getTextOfLatestToast());
			assertEquals(d.getResources().getColor(had ? R.color.white : R.color.red), text.getCurrentTextColor());
			Intent in = d.getIntent();
			// Values are compared through "" + so a numeric or text column both match; the row
			// must carry the album id, the coverUrl extra and the itemNum extra.
			assertEquals(!had, dao.getAllpics().stream().anyMatch(m -> id.equals("" + m.get("id"))
					&& in.getStringExtra("coverUrl").equals(m.get("image")) && in.getStringExtra("itemNum").equals("" + m.get("item_num"))));
		}
	}

	@Test
	public void heartStoresLikedAndUnlikedStatus() {
		ImageDetailsActivity d = fromHome();
		String id = d.getIntent().getStringExtra("albumId");
		FavourDao dao = new FavourDao(app);
		ImageView heart = (ImageView) d.findViewById(R.id.iv_heart);
		for (int i = 0; i < 2; i++) {
			// liked is the state after the click. getFavourData(0) must then list the id when
			// liked, and getFavourData(-1) when unliked. The heart drawable is checked by the
			// resource it was created from.
			boolean liked = !dao.isAlbumExist(id);
			d.findViewById(R.id.ll_heart).performClick();
			assertTrue(Arrays.asList(dao.getFavourData(liked ? 0 : -1)).contains(id));
			assertEquals(liked ? R.drawable.red_heart : R.drawable.white_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
			assertEquals(d.getString(liked ? R.string.digg : R.string.unDigg), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void downloadSavesJpegOnceAndScansIt() throws Exception {
		ImageDetailsActivity d = fromHome();
		File dir = dcim();
		ShareDownDao dao = new ShareDownDao(app);
		// Today's download count before the save; one successful save must raise it by exactly
		// one.
		int before = dao.getShareDownSize(today);
		d.findViewById(R.id.ll_download).performClick();
		assertTrue(AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		// The toast is the saveImgPath text followed by the folder path and a trailing slash.
		assertEquals(d.getString(R.string.saveImgPath) + dir.getPath() + "/", ShadowToast.getTextOfLatestToast());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		byte[] b = Files.readAllBytes(files[0].toPath());
		assertTrue(b[0] == (byte) 0xFF && b[1] == (byte) 0xD8); // JPEG
		assertEquals(before + 1, dao.getShareDownSize(today));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast sent must be the media scanner request for the new file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the download interstitial
		d.findViewById(R.id.ll_download).performClick();
		// A second click on the same picture gives picAlreadyExit and writes no second file.
		assertEquals(d.getString(R.string.picAlreadyExit), ShadowToast.getTextOfLatestToast());
		// a picture the server does not have: a failure, no file, and a later tap tries again
		new DetailImageDao(app).insertImageDetail("998", "{data:{title:'gone',media:'"
				+ AppDriver.SERVER.getMediaUrl() + "',list:[{image:'gone.png'}]}}");
		ImageDetailsActivity gone = open("998", null);
		for (int i = 0; i < 2; i++) {
			// Clearing the toast first keeps an earlier toast from satisfying the wait, so each of
			// the two clicks must produce its own picSaveFailure.
			ShadowToast.reset();
			gone.findViewById(R.id.ll_download).performClick();
			assertTrue(AppDriver.idleUntil(() -> gone.getString(R.string.picSaveFailure).equals(ShadowToast.getTextOfLatestToast()), 5000));
		}
		assertEquals(1, dir.listFiles().length);
	}

	@Test
	public void shareOpensTheShareSheetAndRaisesTheCap() {
		ImageDetailsActivity d = fromHome();
		ShareDownDao dao = new ShareDownDao(app);
		// Today's download limit before sharing; the idle after the click runs what the share
		// queued, after which the limit must be 5 higher, e.g. 5 becomes 10.
		int cap = dao.getShareMax(today);
		d.findViewById(R.id.ll_share).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text starts with the album title, a space and the server's media URL.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(title(d) + " " + AppDriver.SERVER.getMediaUrl()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cap + 5, dao.getShareMax(today));
	}

	@Test
	public void reportSaysReported() {
		ImageDetailsActivity d = fromHome();
		// Only the toast is checked; nothing is read from the database or the server.
		d.findViewById(R.id.ll_jubao).performClick();
		assertEquals(d.getString(R.string.alreadyJuBao), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void neighbourAlbumsByBeforeAfterAndByIdListWrapping() {
		// server: 101 (3 pictures), 102 (4), 103 (5); none before 101 ("0")
		ImageDetailsActivity d = open("102", null);
		// Starting on 102 (4 pictures), three swipes reach pages 2, 3 and 4, and the fourth
		// crosses into 103 at its first page.
		swipe(d, 4);
		assertEquals("1/5", page(d));
		CollectDao collect = new CollectDao(app);
		d.findViewById(R.id.ll_collect).performClick(); // 103 with the count of its own pictures
		assertTrue(collect.getAllpics().stream().anyMatch(m -> "103".equals("" + m.get("id")) && "5".equals("" + m.get("item_num"))));
		swipe(d, -1);
		assertEquals("4/4", page(d)); // the previous album at its last picture
		swipe(d = open("101", null), -1);
		// Index 1 holds the first picture, so a backward drag from it ends on index 1 again.
		assertEquals(1, ((ViewPager) d.findViewById(R.id.view_pager)).getCurrentItem()); // snapped back
		assertEquals(d.getString(R.string.no_pic_can_fanzhuan), ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.ll_collect).performClick(); // collect and like stay with the shown 101
		d.findViewById(R.id.ll_heart).performClick();
		assertTrue(collect.isAlbumExists("101") && new FavourDao(app).isAlbumExist("101"));
		// offline the switch to 104 (not kept yet) is refused: 105 stays, share on the empty edge
		// page does nothing, and online a later drag switches
		d = open("105", null);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// The mobile network info is saved, then nulled so the app sees no connection, and is
		// restored after the refused swipe.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		swipe(d, -1);
		assertEquals(d.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		d.findViewById(R.id.ll_collect).performClick();
		assertTrue(collect.isAlbumExists("105") && !collect.isAlbumExists("104"));
		d.findViewById(R.id.ll_share).performClick();
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		ViewPager vp = (ViewPager) d.findViewById(R.id.view_pager);
		// A single 15 % fake drag with no looper steps between moves is enough, once online, to
		// start the switch; the wait ends when the title becomes the neighbouring album's.
		vp.beginFakeDrag();
		vp.fakeDragBy(-0.15f * vp.getWidth());
		vp.endFakeDrag();
		ImageDetailsActivity shown = d;
		assertTrue(AppDriver.idleUntil(() -> "白裙少女".equals(title(shown)), 5000));
		// with the collection's list the neighbours come from it and wrap around
		d = open("101", "101,105,125");
		// With 101,105,125, backward from 101 wraps to the last id 125 at its last page, 3/3;
		// forward from there wraps back to 101 at 1/3.
		swipe(d, -1);
		assertEquals("仓鼠吃饭", title(d));
		assertEquals("3/3", page(d));
		swipe(d, 1);
		assertEquals("1/3", page(d));
		assertEquals("清新校园", title(d));
	}

	@Test
	public void downloadCapOffersAShareWhichAddsFive() {
		ShareDownDao dao = new ShareDownDao(app);
		dao.insertShareDownMax(5, 5, today); // today's row, as the splash makes it, used up
		File dir = dcim();
		ImageDetailsActivity d = open("101", null);
		d.findViewById(R.id.ll_download).performClick();
		// With today's limit and count both at 5, the click opens an offer dialog whose message
		// names the limit, and nothing is saved.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("5"));
		assertEquals(null, dir.list());
		// Accepting opens the share chooser and raises the limit from 5 to 10, so the next
		// download saves one file and the count goes from 5 to 6.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
		assertEquals(10, dao.getShareMax(today));
		d.findViewById(R.id.ll_download).performClick();
		assertTrue(AppDriver.idleUntil(() -> dir.list() != null && dir.list().length == 1, 5000));
		assertEquals(6, dao.getShareDownSize(today));
	}

	@Test
	public void albumSwitchInterstitialByPictureCount() throws Exception {
		// rand 100 beats every draw (1..99): 4-7 pictures then always show the ad
		AdvertisUtil.jsonConvertor("{screen:{from:'gdt',id:'s'},click:{from:'gdt',id:'c',rand:100}}");
		String eight = String.join(",", java.util.Collections.nCopies(8, "{image:'p1.png'}"));
		new DetailImageDao(app).insertImageDetail("999", "{data:{title:'eight',media:'"
				+ AppDriver.SERVER.getMediaUrl() + "',list:[" + eight + "]}}");
		ImageDetailsActivity d = open("101", "101,102,999");
		// Baseline of dialogs already shown on opening, so later counts measure only album
		// switches.
		int ads = ShadowDialog.getShownDialogs().size();
		// From 101 (3 pictures), swipes reach 2 and 3, and the third enters 102 at 1/4 with one
		// interstitial.
		swipe(d, 3);
		assertEquals("1/4", page(d));
		assertEquals(ads + 1, ShadowDialog.getShownDialogs().size());
		// rand 0: only the draw could show it, 8 pictures always do
		AdvertisUtil.jsonConvertor("{click:{from:'gdt',id:'c',rand:0}}");
		// From 102 at 1/4, pages 2, 3 and 4 are passed, and the fourth swipe enters 999 at 1/8
		// with a second interstitial although rand is 0.
		swipe(d, 4);
		assertEquals("1/8", page(d));
		assertEquals(ads + 2, ShadowDialog.getShownDialogs().size());
		// From 999, seven swipes pass pages 2 to 8, and the eighth wraps through the list to 101
		// at 1/3.
		swipe(d, 8);
		assertEquals("1/3", page(d)); // under 4 pictures: none
		assertEquals(ads + 2, ShadowDialog.getShownDialogs().size());
	}
}
