/*
 * Collects feedback text and an optional contact string from a FeedBackView and sends them with
 * HttpRequest under the method name "comment.comment". On commit, empty content or content shorter
 * than ten characters shows a toast and nothing is sent. Valid content is sent only when a network
 * is available. The reply comes back on mHandler; on SUCCESS its text goes to displayOrBack, which
 * either shows the server's message or shows a success toast and closes the screen.
 */
package com.norrono.girl.activites;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.norrono.girl.util.BaseTools;
import com.norrono.girl.util.HttpRequest;
import com.norrono.girl.util.MyToast;
import com.norrono.girl.widget.TitleMenuView;
import com.norrono.library.util.HttpValue;
import com.norrono.library.view.FeedBackView;
import com.elvetec.girl.R;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

	private FeedBackView mFeedBackView;
	private Button commitButton;
	private TitleMenuView mTitleMenuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		mTitleMenuView = (TitleMenuView) findViewById(R.id.id_titleMenu);
		mFeedBackView = (FeedBackView) findViewById(R.id.id_feedBackView);
		commitButton = (Button) findViewById(R.id.commit);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEvent() {
		commitButton.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both stay null if their view or text is missing. A null contactStr is passed to the
			// request unchanged.
			String contentStr = null;
			String contactStr = null;
			switch (v.getId()) {
			case R.id.commit:
				if (null != mFeedBackView && null != mFeedBackView.getmFeedBackEdit() && null != mFeedBackView.getmFeedBackEdit().getText()) {
					contentStr = mFeedBackView.getmFeedBackEdit().getText().toString();
				}
				if (null != mFeedBackView && null != mFeedBackView.getmContactEdit() && null != mFeedBackView.getmContactEdit().getText()) {
					contactStr = mFeedBackView.getmContactEdit().getText().toString();
				}
				if (TextUtils.isEmpty(contentStr)) {
					MyToast.showTextToast(
							FeedBackActivity.this,
							FeedBackActivity.this.getResources().getString(
									R.string.pleaseCommitContent)); 
				} else {
					// For example, "too short" has 9 characters, so it gets this toast and the
					// check below blocks the send.
					if (contentStr.length() < 10) {
						MyToast.showTextToast(
								FeedBackActivity.this,
								FeedBackActivity.this.getResources().getString(
										R.string.pleaseInputMoreTen));
					}
							}
				// With no network nothing is sent and no toast explains why. Content of 10 or more
				// characters with a network goes out.
				if (!TextUtils.isEmpty(contentStr)&&contentStr.length() >= 10&&BaseTools.isHasNetWork(FeedBackActivity.this)) {
					HttpRequest.requestFeedBackCommit("comment.comment", contentStr, contactStr, mHandler); // 提交反馈
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * toasts and finish in displayOrBack run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != msg) {
				switch (msg.what) {
				case HttpValue.SUCCESS:
					if (null != msg.obj) {
						String json = msg.obj.toString();
						if (!TextUtils.isEmpty(json)) {
							displayOrBack(json);
						}
					}
					break;
				// Any result other than SUCCESS is ignored silently, and the screen stays open.
				default:
					break;
				}
			}
		}
	};

	private void displayOrBack(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A reply is treated as a failure only when it has both "error" and "message" keys,
			// and the server's text is shown. Any other valid JSON object counts as success and
			// closes the screen.
			if (jsonObject.has("error") && jsonObject.has("message")) {
				String message = jsonObject.getString("message");
				MyToast.showTextToast(getApplicationContext(), message);
			} else {
				MyToast.showTextToast(getApplicationContext(),getString(R.string.commitSuccess));
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
