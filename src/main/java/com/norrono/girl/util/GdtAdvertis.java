/*
 * Wraps the ad SDK's banner, interstitial and native ads behind static entry points. Each show
 * method takes a placement id from AdvertisUtil's server-supplied entries when one is present and
 * non-empty, otherwise the fixed ids held here, then builds the SDK object with APPID and starts
 * loading. Each of the two interstitials lives in one static slot that is torn down and rebuilt on
 * every show. Native ads use an instance instead: loadADNativePos registers this object as
 * listener, and onADLoaded stores the returned list in a static field read through
 * getNativeAdList.
 */
package com.norrono.girl.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norrono.girl.activites.ImageDetailsActivity;
import com.elvetec.girl.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class GdtAdvertis implements NativeAD.NativeAdListener {
	private static String APPID = "YOUR_GDT_APP_ID";
	private static String BANNERPOSID = "YOUR_BANNER_POS_ID";
	private static String INTERTERISTALPOSID = "YOUR_INTERSTITIAL_POS_ID";
	private static String INTERTERISTALPOSID_DOWN = "YOUR_INTERSTITIAL_DOWN_POS_ID";
	private static String NATIVEPOSID = "YOUR_NATIVE_POS_ID";
	/**
	 * These static slots hold the most recent ad objects. A new call overwrites the slot, and an
	 * earlier banner view stays in the container it was added to.
	 */
	private static BannerView bv;
	private static InterstitialAD iad;
	private static InterstitialAD downIad;
	private static NativeAD nativeAD;
	/**
	 * The last non-empty native ad batch; it stays null until onADLoaded first receives one.
	 */
	private static List<NativeADDataRef> nativeAdList;

	public static List<NativeADDataRef> getNativeAdList() {
		return nativeAdList;
	}

	public static String getINTERTERISTALPOSID() {
		return INTERTERISTALPOSID;
	}

	public static String getInterteristalposidDown() {
		return INTERTERISTALPOSID_DOWN;
	}

	public static String getNATIVEPOSID() {
		return NATIVEPOSID;
	}

	public static String getBANNERPOSID() {
		return BANNERPOSID;
	}

	private static BannerView albumBv;
	/**
	 * 展示广点通banner广告
	 * 
	 */
	public static void showBanner(Activity activity,
			final ViewGroup bannerContainer) {
		// A server-supplied banner id is used when present and non-empty; otherwise the fixed
		// BANNERPOSID.
		String adId = "";
		if(AdvertisUtil.getmBanner()!=null && !TextUtils.isEmpty(AdvertisUtil.getmBanner().getId())){
			adId = AdvertisUtil.getmBanner().getId();
		}else{
			adId = getBANNERPOSID();
		}
		bv = new BannerView(activity, ADSize.BANNER, APPID, adId);
		// Passes a refresh interval of 30 to the SDK.
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}
		});
		// The view is attached before loadAD. Repeated calls add another banner to the same
		// container.
		bannerContainer.addView(bv);
		bv.loadAD();
	}
	
	/**
	 * 展示广点通banner广告
	 *
	 */
	public static void showAlbumBanner(final Activity activity, final ViewGroup bannerContainer) {
		String adId = "";
		if (AdvertisUtil.getmAlbumBanner() != null && !TextUtils.isEmpty(AdvertisUtil.getmAlbumBanner().getId())) {
			adId = AdvertisUtil.getmAlbumBanner().getId();
		} else {
			adId = getBANNERPOSID();
		}
		// Shares the fallback id with the main banner but takes the album-specific server entry
		// first.
		albumBv = new BannerView(activity, ADSize.BANNER, APPID, adId);
		albumBv.setRefresh(30);
		albumBv.setADListener(new AbstractBannerADListener() {
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);
				// With no ad the container is hidden. When an ad arrives, the show-chance event is
				// always recorded, but the container is made visible only while
				// ImageDetailsActivity.menusShown is set.
				bannerContainer.setVisibility(View.GONE);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
				StatisticsUtil.onEvent(activity, "advertis_data", activity.getString(R.string.advertisShowChance),
						activity.getString(R.string.albumShowAd));
				StatisticsUtil.trace(activity.getString(R.string.advertis_data),
						activity.getString(R.string.advertisShowChance),
						activity.getString(R.string.albumShowAd));
				//根据大图页面的标记决定是否显示广告
				if (ImageDetailsActivity.menusShown) {
					bannerContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		bannerContainer.addView(albumBv);
		albumBv.loadAD();
	}

	/**
	 * 获取插屏广告
	 * 
	 * @param activity
	 * @return
	 */
	private static InterstitialAD getIAD(Activity activity) {
		// Any previous interstitial is destroyed and its popup closed first. The null check below
		// therefore always passes, and every call returns a new ad bound to the given activity.
		if (iad != null) {
			iad.destory();
			iad.closePopupWindow();
			iad = null;
		}
		if (iad == null) {
			String adId = "";
			if(AdvertisUtil.getmScreen()!=null && !TextUtils.isEmpty(AdvertisUtil.getmScreen().getId())){
				adId = AdvertisUtil.getmScreen().getId();
			}else{
				adId = getINTERTERISTALPOSID();
			}
			iad = new InterstitialAD(activity, APPID, adId);
		}
		return iad;
	}
	
	/**
	 * 获取插屏广告
	 *
	 * @param activity
	 * @return
	 */
	private static InterstitialAD getDownIAD(Activity activity) {
		if (downIad != null) {
			downIad.destory();
			downIad.closePopupWindow();
			downIad = null;
		}
		if (downIad == null) {
			String adId = "";
			if(AdvertisUtil.getmClickScreen()!=null && !TextUtils.isEmpty(AdvertisUtil.getmClickScreen().getId())){
				adId = AdvertisUtil.getmClickScreen().getId();
			}else{
				adId = getInterteristalposidDown();
			}
			downIad = new InterstitialAD(activity, APPID, adId);
		}
		return downIad;
	}

	/**
	 * 展示插屏广告
	 */
	public static void showAD(Activity activity) {
		// The listener refers to the static iad field, not to this instance, so after a later
		// getIAD call it acts on the newest ad. With no ad it asks for another load; once an ad is
		// received it shows it.
		getIAD(activity).setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
				iad.loadAD();
			}

			@Override
			public void onADReceive() {
				iad.show();
			}
		});
		iad.loadAD();
		// show is called right after the load starts. Any exception from showing an ad that hasn't
		// loaded is printed and ignored, which leaves display to onADReceive.
		try {
			iad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 展示插屏广告
	 */
	public static void showDownAD(Activity activity) {
		// Same flow as showAD, but on the downIad slot with the click-screen placement id.
		getDownIAD(activity).setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
				downIad.loadAD();
			}

			@Override
			public void onADReceive() {
				downIad.show();
			}
		});
		downIad.loadAD();
		try {
			downIad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadADNativePos(Activity activity) {
		// Built once and reused by later calls, so a stream id that arrives after the first load
		// does not change the placement.
		if (nativeAD == null) {
			String adId = getNATIVEPOSID();
			if(AdvertisUtil.getmStream()!=null && !TextUtils.isEmpty(AdvertisUtil.getmStream().getId())){
				adId = AdvertisUtil.getmStream().getId();
			}
			nativeAD = new NativeAD(activity, APPID, adId, this);
		}
		// Asks the SDK for 30 native ads per load.
		int count = 30;
		nativeAD.loadAD(count);
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> list) {
		// An empty batch is only logged and the previous list is kept, so getNativeAdList goes on
		// returning older ads rather than an empty list.
		if (list.size() > 0) {
			nativeAdList = list;
		} else {
			Log.i("AD_DEMO", "NOADReturn");
		}
	}

	@Override
	public void onADStatusChanged(NativeADDataRef arg0) {
	}

	@Override
	public void onNoAD(int arg0) {
	}
}
