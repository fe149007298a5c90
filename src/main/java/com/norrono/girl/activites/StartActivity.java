/*
 * Shows a splash screen that fades its layout from 30% to full opacity over 3 seconds, then opens
 * MainActivity and closes itself. While the fade runs, initData reads an optional "id" from the
 * launching URI, sets the analytics channel, picks the ad type from the channel number and
 * configures Dplus. It also tags users whose saved version name differs from the current one and
 * adds today's share and download row when it is missing. initEvent attaches the listener to the
 * animation made in initData, so the two must run in that order. Exceptions from the three init
 * steps are caught and ignored.
 */
package com.norrono.girl.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cnzz.sdk.dplus.Dplus;
import com.cnzz.sdk.dplus.DplusConfig;
import com.norrono.girl.database.ShareDownDao;
import com.norrono.girl.util.AdvertisUtil;
import com.norrono.girl.util.Constant;
import com.norrono.library.ExitApplication;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.SmartBarUtil;
import com.norrono.library.util.Util;
import com.elvetec.girl.R;
import com.umeng.analytics.AnalyticsConfig;

public class StartActivity extends com.norrono.library.activities.BaseActivity{
    /**
     * The "id" query parameter of the launching URI, null when the activity starts without data;
     * it is passed on to MainActivity.
     */
    private String mId;
    private static final String CNZZ_TOKEN = "YOUR_CNZZ_TOKEN";
    private AlphaAnimation startAnima;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ExitApplication; onDestroy calls its exit with this activity.
        ExitApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(this).inflate(R.layout.activity_start, null);
        setContentView(view);
        if (SmartBarUtil.hasSmartBar()) {    // 判断有无虚拟按键操作栏
            View decorView = getWindow().getDecorView();
            SmartBarUtil.hide(decorView);
        }
        try {
            initView();
            initData();
            initEvent();
        }
        catch (Exception ee){
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if(uri != null)
        {
            // For a URI whose query holds id=42, mId becomes "42".
            mId = uri.getQueryParameter("id");
        }
        startAnima = new AlphaAnimation(0.3f, 1.0f);
        startAnima.setDuration(3000);//设置动画持续时间
        //将动画作用到具体的view上
        view.startAnimation(startAnima);
        String channel = Util.getChannel(this, getString(R.string.channel));
        AnalyticsConfig.setChannel(channel);
        String channelNumber=Util.getChannelNumber(getApplicationContext());
        // The channel number "myapp", in any letter case, selects "gdt" ads and any other value
        // selects "baidu"; the type is set before the native ad positions load.
        if(Util.getString(channelNumber).equalsIgnoreCase("myapp")) {
            AdvertisUtil.setmType("gdt");
        } else {
            AdvertisUtil.setmType("baidu");
        }
        AdvertisUtil.loadNativePos(this);
        DplusConfig.setToken(this, CNZZ_TOKEN);
        DplusConfig.setChannel(channel);
        // 1*60 gives a session timeout of 60.
        DplusConfig.setSession_timeout(1*60);
        String currentVersionName = Util.getVersionName(this);
        String savedVersionName = SharePreUtil.getString(this,"UPDATE_USER_TAG","UPDATE_USER_KEY");
        // A saved version different from the current one tags the user as updated and saves the
        // current version, so the next launch is not tagged again. With nothing saved, the current
        // version is only saved. Example: saved 1.0 and current 1.1 gives one tag, then 1.1 is
        // stored.
        if(!TextUtils.isEmpty(savedVersionName) && !savedVersionName.equalsIgnoreCase(currentVersionName)){
            Dplus.registerSuperProperty(getString(R.string.userType), getString(R.string.updateUser));
            SharePreUtil.saveString(this, "UPDATE_USER_TAG","UPDATE_USER_KEY", currentVersionName);
        }else if(TextUtils.isEmpty(savedVersionName)) {
            SharePreUtil.saveString(this,"UPDATE_USER_TAG","UPDATE_USER_KEY",currentVersionName);
        }

        // The date in yyMMdd format gives a six-digit key for today's row.
        String today = Util.getCurrentTime("yyMMdd");
        ShareDownDao mShareDownDao = new ShareDownDao(getApplicationContext());
        boolean isExist = mShareDownDao.isExistData(today);
        if(!isExist){
            // A row for today with the SHARE_DOWNLOAD_MAX value and 0 is inserted only when none
            // exists yet.
            mShareDownDao.insertShareDownMax(Constant.SHARE_DOWNLOAD_MAX,0,today);
        }
        mShareDownDao.deleteShareDown(today);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        startAnima.setAnimationListener(mAnimationListener);
    }

    private Animation.AnimationListener mAnimationListener =  new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The end of the fade is the only place that leaves the splash screen.
            jumpToMainActivity();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * 跳转至主页
     */
    public void jumpToMainActivity()  {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Only a launch with an id adds MID and ISBROWSE=true, so MainActivity opens the item to
        // browse.
        if(!TextUtils.isEmpty(mId))
        {
            intent.putExtra("MID",mId);
            intent.putExtra("ISBROWSE",true);
        }
        startActivity(intent);
        // Finishing keeps the splash screen off the back stack, so back from the main screen does
        // not return here.
        finish();
    }

    private void addShortcutToDesktop() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.otherAppname));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.qq);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);
        Intent newShortIntent = new Intent(this,getClass());
        newShortIntent.setAction("android.intent.action.MAIN");
        newShortIntent.putExtra("ShortIntent", true);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,newShortIntent);
        sendBroadcast(shortcut);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ExitApplication.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed, so the splash cannot be left with back; other keys return
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

}
