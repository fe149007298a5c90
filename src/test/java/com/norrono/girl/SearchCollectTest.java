/*
 * Robolectric tests of the search screen, the result list and the collection, all reached by taps
 * from home. search() taps home's search box and follows to SelectActivity. results() submits a
 * keyword there and builds SelectDetailActivity from the intent that starts, and collection()
 * stores albums through CollectDao before opening CollectActivity. Both lists show albums two to a
 * row, so rows() and cell() convert between album counts and list rows, and open() taps cells and
 * reads the album id each viewer intent carries. Lists fill from server replies, so checks wait
 * with AppDriver.idleUntil.
 */
package com.norrono.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetec.girl.R;
import com.norrono.girl.activites.CollectActivity;
import com.norrono.girl.activites.ImageDetailsActivity;
import com.norrono.girl.activites.MainActivity;
import com.norrono.girl.activites.SelectActivity;
import com.norrono.girl.activites.SelectDetailActivity;
import com.norrono.girl.bean.CollectInfo;
import com.norrono.girl.database.CollectDao;
import com.norrono.girl.util.AdvertisUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search, search results and the collection. */
@RunWith(RobolectricTestRunner.class)
public class SearchCollectTest {

	@Rule
	public final TestRule fresh = AppDriver.freshProcessEachTest();

	/** Home, with native ad rows off so that every grid cell is an album. */
	private static MainActivity home() {
		MainActivity main = AppDriver.start(AppDriver.launchIntent());
		AdvertisUtil.setmType("");
		return main;
	}

	private static SelectActivity search(MainActivity main) {
		// Tapping the search box on home opens SelectActivity instead of taking text there.
		main.findViewById(R.id.et_search).performClick();
		return AppDriver.follow(main, SelectActivity.class);
	}

	private static ActivityController<SelectDetailActivity> results(MainActivity main, String keyword) {
		SelectActivity s = search(main);
		// The IME search action submits, and the search screen must finish as it starts the
		// results.
		type(s, keyword).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(s.isFinishing());
		ActivityController<SelectDetailActivity> c = Robolectric
				.buildActivity(SelectDetailActivity.class, shadowOf(s).getNextStartedActivity()).setup();
		// Returns once rows exist or the no-result message shows; the outcome is not asserted
		// here, so tests still wait with waitRows.
		AppDriver.idleUntil(() -> rows(c.get()) > 0 || shown(c.get(), R.id.search_content), 5000);
		return c;
	}

	private static EditText type(Activity a, String text) {
		// Both the search and the result screens have et_search and tv_search, so these helpers
		// serve both.
		EditText et = (EditText) a.findViewById(R.id.et_search);
		et.setText(text);
		return et;
	}

	private static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_search)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static ListView list(Activity a) {
		// The collection list has its own id; search and result lists share id_listView.
		return (ListView) a.findViewById(a instanceof CollectActivity ? R.id.collectView : R.id.id_listView);
	}

	private static int rows(Activity a) {
		ListView lv = list(a);
		// ListView counts headers and footers, such as the load-more footer, so they are
		// subtracted to leave album rows only.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The n-th album cell (two a row). */
	private static View cell(Activity a, int n) {
		ListView lv = list(a);
		// Row n / 2 after the headers, column n % 2: album 3 is the second cell of the second row.
		// Only rows laid out as children can be reached.
		return ((ViewGroup) lv.getChildAt(lv.getHeaderViewsCount() + n / 2)).getChildAt(n % 2);
	}

	/** Taps each album and returns the album ids its viewer got. */
	private static List<String> open(Activity a, int count) {
		List<String> ids = new ArrayList<String>();
		for (int n = 0; n < count; n++) {
			// Each tap's started intent is consumed right away, keeping taps and reads paired.
			cell(a, n).findViewById(R.id.imageView).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(ImageDetailsActivity.class.getName(), i.getComponent().getClassName());
			ids.add(i.getStringExtra("albumId"));
		}
		return ids;
	}

	private static void waitRows(Activity a, int rows) {
		assertTrue(AppDriver.idleUntil(() -> rows(a) == rows, 5000));
	}

	private static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp; the finger goes down at y=100, moves in ten 60 px steps
		// and lifts at y=700, a 600 px pull that the test expects to refresh the list.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int k = 1; k <= 10; k++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100 + 60 * k, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	/**
	 * With no ids nothing is stored, which leaves the collection empty.
	 */
	private static CollectActivity collection(MainActivity main, int... ids) {
		CollectDao dao = new CollectDao(main);
		for (int id : ids) {
			// as the viewer's collect button stores it: cover URL, album id, picture count, -1
			dao.insertPic(new CollectInfo(AppDriver.SERVER.getMediaUrl() + "c" + id + ".png", id, 4, -1));
		}
		main.findViewById(R.id.ll_shoucang1).performClick();
		return AppDriver.follow(main, CollectActivity.class);
	}

	@Test
	public void searchBoxShowsHotKeywordsAndOpensResults() {
		SelectActivity s = search(home());
		GridView hot = (GridView) s.findViewById(R.id.gv_hot_select);
		// All eight hot keyword cells must exist before their order and images are checked.
		assertTrue(AppDriver.idleUntil(() -> hot.getChildCount() == 8, 5000));
		assertEquals(Arrays.asList("清新", "街拍", "海边", "猫咪", "花海", "古镇", "复古", "狗狗"), AppDriver.texts(hot));
		for (int i = 0; i < 4; i++) {
			// Of the first four cells, only the first three show an image.
			assertEquals(i < 3, ((ImageView) hot.getChildAt(i).findViewById(R.id.iv_image)).getDrawable() != null);
		}
		type(s, "海边").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(SelectDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("海边", next.getStringExtra("title"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void resultsShowMatchingAlbumsInTwoColumns() {
		SelectDetailActivity d = results(home(), "海边").get();
		// Three matches fill two rows, the second half full.
		waitRows(d, 2);
		assertEquals(Arrays.asList("107", "116", "124"), open(d, 3));
		assertFalse(shown(d, R.id.search_content));
	}

	@Test
	public void collectionShowsAlbumsAndOpensThemWithTheirNeighbours() {
		MainActivity main = home();
		// An empty collection shows noneCollect; the next call stores three albums and opens a new
		// collection screen.
		assertTrue(shown(collection(main), R.id.noneCollect));
		CollectActivity c = collection(main, 103, 107, 116);
		assertFalse(shown(c, R.id.noneCollect));
		waitRows(c, 2);
		cell(c, 1).findViewById(R.id.imageView).performClick();
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals("107", i.getStringExtra("albumId"));
		// Besides its own id, the viewer receives all collected ids in stored order, joined by
		// commas.
		assertEquals("103,107,116", i.getStringExtra("albumIds"));
	}

	@Test
	public void historyIsNewestFirstWithoutDuplicatesAndClears() {
		MainActivity main = home();
		SelectActivity s = search(main);
		type(s, "海边").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		s = search(main);
		GridView hot = (GridView) s.findViewById(R.id.gv_hot_select);
		assertTrue(AppDriver.idleUntil(() -> hot.getChildCount() == 8, 5000));
		// Picking hot keyword 3 (猫咪) searches it as typing it would.
		hot.performItemClick(hot.getChildAt(3), 3, 0);
		assertEquals("猫咪", shadowOf(s).getNextStartedActivity().getStringExtra("title"));
		s = search(main);
		// Searching 海边 again with spaces around it adds no second entry and does not move 海边 ahead
		// of 猫咪.
		type(s, " 海边 ").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		s = search(main);
		ListView history = (ListView) s.findViewById(R.id.lv_record);
		assertEquals(Arrays.asList("猫咪", "海边"), AppDriver.texts(history));
		assertFalse(shown(s, R.id.show_null));
		// A history tap searches that keyword and closes the search screen.
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertEquals("海边", shadowOf(s).getNextStartedActivity().getStringExtra("title"));
		assertTrue(s.isFinishing());
		s = search(main);
		// Clearing toasts, shows show_null, hides the clear button, and a new search screen has an
		// empty history.
		s.findViewById(R.id.clearRecord).performClick();
		assertEquals("搜索记录已清除", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(s, R.id.show_null));
		assertFalse(shown(s, R.id.clearRecord));
		assertEquals(0, search(main).<ListView>findViewById(R.id.lv_record).getCount());
	}

	@Test
	public void buttonSearchesWithTextAndGoesBackWithout() {
		MainActivity main = home();
		SelectActivity s = search(main);
		// The label follows the raw text: 返回 while empty, 搜索 once it holds any character, spaces
		// included.
		assertEquals("返回", label(s));
		EditText et = type(s, "  ");
		assertEquals("搜索", label(s));
		// With only spaces, neither the button, the IME action nor tv_select starts a search or
		// closes the screen.
		s.findViewById(R.id.tv_search).performClick();
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		s.findViewById(R.id.tv_select).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		assertFalse(s.isFinishing());
		type(s, "猫咪");
		s.findViewById(R.id.tv_search).performClick();
		assertEquals("猫咪", shadowOf(s).getNextStartedActivity().getStringExtra("title"));
		assertTrue(s.isFinishing());
		s = search(main);
		type(s, "古镇");
		s.findViewById(R.id.tv_select).performClick();
		assertEquals("古镇", shadowOf(s).getNextStartedActivity().getStringExtra("title"));
		s = search(main);
		type(s, "x");
		// Text typed and removed sets the label back to 返回, and the button then only closes the
		// screen.
		type(s, "");
		assertEquals("返回", label(s));
		s.findViewById(R.id.tv_search).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		assertTrue(s.isFinishing());
	}

	@Test
	public void resultsPageRefreshAndSayWhenNothingMatches() {
		ActivityController<SelectDetailActivity> c = results(home(), "海边");
		SelectDetailActivity d = c.get();
		View more = d.findViewById(R.id.xlistview_footer_content);
		waitRows(d, 2);
		assertEquals("返回", label(d));
		// With three matches there is no second page, so load more leaves two rows.
		more.performClick();
		AppDriver.idleUntil(() -> false, 500);
		assertEquals(2, rows(d));
		// an empty keyword from this box matches all 42 albums of data.json: 20 a page
		type(d, "").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The first page of 20 albums makes 10 rows; the second brings 20 rows.
		waitRows(d, 10);
		more.performClick();
		waitRows(d, 20);
		// back from the viewer: the pages and the typed text stay
		c.pause().stop().restart().start().resume();
		AppDriver.idleUntil(() -> false, 500);
		assertEquals(20, rows(d));
		assertEquals("", ((EditText) d.findViewById(R.id.et_search)).getText().toString());
		// a failed load more is asked for again by the next one: page 3, the last 2 albums
		AppDriver.SERVER.setDown("album.home");
		// While album.home is down, load more fails with a toast and the rows stay at 20.
		more.performClick();
		assertTrue(AppDriver.idleUntil(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		AppDriver.SERVER.setDown(null);
		more.performClick();
		// 42 albums make 21 rows.
		waitRows(d, 21);
		// The pull reloads from page 1, leaving 10 rows.
		pullDown(list(d));
		waitRows(d, 10);
		more.performClick();
		waitRows(d, 20);
		type(d, "zzz");
		// Typed text alone only changes the label; the button submits it, empties the list and
		// names the keyword in the no-result message.
		assertEquals("搜索", label(d));
		d.findViewById(R.id.tv_search).performClick();
		waitRows(d, 0);
		assertTrue(shown(d, R.id.search_content));
		assertEquals("没有找到与“zzz”相关的结果", ((TextView) d.findViewById(R.id.search_content)).getText().toString());
		// A search with one match hides the message again.
		type(d, "猫咪").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(d, 1);
		assertFalse(shown(d, R.id.search_content));
	}

	@Test
	public void onlyCheckedAlbumsAreDeletedAndTheSelectionClears() {
		MainActivity main = home();
		CollectActivity c = collection(main, 103, 107, 116);
		View edit = c.findViewById(R.id.edit);
		waitRows(c, 2);
		// Edit mode shows a check box in each cell; the delete button appears only once one is
		// checked.
		edit.performClick();
		AppDriver.idleUntil(() -> false, 100);
		assertTrue(cell(c, 0).findViewById(R.id.id_choice).isShown());
		assertFalse(shown(c, R.id.delete_pic));
		cell(c, 0).findViewById(R.id.id_choice).performClick();
		assertTrue(shown(c, R.id.delete_pic));
		// leaving edit mode drops that selection
		edit.performClick();
		AppDriver.idleUntil(() -> false, 100);
		assertFalse(shown(c, R.id.delete_pic));
		edit.performClick();
		AppDriver.idleUntil(() -> false, 100);
		// In edit mode an image tap toggles the same check as the box: 107 is checked by its
		// image, 116 checked by its box then unchecked by its image, so only 107 is deleted.
		cell(c, 1).findViewById(R.id.imageView).performClick();
		cell(c, 2).findViewById(R.id.id_choice).performClick();
		cell(c, 2).findViewById(R.id.imageView).performClick();
		c.findViewById(R.id.delete_pic).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel only closes the confirm dialog; all three albums are still stored.
		dialog.findViewById(R.id.tv_cancel).performClick();
		assertFalse(dialog.isShowing());
		CollectDao dao = new CollectDao(c);
		assertEquals(3, dao.getAllpics().size());
		c.findViewById(R.id.delete_pic).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// Confirm deletes the checked album and hides the delete button, yet the screen stays in
		// edit mode, as the check box tap below shows.
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertFalse(dialog.isShowing());
		dao.getAllpics();
		assertEquals("103,116", dao.getmAlbIds());
		assertFalse(shown(c, R.id.delete_pic));
		// Two albums left make one row.
		waitRows(c, 1);
		cell(c, 1).findViewById(R.id.id_choice).performClick();
		assertTrue(shown(c, R.id.delete_pic));
		// drawn again (as when scrolled away and back) the box stays checked, and a tap unchecks it
		list(c).invalidateViews();
		AppDriver.idleUntil(() -> false, 100);
		assertTrue(((CheckBox) cell(c, 1).findViewById(R.id.id_choice)).isChecked());
		cell(c, 1).findViewById(R.id.id_choice).performClick();
		assertFalse(shown(c, R.id.delete_pic));
	}
}
