/*
 * Search entry screen. It lists stored search history from RecordDao and a grid of hot keywords
 * fetched from the server, and hands any chosen keyword to SelectDetailActivity. initData loads
 * the history and, if a network is available, requests "album.hot". The reply comes back through
 * mHandler to displayRequestData, which fills hotKeywords and the grid. Typed text, a history row
 * and a hot keyword all set the shared keyword field and end in requestSearch, which opens the
 * detail screen and finishes this one. Typed and hot keywords are added to history when absent;
 * history rows are not added again.
 */
package com.norrono.girl.activites;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrono.girl.adapter.HotSelectAdapter;
import com.norrono.girl.adapter.SelectRecordAdapter;
import com.norrono.girl.bean.RecordInfo;
import com.norrono.girl.database.RecordDao;
import com.norrono.girl.util.BaseTools;
import com.norrono.girl.util.HttpRequest;
import com.norrono.girl.util.MyToast;
import com.norrono.girl.widget.SearchMenuView;
import com.norrono.library.util.HttpValue;
import com.norrono.library.util.Util;
import com.elvetec.girl.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private SearchMenuView mMenuView;
	private TextView clearRecord;
	private ListView recordListView;
	private GridView hotSelect;
	private RelativeLayout noRecordView;

	private HotSelectAdapter hotSelectAdapter;
	private SelectRecordAdapter selectRecordAdapter;

	private RecordDao recordDao;
	private TextView rimenSearch;
	/**
	 * Shared by every search path and never reset, so it keeps the last value chosen.
	 */
	private String keyword;
	/**
	 * Stays null until a hot-keyword reply with at least one item arrives.
	 */
	private ArrayList<String> hotKeywords = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		mMenuView = (SearchMenuView) findViewById(R.id.id_menuView);
		recordListView = (ListView) findViewById(R.id.lv_record);
		hotSelect = (GridView) findViewById(R.id.gv_hot_select);
		clearRecord = (TextView) findViewById(R.id.clearRecord);
		rimenSearch = (TextView) findViewById(R.id.rimen_search);
		noRecordView = (RelativeLayout) findViewById(R.id.show_null);
	}

	@Override
	protected void initData() {
		recordDao = new RecordDao(this);

		// Starts with no data; displayRequestData supplies the keywords later.
		hotSelectAdapter = new HotSelectAdapter(this, null);
		hotSelect.setAdapter(hotSelectAdapter);
		// ColorDrawable(0) is fully transparent, so pressed grid items show no highlight.
		hotSelect.setSelector(new ColorDrawable(0));

		selectRecordAdapter = new SelectRecordAdapter(this);
		// A non-empty history fills the list and hides the empty view. Otherwise only the clear
		// button is hidden, and the empty view keeps its layout visibility.
		if (recordDao.getRecords() != null && recordDao.getRecords().size() > 0) {
			selectRecordAdapter.setLists(recordDao.getRecords());
			noRecordView.setVisibility(View.GONE);
		} else {
			clearRecord.setVisibility(View.GONE);
		}
		recordListView.setAdapter(selectRecordAdapter);
		recordListView.setOnItemClickListener(this);

		// Without a network the hot request is never made, and the grid and its heading stay
		// unset.
		if (BaseTools.isHasNetWork(SelectActivity.this)) {
			HttpRequest.requestAlbumHot("album.hot", mHandler);
		}
	}
	
	@Override
	protected void initEvent() {
		mMenuView.getmSelectEdit().setOnClickListener(onClickListener);
		mMenuView.findViewById(R.id.tv_select).setOnClickListener(onClickListener);
		mMenuView.getmSelectEdit().setOnFocusChangeListener(onFocusChangeListener);
		mMenuView.getmSelectEdit().setOnEditorActionListener(myEditorListener);
		clearRecord.setOnClickListener(onClickListener);
		hotSelect.setOnItemClickListener(new ItemClickListener());
		// The activity's own onClick handles this view and acts only when the clicked id is
		// tv_search.
		mMenuView.getmClickText().setOnClickListener(this);
		
		mMenuView.getmSelectEdit().addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// The label text decides what a click does: onClick compares it with the goBack
				// string. Any text shows "search"; an empty box shows "back", for example right
				// after searchInput clears the box.
				if(null!=editable&&editable.toString().length()>0){
					mMenuView.getmClickText().setText(R.string.search);
				}else{
					mMenuView.getmClickText().setText(R.string.goBack);
				}
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_select:
					searchInput();
					break;
				case R.id.clearRecord:
					clearAllRecord();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Blank or whitespace-only input does nothing. If the text can't be read, keyword keeps its
	 * last value.
	 */
	private void searchInput() {
		if (null != mMenuView && null != mMenuView.getmSelectEdit() && null != mMenuView.getmSelectEdit().getText() && null != mMenuView.getmSelectEdit().getText().toString()) {
			keyword = mMenuView.getmSelectEdit().getText().toString().trim();
		}
		if (!TextUtils.isEmpty(keyword)) {
			// Duplicates are found with List.contains, so a match depends on RecordInfo equality.
			// When getRecords returns null, nothing is added.
			if (recordDao.getRecords() != null && !recordDao.getRecords().contains(new RecordInfo(keyword))) {
				recordDao.addRecord(new RecordInfo(keyword));
			}
			selectRecordAdapter.setLists(recordDao.getRecords());
			// Clearing the box fires afterTextChanged, which resets the label to "back".
			// requestSearch then finishes this screen.
			mMenuView.getmSelectEdit().setText("");
			Util.hideKeyboard(mMenuView.getmSelectEdit());
			requestSearch(keyword);
		}
	}

	private void clearAllRecord() {
		// With empty history the method does nothing, so no toast appears.
		if (recordDao.getRecords() != null && recordDao.getRecords().size() > 0) {
			recordDao.deleteAllRecord();
			selectRecordAdapter.setLists(recordDao.getRecords());
			selectRecordAdapter.notifyDataSetChanged();
			MyToast.showTextToast(SelectActivity.this, getResources().getString(R.string.clearHistory));
			clearRecord.setVisibility(View.GONE);
			noRecordView.setVisibility(View.VISIBLE);
		}
	}

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// While the field has focus, its hint is kept in the view tag and restored from there
			// when focus is lost. A blur therefore relies on a prior focus gain having set the
			// tag.
			EditText et = (EditText) view;
			if (!hasFocus) {
				// 失去焦点的时候
				et.setHint(et.getTag().toString());
			} else {
				// 获得焦点的时候
				String hint = et.getHint().toString();
				et.setTag(hint);
				et.setHint(null);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED asks the input method to show the keyboard for this field.
				imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
			}
		}
	};

	private TextView.OnEditorActionListener myEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchInput();
			}
			// Returning false reports the action as not consumed, even after a search has started.
			return false;
		}
	};

	// 显示热门搜索数据
	private void displayRequestData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Expects an object with a "data" array; each element's string form becomes a keyword,
			// so ["a","b"] gives two grid items. A missing key throws and is caught, and an empty
			// array changes nothing.
			JSONArray dataJson = jsonObject.getJSONArray("data");
			if (null != dataJson && dataJson.length() > 0) {
				rimenSearch.setText(R.string.hot_select);
				hotKeywords = new ArrayList<String>();
				for (int i = 0; i < dataJson.length(); i++) {
					hotKeywords.add(dataJson.get(i).toString());
				}
				hotSelectAdapter.setmList(hotKeywords);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a SUCCESS message with a payload is handled; every other message is dropped.
			if (null != msg && msg.what == HttpValue.SUCCESS && null != msg.obj) {
				displayRequestData(msg.obj.toString());
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is checked against the current history. When it is out of range, the
		// previous keyword value is searched.
		if (null != recordDao && null != recordDao.getRecords() && recordDao.getRecords().size() > position && null != recordDao.getRecords().get(position)) {
			// History rows are searched without being added again or moved.
			keyword = recordDao.getRecords().get(position).getRecord();
		}
		requestSearch(keyword);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_search://处理搜索事件
			try {
				String text = mMenuView.getmClickText().getText().toString();
				// The comparison ignores case. A label equal to the goBack text closes the screen;
				// any other label runs the typed search.
				if(text.equalsIgnoreCase(getString(R.string.goBack))){
					finish();
				}else {
					searchInput();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A hot keyword is added to history before searching. An out-of-range position reuses the
	 * previous keyword value.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (null != hotKeywords && hotKeywords.size() > position) {
				keyword = hotKeywords.get(position);
			}
			// If keyword is still null here, a RecordInfo is built from null and checked the same
			// way.
			if (recordDao.getRecords() != null && !recordDao.getRecords().contains(new RecordInfo(keyword))) {
				recordDao.addRecord((new RecordInfo(keyword)));
			}
			requestSearch(keyword);
		}
	}

	private void requestSearch(String keyword) {
		// The keyword travels under the "title" key. Finishing this screen removes it from the
		// back stack, so leaving the detail screen does not return here.
		Intent intent = new Intent(SelectActivity.this.getApplicationContext(),SelectDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", keyword);
		intent.putExtras(bundle);
		startActivity(intent);
		SelectActivity.this.finish();
	}
}
