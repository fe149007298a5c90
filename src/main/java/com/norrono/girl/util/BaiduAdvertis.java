/*
 * Creates and holds ads from the Baidu mobile SDK on behalf of AdvertisUtil's dispatch methods.
 * Each loader takes its ad id from the matching AdvertisUtil entity when that id is non-empty,
 * falls back to a built-in default, and requests nothing when the id equals
 * Constant.NO_DISPLAY_AD. Interstitials live in two static fields: a load method creates and
 * requests one, a show method displays it when it is ready or loads it on demand, and dismissal
 * triggers a reload. Banners are new AdViews added to the caller's RelativeLayout, and native feed
 * results are kept in a static list read through getNrAdList.
 */
package com.norrono.girl.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.norrono.girl.activites.ImageDetailsActivity;
import com.norrono.library.util.Util;
import com.elvetec.girl.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 百度广告调度工具类
 */
public class BaiduAdvertis{

    // 百度banner ID
    public static String      AD_PLACEID        = "2354564";
    // 专辑页百度banner ID
    public static String      AD_BAN_PLACEID    = "2364155";
    /**
     * Default ids used when the matching AdvertisUtil entity has no id. INTERAD_DOWN_ID is
     * private, while the others are public and can be reassigned.
     */
    public static String      INTERAD_ID        = "2354565";
    private static String     INTERAD_DOWN_ID   = "2088512";
    public static String      NATIVE_ID         = "2354566";

    /**
     * Latest native ads. The list starts empty, and fetchAd replaces the whole reference only with
     * a non-empty result, so a caller of getNrAdList may still hold an older list.
     */
    private static List<NativeResponse> nrAdList          = new ArrayList<NativeResponse>();
    /**
     * Null until loadBaiduInterAd runs with a displayable id; each later load replaces it.
     */
    private static InterstitialAd       BaiduinterAd;                                               // 插屏

    private static InterstitialAd       downInterAd;                                                // 点击右上角插屏

    /**
     * 获取百度原声广告位数据
     * @return
     */
    public static List<NativeResponse> getNrAdList() {
        return nrAdList;
    }

    public static String getAdPlaceid() {
        return AD_PLACEID;
    }

    /**
     * 取百度点击按钮插屏id
     * @return
     */
    public static String getInteradDownId() {
        return INTERAD_DOWN_ID;
    }

    /**
     * 取百度插屏id
     * @return
     */
    public static String getInteradId() {
        return INTERAD_ID;
    }

    public static String getAdBanPlaceid() {
        return AD_BAN_PLACEID;
    }

    public static void setAdBanPlaceid(String adBanPlaceid) {
        AD_BAN_PLACEID = adBanPlaceid;
    }

    /**
     * 百度原声广告位ID
     * @return
     */
    public static String getNativeId() {
        return NATIVE_ID;
    }

    public static void setNrAdList(List<NativeResponse> nrAdList) {
        BaiduAdvertis.nrAdList = nrAdList;
    }

    /**
     * 加载百度插屏
     */
    public static void loadBaiduInterAd(final Context context) {
        // The id comes from the screen entity if that entity has a non-empty id, otherwise from
        // the built-in default. A value matching Constant.NO_DISPLAY_AD, ignoring case, skips
        // creation and leaves the field as it was.
        String adId = "";
        if (AdvertisUtil.getmScreen() != null && !TextUtils.isEmpty(AdvertisUtil.getmScreen().getId())) {
            adId = AdvertisUtil.getmScreen().getId();
        }else{
            adId = getInteradId();
        }
        if (!Util.getString(adId).equalsIgnoreCase(Constant.NO_DISPLAY_AD)) {
            // Each call builds a new ad object and drops the reference to the previous one. It is
            // static, so it holds the application context and not an activity.
            BaiduinterAd = new InterstitialAd(context.getApplicationContext(), adId);
            BaiduinterAd.setListener(new InterstitialAdListener() {
                // 广告请求失败
                @Override
                public void onAdFailed(String arg0) {
                }
                // 广告点击回调
                @Override
                public void onAdClick(InterstitialAd arg0) {
                }
                // 广告关闭回调
                @Override
                public void onAdDismissed() {
                    // Reloads after the ad is closed so that a later showAd can find a ready ad.
                    // It reads the static field, so it reloads whichever object is current when
                    // the dismissal arrives.
                    BaiduinterAd.loadAd();
                }
                // 广告请求成功
                @Override
                public void onAdReady() {
                }
                // 广告展示成功
                @Override
                public void onAdPresent() {
                }
            });
            // The request only starts here; showAd checks readiness later through isAdReady.
            BaiduinterAd.loadAd();
        }
    }

    /**
     * 加载右上角点击百度插屏
     */
    public static void loadBaiduDownInterAd(final Context context) {
        // Mirrors loadBaiduInterAd for the click slot and downInterAd, falling back to
        // INTERAD_DOWN_ID.
        String adId = "";
        if (AdvertisUtil.getmClickScreen() != null && !TextUtils.isEmpty(AdvertisUtil.getmClickScreen().getId())) {
            adId = AdvertisUtil.getmClickScreen().getId();
        }else{
            adId = getInteradDownId();
        }
        if (!Util.getString(adId).equalsIgnoreCase(Constant.NO_DISPLAY_AD)) {
            downInterAd = new InterstitialAd(context.getApplicationContext(), adId);
            downInterAd.setListener(new InterstitialAdListener() {
                // 广告请求失败
                @Override
                public void onAdFailed(String arg0) {
                }

                // 广告点击回调
                @Override
                public void onAdClick(InterstitialAd arg0) {
                }
                // 广告关闭回调
                @Override
                public void onAdDismissed() {
                    downInterAd.loadAd();
                }
                // 广告请求成功
                @Override
                public void onAdReady() {
                }
                // 广告展示成功
                @Override
                public void onAdPresent() {
                }
            });
            downInterAd.loadAd();
        }
    }

    /**
     * 显示百度插屏广告
     */
    public static void showAd(Activity context) {
        // Lazy path: when nothing was loaded yet, the object is created and loadAd is started
        // within this call. If the id is the no-display value, the field stays null and both
        // branches below are skipped.
        if (BaiduinterAd == null) {
            loadBaiduInterAd(context);
        }
        // Only a ready ad is shown; otherwise another loadAd is issued. A call that finds no ready
        // ad shows nothing, and a later call may succeed.
        if (BaiduinterAd != null && BaiduinterAd.isAdReady()) {
            BaiduinterAd.showAd(context);
        } else if (BaiduinterAd != null) {
            BaiduinterAd.loadAd();
        }
    }

    /**
     * 显示点击右上角百度插屏广告
     */
    public static void showdownAd(Activity context) {
        // Same on-demand flow as showAd, using downInterAd and loadBaiduDownInterAd.
        if (downInterAd == null) {
            loadBaiduDownInterAd(context);
        }
        if (downInterAd != null && downInterAd.isAdReady()) {
            downInterAd.showAd(context);
        } else if (downInterAd != null) {
            downInterAd.loadAd();
        }
    }

    /**
     * 加载百度Banner
     */
    public static void loadBaiduAdBanner(final Context context, final RelativeLayout ad) {
        // The id choice and the no-display check follow loadBaiduInterAd, using the banner entity
        // with AD_PLACEID as the default.
        String adId = "";
        if (AdvertisUtil.getmBanner() != null && !TextUtils.isEmpty(AdvertisUtil.getmBanner().getId())) {
            adId = AdvertisUtil.getmBanner().getId();
        }else{
            adId = getAdPlaceid();
        }

        if (Util.getString(adId).equalsIgnoreCase(Constant.NO_DISPLAY_AD)) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE, so the ad view is centred horizontally in the
        // container.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // 第一步：创建AdView
        AdView adView = new AdView(context, adId);

        // 第二步：设置广告监听器
        adView.setListener(new AdViewListener() {
            // 广告请求失败回调
            @Override
            public void onAdFailed(String arg0) {
                // A failed request hides the whole container, not only the ad view.
                ad.setVisibility(View.GONE);
            }

            // 广告轮播回调
            @Override
            public void onAdSwitch() {
            }

            // 广告点击回调
            @Override
            public void onAdClick(JSONObject arg0) {
            }

            // 该广告为视频广告时，实现该回调代表视频播放开始
            public void onVideoStart() {
            }

            // 该广告为视频广告时，实现该回调代表视频播放结束
            public void onVideoFinish() {
            }

            @Override
            public void onAdShow(JSONObject arg0) {
            }

            @Override
            public void onAdReady(AdView arg0) {
            }
        });
        // Each call appends one new AdView as a child of the container.
        ad.addView(adView, layoutParams);
    }

    /**
     * 专辑页面显示百度Banner
     */
    public static void loadBaiduAlbAdBanner(final Context context, final RelativeLayout ad) {
        // Uses the album entity, falling back to AD_BAN_PLACEID, which setAdBanPlaceid can change
        // at runtime.
        String adId = "";
        if (AdvertisUtil.getmAlbumBanner() != null && !TextUtils.isEmpty(AdvertisUtil.getmAlbumBanner().getId())) {
            adId = AdvertisUtil.getmAlbumBanner().getId();
        }else{
            adId = getAdBanPlaceid();
        }
        if (Util.getString(adId).equalsIgnoreCase(Constant.NO_DISPLAY_AD)) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        // 第一步：创建AdView
        AdView adView = new AdView(context, adId);
        // 第二步：设置广告监听器
        adView.setListener(new AdViewListener() {
            // 广告显示回调
            @Override
            public void onAdShow(JSONObject arg0) {
                // Each show event is recorded both as a statistics event and as a trace, with the
                // same category and label strings taken from resources.
                StatisticsUtil.onEvent(context, "advertis_data",
                                       context.getString(R.string.advertisShowChance),
                                       context.getString(R.string.albumShowAd));
                StatisticsUtil.trace(context.getString(R.string.advertis_data),
                                     context.getString(R.string.advertisShowChance),
                                     context.getString(R.string.albumShowAd));
                // After a show event, the container is made visible again only while
                // ImageDetailsActivity.menusShown is set.
                if (ImageDetailsActivity.menusShown) {
                    ad.setVisibility(View.VISIBLE);
                }
            }

            // 广告请求失败回调
            @Override
            public void onAdFailed(String arg0) {
                // A failure hides the container; a later show event can make it visible again, as
                // described above.
                ad.setVisibility(View.GONE);
            }

            // 广告轮播回调
            @Override
            public void onAdSwitch() {
            }

            // 广告点击回调
            @Override
            public void onAdClick(JSONObject arg0) {
            }

            // 该广告为视频广告时，实现该回调代表视频播放开始
            public void onVideoStart() {
            }

            // 该广告为视频广告时，实现该回调代表视频播放结束
            public void onVideoFinish() {
            }

            @Override
            public void onAdReady(AdView arg0) {
            }
        });
        // Appended in the same way as the main banner.
        ad.addView(adView, layoutParams);
    }

    /**
     * 百度原声广告
     * @param context
     */
    public static void fetchAd(final Activity context) {

        // The default id comes first and is replaced by the stream entity's id when that id is
        // non-empty, giving the same result as the if/else order the other loaders use.
        String adId = getNativeId();
        if (AdvertisUtil.getmStream() != null && !TextUtils.isEmpty(AdvertisUtil.getmStream().getId())) {
            adId = AdvertisUtil.getmStream().getId();
        }

        if (Util.getString(adId).equalsIgnoreCase(Constant.NO_DISPLAY_AD)) {
            return;
        }

        // Results arrive through this listener after makeRequest; nothing is returned to the
        // caller.
        BaiduNative baidu = new BaiduNative(context, adId, new BaiduNative.BaiduNativeNetworkListener() {
            // 请求信息流失败
            @Override
            public void onNativeFail(NativeErrorCode reason) {
                // A failure is only logged; the previous nrAdList stays in place.
                Log.w("ListViewActivity", "onNativeFail reason:" + reason.name());
            }

            // 请求信息流成功
            @Override
            public void onNativeLoad(List<NativeResponse> responses) {
                // Null or empty responses are ignored, so the last non-empty batch is kept.
                if (responses != null && responses.size() > 0) {
                    BaiduAdvertis.setNrAdList(responses);
                }
            }
        });
        // adkeywordsArr must be non-empty, since any index into an empty array throws.
        String[] adArr = context.getResources().getStringArray(R.array.adkeywordsArr);
        StringBuffer buffer = new StringBuffer();
        // Three entries are joined with commas into one keywords string, for example "a,b,c". The
        // first index comes from getRandomNumber(1, length), and the next two come from the
        // overload that also receives the text built so far; each result is converted to an index
        // with Util.getInt.
        buffer.append(Util.getString(adArr[Util.getInt(Util.getRandomNumber(1, adArr.length))]));
        buffer.append(",");
        buffer.append(Util.getString(adArr[Util.getInt(Util.getRandomNumber(adArr.length, buffer.toString()))]));
        buffer.append(",");
        buffer.append(Util.getString(adArr[Util.getInt(Util.getRandomNumber(adArr.length, buffer.toString()))]));
        // The comma-joined string is sent as the request's keywords, together with the ads type
        // and download-confirmation settings.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .keywords(buffer.toString())
                .setAdsType(3)
                .confirmDownloading(false)
                .build();

        // Starts the asynchronous request; the listener above stores any results.
        baidu.makeRequest(requestParameters);
    }
}
