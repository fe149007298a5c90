/*
 * Chooses an ad provider, baidu or gdt, for each ad slot and forwards the call to BaiduAdvertis or
 * GdtAdvertis. Per-slot settings are static AdvertisEntity values that jsonConvertor fills from a
 * JSON config, and BaiduAdvertis reads the same entities for its ad ids. Every dispatch method
 * resolves the provider the same way: the slot's from field, else mType, then an override to gdt
 * for the "anzhi" channel. Calling jsonConvertor before the dispatch methods makes the configured
 * providers apply; until then the slots fall back to mType.
 */
package com.norrono.girl.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norrono.girl.dao.AdvertisEntity;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.Util;

import org.json.JSONObject;

/**
 * 广告统一调度
 */
public class AdvertisUtil {

    /**
     * These provider values are compared, ignoring case, against each slot's from field and mType;
     * any other value makes the dispatch methods do nothing.
     */
    public static final String TYPE_BAIDU = "baidu";
    public static final String TYPE_GDT   = "gdt";

    /**
     * Per-slot settings. Banner, stream, screen and click are filled by jsonConvertor, while
     * mAlbumBanner is set only through its setter. A null slot, or one with an empty from field,
     * falls back to mType.
     */
    private static AdvertisEntity mAlbumBanner;
    private static AdvertisEntity mClickScreen;
    private static AdvertisEntity mBanner;
    private static AdvertisEntity mScreen;
    private static AdvertisEntity mStream;
    /**
     * Fallback provider for any slot without its own from value; it starts as baidu.
     */
    private static String mType = TYPE_BAIDU;

    public static AdvertisEntity getmAlbumBanner() {
        return mAlbumBanner;
    }

    public static void setmAlbumBanner(AdvertisEntity mAlbumBanner) {
        AdvertisUtil.mAlbumBanner = mAlbumBanner;
    }

    public static AdvertisEntity getmBanner() {
        return mBanner;
    }

    public static void setmBanner(AdvertisEntity mBanner) {
        AdvertisUtil.mBanner = mBanner;
    }

    public static AdvertisEntity getmClickScreen() {
        return mClickScreen;
    }

    public static void setmClickScreen(AdvertisEntity mClickScreen) {
        AdvertisUtil.mClickScreen = mClickScreen;
    }

    public static AdvertisEntity getmScreen() {
        return mScreen;
    }

    public static void setmScreen(AdvertisEntity mScreen) {
        AdvertisUtil.mScreen = mScreen;
    }

    public static AdvertisEntity getmStream() {
        return mStream;
    }

    public static void setmStream(AdvertisEntity mStream) {
        AdvertisUtil.mStream = mStream;
    }

    public static String getmType() {
        return mType;
    }

    public static void setmType(String mType) {
        AdvertisUtil.mType = mType;
    }

    /**
     * 全局banner调度
     */
    public static void showBanner(Activity mActivity, ViewGroup container) {
        // The provider is chosen in three steps: the banner entry's from field, else mType, then
        // an override to gdt when the channel number equals "anzhi" ignoring case. Example: from =
        // "Baidu" on any other channel selects the baidu branch, while the same entry on that
        // channel selects gdt.
        String type ="";
        if(getmBanner()!=null&&!TextUtils.isEmpty(getmBanner().getFrom())){
            type = getmBanner().getFrom();
        }else{
            type = AdvertisUtil.getmType();
        }
        if(Util.getChannelNumber(mActivity)!=null &&Util.getChannelNumber(mActivity).equalsIgnoreCase("anzhi")){//安智市场 广告使用广点通
            type = TYPE_GDT;
        }
        // Only the baidu path casts the container to RelativeLayout, so callers must pass a
        // RelativeLayout whenever baidu can be chosen; the gdt path takes any ViewGroup.
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_BAIDU)) {
            BaiduAdvertis.loadBaiduAdBanner(mActivity, (RelativeLayout) container);
        } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_GDT)) {
            GdtAdvertis.showBanner(mActivity,container);
        }
    }


    /**
     * 专辑页面banner调度  
     * @param mActivity
     * @param container
     */
    public static void showAlbumBanner(Activity mActivity, ViewGroup container) {
        // Same selection as showBanner, but keyed on mAlbumBanner. jsonConvertor never assigns
        // that field, so without setmAlbumBanner this follows mType or the channel override.
        String type ="";
        if(getmAlbumBanner()!=null&&!TextUtils.isEmpty(getmAlbumBanner().getFrom())){
            type = getmAlbumBanner().getFrom();
        }else{
            type = AdvertisUtil.getmType();
        }
        if(Util.getChannelNumber(mActivity)!=null &&Util.getChannelNumber(mActivity).equalsIgnoreCase("anzhi")){//安智市场 广告使用广点通
            type = TYPE_GDT;
        }
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_BAIDU)) {
            BaiduAdvertis.loadBaiduAlbAdBanner(mActivity,(RelativeLayout) container);
        } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_GDT)) {
            GdtAdvertis.showAlbumBanner(mActivity,container);
        }
    }


    /**
     * 插屏广告调度
     * @param mActivity
     */
    public static void loadAD(Activity mActivity) {
        // Prepares the interstitial from the screen slot. showAD reads the same slot, so both pick
        // the same provider as long as the slot and the channel are unchanged between the calls.
        String type ="";
        if(getmScreen()!=null&&!TextUtils.isEmpty(getmScreen().getFrom())){
            type = getmScreen().getFrom();
        }else{
            type = AdvertisUtil.getmType();
        }
        if(Util.getChannelNumber(mActivity)!=null &&Util.getChannelNumber(mActivity).equalsIgnoreCase("anzhi")){//安智市场 广告使用广点通
            type = TYPE_GDT;
        }
        // Only baidu triggers a preload here; for gdt or any other value this call does nothing,
        // and the gdt call happens in showAD instead.
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_BAIDU)) {
            BaiduAdvertis.loadBaiduInterAd(mActivity);
        }
    }
    
    /**
     * 点击右上角插屏广告调度
     * @param mActivity
     */
    public static void loadDownAD(Activity mActivity) {
        // Same selection as loadAD, but from the click slot; it is paired with showDownAD.
        String type ="";
        if(getmClickScreen()!=null&&!TextUtils.isEmpty(getmClickScreen().getFrom())){
            type = getmClickScreen().getFrom();
        }else{
            type = AdvertisUtil.getmType();
        }
        if(Util.getChannelNumber(mActivity)!=null &&Util.getChannelNumber(mActivity).equalsIgnoreCase("anzhi")){//安智市场 广告使用广点通
            type = TYPE_GDT;
        }
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_BAIDU)) {
            BaiduAdvertis.loadBaiduDownInterAd(mActivity);
        }
    }


    /**
     * 显示插屏广告
     * @param mActivity
     */
    public static void showAD(Activity mActivity) {
        // On the baidu path, BaiduAdvertis.showAd loads on demand, so this works even if loadAD
        // was never called.
        String type ="";
        if(getmScreen()!=null&&!TextUtils.isEmpty(getmScreen().getFrom())){
            type = getmScreen().getFrom();
        }else{
            type = AdvertisUtil.getmType();
        }
        if(Util.getChannelNumber(mActivity)!=null &&Util.getChannelNumber(mActivity).equalsIgnoreCase("anzhi")){//安智市场 广告使用广点通
            type = TYPE_GDT;
        }
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_BAIDU)) {
            BaiduAdvertis.showAd(mActivity);
        } else if(!TextUtils.isEmpty(type) &&type.equalsIgnoreCase(TYPE_GDT)){
            GdtAdvertis.showAD(mActivity);
        }
    }

    /**
     * 插屏广告调度
     * @param mActivity
     */
    public static void showDownAD(Activity mActivity) {
        // Uses the click slot, like loadDownAD, so both agree on the provider.
        String type ="";
        if(getmClickScreen()!=null&&!TextUtils.isEmpty(getmClickScreen().getFrom())){
            type = getmClickScreen().getFrom();
        }else{
            type = AdvertisUtil.getmType();
        }
        if(Util.getChannelNumber(mActivity)!=null &&Util.getChannelNumber(mActivity).equalsIgnoreCase("anzhi")){//安智市场 广告使用广点通
            type = TYPE_GDT;
        }
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_BAIDU)) {
            BaiduAdvertis.showdownAd(mActivity);
        } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_GDT)) {
            GdtAdvertis.showDownAD(mActivity);
        }
    }


    /**
     * 加载原声广告
     * @param mActivity
     */
    public static void loadNativePos(Activity mActivity) {
        // The stream slot chooses the native-ad provider. The baidu path stores its results in
        // BaiduAdvertis's list instead of returning them, and the gdt path builds a new
        // GdtAdvertis instance on each call.
        String type ="";
        if(getmStream()!=null&&!TextUtils.isEmpty(getmStream().getFrom())){
            type = getmStream().getFrom();
        }else{
            type = AdvertisUtil.getmType();
        }
        if(Util.getChannelNumber(mActivity)!=null &&Util.getChannelNumber(mActivity).equalsIgnoreCase("anzhi")){//安智市场 广告使用广点通
            type = TYPE_GDT;
        }
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_BAIDU)) {
            BaiduAdvertis.fetchAd(mActivity);
        } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(TYPE_GDT)) {
            new GdtAdvertis().loadADNativePos(mActivity);
        }
    }

    /**
     * 广告JSON转换 
     * @param json
     * @throws Exception
     */
    public static void jsonConvertor(String json) throws Exception{
        // Throws if json is not JSON object text. A key that is present with a non-object value
        // also throws from getJSONObject, and any entries assigned before that point stay updated.
        JSONObject object = new JSONObject(json);
        // Only the keys that are present are applied, so a missing key keeps the previous entity.
        // Example: {"screen":{...}} replaces mScreen and leaves mBanner, mStream and mClickScreen
        // as they were. The "click" key feeds mClickScreen.
        if(object.has("banner"))
            mBanner = JsonConvertor.getObject(object.getJSONObject("banner").toString(), AdvertisEntity.class);
        if(object.has("stream"))
            mStream = JsonConvertor.getObject(object.getJSONObject("stream").toString(), AdvertisEntity.class);
        if(object.has("screen"))
            mScreen = JsonConvertor.getObject(object.getJSONObject("screen").toString(), AdvertisEntity.class);
        if(object.has("click"))
            mClickScreen = JsonConvertor.getObject(object.getJSONObject("click").toString(), AdvertisEntity.class);
    }
}
