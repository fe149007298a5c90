/*
 * Shows a multi-column, pull-to-refresh grid of albums that match a keyword, and lets the user
 * search again from the top menu view. The keyword arrives in the launching intent under "title".
 * The first resume builds the list and adapter and calls load, which shows a loading dialog and
 * requests the current page on a worker thread. Pull-to-refresh, load more, the keyboard search
 * key and the menu button all send "album.home" requests that answer to the same handler, which
 * passes successful replies to displayAlbum. mCurrentPage is shared by all these paths: refresh
 * resets it to 1, load more raises it before the request, and a failed reply steps it back.
 */
package com.norrono.girl.activites;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.girl.adapter.ImageGridAdapter;
import com.norrono.girl.dao.PageInfo;
import com.norrono.girl.util.BaseTools;
import com.norrono.girl.util.HttpRequest;
import com.norrono.girl.util.MyToast;
import com.norrono.girl.widget.SearchMenuView;
import com.norrono.library.util.HttpValue;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.Util;
import com.norrono.library.view.MultiColumnPullToRefreshListView;
import com.elvetec.girl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectDetailActivity extends BaseActivity implements MultiColumnPullToRefreshListView.IXListViewListener {
   private MultiColumnPullToRefreshListView mRefreshListView;
   private SearchMenuView mMenuView;
    private ImageGridAdapter mAdapter;
    /**
     * Search text sent with every request; it starts as the intent extra and is replaced by the
     * edit box text on each new search.
     */
    private String mKeyword = null;
    private List<Map<String, Object>> imageList;
    /**
     * Page number of the latest request, 1 for the first page; read by load and changed by
     * refresh, load more, search and the failure branch.
     */
    private int mCurrentPage = 1;
    /**
     * Loading dialog, created only by load; the handler dismisses it on any reply if it exists.
     */
    private Dialog pd;
    private ImageView searchImageView;
    private TextView searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_detail);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        mMenuView = (SearchMenuView) findViewById(R.id.id_menuView);
        mRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id.id_listView);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads: back from another screen, the pages and the typed text stay.
        if (mAdapter == null) {
            initData();
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The intent must carry extras, because getExtras() returns null otherwise and this call
        // throws.
        mKeyword = intent.getExtras().getString("title");
        imageList = new ArrayList<>();
        mCurrentPage = 1;
        mAdapter = new ImageGridAdapter(this, imageList);
        // Enabling load more makes reaching the end of the grid call onLoadMore.
        mRefreshListView.setPullLoadEnable(true);
        mRefreshListView.setXListViewListener(this);
        mRefreshListView.setAdapter(mAdapter);
        if (!TextUtils.isEmpty(mKeyword)) {
            // initEvent has already added the text watcher, so this setText also switches the menu
            // button label to search.
            mMenuView.getmSelectEdit().setText(mKeyword);
        }
        //搜索框的键盘搜索键听
        mMenuView.getmSelectEdit().setOnEditorActionListener(myEditorListener);
        load();
    }

    private TextView.OnEditorActionListener myEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the keyboard search action starts a search; returning false leaves the editor's
            // default handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                requestSearchData();
            }
            return false;
        }
    };

    /**
     * Hides the keyboard, takes the typed text as the keyword and sends the request without a
     * loading dialog; when there is no network nothing is sent and no message is shown.
     */
    private void requestSearchData() {
        if (mMenuView != null) {
            Util.hideKeyboard(mMenuView.getmSelectEdit());
        }
        if (mMenuView != null && mMenuView.getmSelectEdit() != null && mMenuView.getmSelectEdit().getText() != null) {
            mKeyword = mMenuView.getmSelectEdit().getText().toString();
        }
        mCurrentPage = 1;
        if (BaseTools.isHasNetWork(this)) {
            // Page 0 is sent while mCurrentPage is set to 1, so the next load more asks for page
            // 2.
            HttpRequest.requestHomeData("album.home", 0, mKeyword, "", mChannelHandler);
        }
    }



    /**
     * Created on the main thread, so replies posted from the worker thread are handled on the UI
     * thread. A null message is treated like a failure but leaves the page number unchanged.
     */
    private Handler mChannelHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null)
            {
                if(msg.what == HttpValue.SUCCESS)
                {
                    // The dismiss is skipped once the activity is finishing, or when no dialog was
                    // ever shown.
                    if (!isFinishing()&&pd != null) {
                        pd.dismiss();
                    }
                    if(msg.obj != null)
                    {
                        String result = msg.obj.toString();
                        if(result != null)
                        {
                            displayAlbum(result);
                        }
                    }
                }else if(msg.what == HttpValue.FAIL)
                {
                    if (!isFinishing()&&pd != null) {
                        pd.dismiss();
                    }
                    // the failed page is asked for again by the next load more
                    if (mCurrentPage > 1) {
                        // Example: load more raised the page from 2 to 3; after this failure it is
                        // back to 2, so the next load more asks for 3 again.
                        mCurrentPage--;
                    }
                    mRefreshListView.stopRefresh();
                    mRefreshListView.stopLoadMore();
                   MyToast.showTextToast(getApplicationContext(),getString(R.string.operationError));
                }
            }else{
                if (!isFinishing()&&pd != null) {
                    pd.dismiss();
                }
               MyToast.showTextToast(getApplicationContext(),getString(R.string.operationError));
            }
        }
    };

    /**
     * Expects a reply shaped like {"data":{"page_info":...,"list":[...]}}; any parse error is only
     * printed, leaving the list and the pull indicators as they were.
     */
    private void displayAlbum(String msgObj)   {
        try {
            // Each reply resets the button label to go back, even if the edit box still holds
            // text.
            mMenuView.getmClickText().setText(R.string.goBack);
            JSONObject jsonObject = new JSONObject(msgObj);
            JSONObject subJson = jsonObject.getJSONObject("data");
            String pageinfo = Util.getString(subJson.get("page_info"));
            String jsonString = Util.getString(subJson.get("list"));
            // A list string shorter than 3 characters, such as "[]" with 2, on the first page
            // counts as no result and shows the keyword between the two message strings.
            if(jsonString != null && jsonString.length() < 3 && mCurrentPage == 1)
            {
                searchImageView.setVisibility(View.VISIBLE);
                searchText.setVisibility(View.VISIBLE);
                searchText.setText(getResources().getString(R.string.no_search)+
                  mKeyword + getResources().getString(R.string.relate_result));
            }else{
                searchImageView.setVisibility(View.GONE);
                searchText.setVisibility(View.GONE);
            }
            PageInfo mPageInfo = JsonConvertor.getObject(pageinfo, PageInfo.class);
            // A reply whose page info reports page 1 replaces the list; any other page, or missing
            // page info, is appended. Example: refresh returns page 1, so the list is cleared and
            // refilled; load more returns page 2, so the new items go after the old ones.
            if (mPageInfo != null && mPageInfo.getPage() == 1 && imageList != null)
            {
                imageList.clear();
            }
            // The "list" array is parsed again from the whole data object, not from the string
            // read above.
            List<Map<String, Object>> dataList = JsonConvertor.getList(subJson.toString(), "list");
            imageList.addAll(dataList);
            mRefreshListView.stopRefresh();
            mRefreshListView.stopLoadMore();
            mAdapter.setmPageInfo(mPageInfo);
            // The adapter gets the same list instance that it was built with in initData.
            mAdapter.setmImageList(imageList);
        } catch (Exception ee)    {
            ee.printStackTrace();
        }
    }


    @Override
    protected void initEvent() {
        searchImageView = (ImageView) findViewById(R.id.search_image);
        searchText = (TextView) findViewById(R.id.search_content);
        mMenuView.getmClickText().setOnClickListener(this);
        //搜索框编辑文本监听
        mMenuView.getmSelectEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The button label follows the edit box: any text gives search and empty text
                // gives go back; onClick reads this label to choose what to do.
                if (editable != null && editable.toString().length() > 0) {
                    mMenuView.getmClickText().setText(R.string.search);
                } else {
                    mMenuView.getmClickText().setText(R.string.goBack);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_search:
                try {
                    String search = mMenuView.getmClickText().getText().toString();
                    // The action is chosen by comparing the label text, ignoring case: go back
                    // closes the screen, anything else runs a new search.
                    if (search.equalsIgnoreCase(getString(R.string.goBack))) {
                        this.finish();
                    } else {
                        requestSearchData();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Refresh asks for page 1 with no dialog and no network check; the page 1 reply then
        // replaces the list.
        mCurrentPage = 1;
        HttpRequest.requestHomeData("album.home", mCurrentPage, mKeyword, "", mChannelHandler);
    }

    @Override
    public void onLoadMore() {
        // The pre-increment stores the new page before the reply: page 1 becomes 2 and page 2 is
        // requested.
        HttpRequest.requestHomeData("album.home", ++mCurrentPage, mKeyword, "", mChannelHandler);
    }

    @Override
    public void onAutoRefresh() {

    }

    /**
     * Runs only when a network is present: it shows the loading dialog, then requests mCurrentPage
     * with mKeyword on a new thread, and mChannelHandler handles the reply.
     */
    private void load()   {
        if (BaseTools.isHasNetWork(this)) {
            pd = Util.createLoadingDialog(this, getString(R.string.loadings));
            pd.show();
            new Thread(new Runnable() {
                public void run() {
                    HttpRequest.requestHomeData("album.home", mCurrentPage, mKeyword, "", mChannelHandler);
                }
            }).start();
        }
    }

}
