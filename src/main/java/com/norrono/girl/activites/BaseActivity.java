/*
 * Adds Umeng analytics to the library base activity: each resume starts and each pause ends a page
 * named "SplashScreen", and any analytics exception is ignored.
 */
package com.norrono.girl.activites;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends com.norrono.library.activities.BaseActivity{

	@Override
	public void onResume() {
		super.onResume();
		
		try{
			MobclickAgent.onPageStart("SplashScreen");
			MobclickAgent.onResume(this);
		}catch(Exception e){}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try{
			MobclickAgent.onPageEnd("SplashScreen");
			MobclickAgent.onPause(this);
		}catch(Exception e){}
	}
}
