/*
 * Runs the settings screen: four rows and a clear-cache item all lead to one click listener that
 * checks for updates, shares, opens feedback or about, or clears the image cache. The update check
 * sends the version name, version code and channel; mHandler reads the JSON reply and either
 * starts a download, shows an update dialog or shows a toast. updataHandler is passed to
 * UpdateVersion and posts a notification when it gets NOTIF_SUCCESS, and onDestroy cancels that
 * notification by its id. Clearing the cache empties Glide's disk cache on a background task and
 * its memory cache on the main thread.
 */
package com.norrono.girl.activites;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrono.girl.util.BaseTools;
import com.norrono.girl.util.HttpRequest;
import com.norrono.girl.util.MyToast;
import com.norrono.girl.util.PostShare;
import com.norrono.library.util.Constant;
import com.norrono.library.util.HttpValue;
import com.norrono.library.util.UpdateVersion;
import com.norrono.library.util.Util;
import com.norrono.library.view.SettingItemView;
import com.elvetec.girl.R;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private RelativeLayout checkUpdate;
    private RelativeLayout recommendFriend;
    private RelativeLayout userFeedback;
    private RelativeLayout aboutUs;
    private TextView version;
    /**
     * Set in initData and used by updataHandler and onDestroy, so initData has to run before
     * either of them.
     */
    private NotificationManager mNotificationManager;
    private TextView checkUpdateFont;
    private TextView recommendFriendFont;
    private TextView userFeedbackFont;
    private TextView aboutUsFont;
    private SettingItemView mClearCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        checkUpdateFont = (TextView) findViewById(R.id.tv_check_update);
        recommendFriendFont = (TextView) findViewById(R.id.tv_recommendFriend);
        userFeedbackFont = (TextView) findViewById(R.id.tv_userFeedback);
        aboutUsFont = (TextView) findViewById(R.id.tv_aboutUs);
        version = (TextView) findViewById(R.id.tv_version);

        checkUpdate = (RelativeLayout) findViewById(R.id.tvset1);
        recommendFriend = (RelativeLayout) findViewById(R.id.tvset2);
        userFeedback = (RelativeLayout) findViewById(R.id.tvset3);
        aboutUs = (RelativeLayout) findViewById(R.id.tvset4);
        mClearCache = (SettingItemView) findViewById(R.id.id_clearCache);
    }

    @Override
    protected void initData() {
        //字体库设置
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.typeInfo));
        checkUpdateFont.setTypeface(font);
        recommendFriendFont.setTypeface(font);
        userFeedbackFont.setTypeface(font);
        aboutUsFont.setTypeface(font);

        String versionName = BaseTools.getVersionName(this);
        // An empty version name gives the fixed "V1.0.1"; otherwise, for example, "2.3" is shown
        // as "V2.3". The result must not be null for equalsIgnoreCase.
        if (!versionName.equalsIgnoreCase("")) {
            version.setText("V" + versionName);
        } else {
            version.setText("V1.0.1");
        }
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    protected void initEvent() {
        checkUpdate.setOnClickListener(onClickListener);
        recommendFriend.setOnClickListener(onClickListener);
        userFeedback.setOnClickListener(onClickListener);
        aboutUs.setOnClickListener(onClickListener);
        mClearCache.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvset1:
                    // With no network the check is skipped and no message is shown.
                    if (BaseTools.isHasNetWork(SettingActivity.this)) {
                        String versionName = Util.getVersionName(getApplicationContext());
                        int versionCode = Util.getVersionCode(getApplicationContext());
                        String market=Util.getChannelNumber(getApplicationContext());
                        HttpRequest.requestCheckupdate("mobi.checkupdate", versionName,versionCode,market, mHandler);
                    }
                    break;
                case R.id.tvset2:
                    // Sharing starts with every content argument null or zero.
                    new PostShare(SettingActivity.this,null,null,null,0,null,0).postShare();
                    break;
                case R.id.tvset3:
                    startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
                    break;
                case R.id.tvset4:
                    startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                    break;
                case R.id.id_clearCache:
                    // Glide requires clearDiskCache off the main thread and clearMemory on it,
                    // which is why the two calls are split.
                    new BackGroudClearCache().execute();
                    Glide.get(getApplicationContext()).clearMemory();
                    break;
            }
        }
    };

    /**
     * 清除磁盘缓存的类
     */
    private class BackGroudClearCache extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                Glide.get(getApplicationContext()).clearDiskCache();
            } catch (Exception ee) {
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean cleared) {
            super.onPostExecute(cleared);
            MyToast.showTextToast(getApplicationContext(), cleared ? getString(R.string.clearSuccess)
                    : getString(R.string.clearFail));
        }
    }

    /**
     * Handles only SUCCESS messages that carry a body; any other message is ignored with no
     * feedback.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == HttpValue.SUCCESS) {
                    if (msg.obj != null) {
                        String json = msg.obj.toString();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(json);
                            if (jsonObject.has("v"))    {
                                String v = jsonObject.getString("v");
                                // A reply without "type" counts as 0 and shows the update dialog;
                                // a type other than 0 or 1 with a non-empty "v" does nothing.
                                int type = 0;
                                if(jsonObject.has("type"))
                                {
                                    type = jsonObject.getInt("type");
                                }
                                if (!TextUtils.isEmpty(v))    {
                                    // A reply with "v" but no "url" throws here and ends in the
                                    // check-failed toast.
                                    String url = jsonObject.getString("url");
                                    if (type == 1) {
                                        UpdateVersion.downloadApk(SettingActivity.this,updataHandler,url);
                                    }
                                    else if(type == 0)
                                    {
                                        UpdateVersion.showUpdateDialog(SettingActivity.this,updataHandler,url);
                                    }
                                }
                                else    {
                                    MyToast.showTextToast(getApplicationContext(), getString(R.string.newestVersion));
                                }
                            }
                            else if(jsonObject.has("error"))   {
                                MyToast.showTextToast(getApplicationContext(), getString(R.string.checkFail));
                            }
                            else    {
                                MyToast.showTextToast(getApplicationContext(), getString(R.string.newestVersion));
                            }
                        }
                        catch (Exception ee){
                            // A reply that is not valid JSON also ends here.
                            MyToast.showTextToast(getApplicationContext(), getString(R.string.checkFail));
                        }
                    }
                }
            }
        }
    };



    private Handler updataHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == Constant.NOTIF_SUCCESS) {
                    // Posts the update notification through the manager set in initData.
                    UpdateVersion.sendNotification(SettingActivity.this,mNotificationManager);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the update notification by its fixed id when the screen is destroyed.
        mNotificationManager.cancel(Constant.NOTIFICATION_ID);
    }
}
