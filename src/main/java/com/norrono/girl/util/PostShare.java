package com.norrono.girl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.elvetec.girl.R;

/**
 * Shares a picture (or, without one, the app) through the system share sheet. With a share value
 * above 0 the day's downloads are used up: a dialog first says so and that sharing adds more, and
 * only its OK shares. The handler gets what = 100 once the share has gone out.
 */
public class PostShare {
	private static final int SHARE_SENT = 100;

	private Activity activity;
	private String shareUrl;
	private String title;
	private Handler handler;
	private int shareValue;

	/**
	 * albumId and page name the shared picture's place in its album; the share text needs only its
	 * URL.
	 */
	public PostShare(Activity activity, String shareUrl, String title, String albumId, int page,
			Handler handler, int shareValue) {
		this.activity = activity;
		this.shareUrl = shareUrl;
		this.title = title;
		this.handler = handler;
		this.shareValue = shareValue;
	}

	public void postShare() {
		if (shareValue > 0) {
			new AlertDialog.Builder(activity)
					.setMessage(activity.getString(R.string.shareDownToast1) + shareValue
							+ activity.getString(R.string.shareDownToast2))
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							share();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		} else {
			share();
		}
	}

	private void share() {
		String text;
		if (TextUtils.isEmpty(shareUrl)) {
			text = activity.getString(R.string.share_content);
		} else if (TextUtils.isEmpty(title)) {
			text = shareUrl;
		} else {
			text = title + " " + shareUrl;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(title) ? activity.getString(R.string.app_name) : title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.sharePT)));
		if (handler != null) {
			handler.sendEmptyMessage(SHARE_SENT);
		}
	}
}
