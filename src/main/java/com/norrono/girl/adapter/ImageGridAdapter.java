/*
 * Binds album maps to grid cells. Each image is sized to half the screen width at the album's
 * aspect ratio, loaded with Glide, and shown with picture and like counts; a tap opens
 * ImageDetailsActivity. When a Baidu or GDT ad list has entries and this is not the saved-albums
 * page, the rows whose position modulo 10 equals mRandomPosition become native ad cells. The
 * holder field is set on each getView call and read by setNativeAd and by subclasses, so it always
 * points at the row most recently bound. mRandomMap keeps the ad picked for each position, so
 * rebinding a row shows the same ad.
 */
package com.norrono.girl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrono.girl.activites.ImageDetailsActivity;
import com.norrono.girl.dao.PageInfo;
import com.norrono.girl.util.AdvertisUtil;
import com.norrono.girl.util.BaiduAdvertis;
import com.norrono.girl.util.Constant;
import com.norrono.girl.util.GdtAdvertis;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.elvetec.girl.R;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Protected and reassigned per row, so a subclass reads it right after calling super.getView.
	 */
	protected ViewHolder holder;
	/**
	 * Maps a list position to the index of the ad chosen for it.
	 */
	private Map<Integer, Integer> mRandomMap;
	protected Context mContext;
	protected List<Map<String, Object>> mImageList;
	private int mRandomPosition;
	// 手机屏幕信息
	private DisplayMetrics metrics;
	private String mUrl;
	protected String mAlbumIds;
	private String mChannelId;
	private Handler mChannelHandler;
	private PageInfo mPageInfo;
	private Typeface confont;
	// 是否是收藏页面
	private boolean isCollecte;

	public void setmAlbumIds(String mAlbumIds) {
		this.mAlbumIds = mAlbumIds;
	}

	public void setIsCollecte(boolean isCollecte) {
		this.isCollecte = isCollecte;
	}

	public void setmChannelHandler(Handler mChannelHandler) {
		this.mChannelHandler = mChannelHandler;
	}

	public void setmChannelId(String mChannelId) {
		this.mChannelId = mChannelId;
	}

	public void setmPageInfo(PageInfo mPageInfo) {
		this.mPageInfo = mPageInfo;
	}

	public List<Map<String, Object>> getmImageList() {
		return mImageList;
	}

	public void setmImageList(List<Map<String, Object>> mImageList) {
		this.mImageList = mImageList;
		notifyDataSetChanged();
	}

	public ImageGridAdapter(Context mContext, List<Map<String, Object>> mImageList) {
		this.mContext = mContext;
		this.mImageList = mImageList;
		// The cast means the adapter must be built with an Activity as its context.
		this.metrics = Util.getWindowsInfo((Activity) mContext);
		mLayoutInflater = LayoutInflater.from(mContext);
		// The typeface is loaded from an asset path named by a string resource and applied to the
		// mXin and mPic icon text views.
		confont = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.typeInfo));
		// Chosen once per adapter, so ad rows keep the same slots for its whole life.
		mRandomPosition = Util.getInt(Util.getRandomNumber(1));
		mRandomMap = new HashMap<Integer, Integer>();
	}

	@Override
	public int getCount() {
		return mImageList != null ? mImageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每项
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_image, null);
			holder = new ViewHolder();
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 当前项
		final Map<String, Object> mMap = mImageList.get(position);
		if (mPageInfo != null) {
			// The page's media prefix is put in front of the item's relative image path; without
			// page info, the image value is used as it is.
			mUrl = mPageInfo.getMedia() + Util.getString(mMap.get("image"));
		} else {
			mUrl = Util.getString(mMap.get("image"));
		}
		String mPicNumRes = Util.getString(mMap.get("item_num"));
		String mXinNumRes = Util.getString(mMap.get("zan"));
		// 设置大小
		setImageWidthHeight(holder.imageView, mMap);
		// Undoes the ad styling and the row's ad tap that a recycled view may carry over from
		// setNativeAd.
		holder.mPic.setVisibility(View.VISIBLE);
		holder.mPicLayout.setBackgroundColor(Color.TRANSPARENT);
		convertView.setOnClickListener(null);
		convertView.setClickable(false);
		// 是否显示广告
		if (isShowAd() && ((position % 10) == mRandomPosition) && !isCollecte) {
			setNativeAd(position, convertView);
		} else {
			// Brings back the like layout, which setNativeAd hides on ad rows.
			holder.mXinLayout.setVisibility(View.VISIBLE);
			DrawableTypeRequest<String> request = Glide.with(mContext).load(mUrl);
			// The placeholder cycles through six backgrounds by position; for example, position 7
			// gives 7 % 6 = 1.
			DrawableRequestBuilder<String> mRequest = request.fitCenter().crossFade().placeholder(getBackgroud(position % 6));
			mRequest.preload();
			mRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
			mRequest.into(holder.imageView);
			holder.imageView.setOnClickListener(new ImageClick(mMap, position));
			// An empty count leaves the text the view already had.
			if (!TextUtils.isEmpty(mPicNumRes)) {
				holder.mPicNum.setText(mPicNumRes);
			}
		}
		// 赞数
		if (!TextUtils.isEmpty(mXinNumRes)) {
			// The like count is written for ad rows as well as image rows.
			holder.mXinNum.setText(mXinNumRes);
		}
		return convertView;
	}

	/**
	 * 是否正常显示广告
	 * 
	 * @return
	 */
	private boolean isShowAd() {
		// Returns true when the ad type is baidu with a non-empty Baidu list, or gdt with a
		// non-empty GDT list. The stream setting must also be absent, or its id empty, or its id
		// different from NO_DISPLAY_AD. && binds tighter than ||, so each provider check is paired
		// with its own list.
		if (!TextUtils.isEmpty(AdvertisUtil.getmType())) {
			if (AdvertisUtil.getmType().equalsIgnoreCase("baidu") && BaiduAdvertis.getNrAdList() != null && BaiduAdvertis.getNrAdList().size() > 0 || AdvertisUtil.getmType().equalsIgnoreCase("gdt") && GdtAdvertis.getNativeAdList() != null && GdtAdvertis.getNativeAdList().size() > 0) {
				if (AdvertisUtil.getmStream() == null || TextUtils.isEmpty(AdvertisUtil.getmStream().getId()) || !Util.getString(AdvertisUtil.getmStream().getId()).equalsIgnoreCase(Constant.NO_DISPLAY_AD)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 初始化view
	 * 
	 * @param convertView
	 * @param holder
	 */
	private void initView(View convertView, ViewHolder holder) {
		// Called once per inflated view; later binds reuse these lookups through the tag.
		holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
		holder.mXin = (TextView) convertView.findViewById(R.id.tv_xin);
		holder.mPic = (TextView) convertView.findViewById(R.id.tv_picture);
		holder.mXinLayout = (LinearLayout) convertView.findViewById(R.id.id_zanLayout);
		holder.mXin.setTypeface(confont);
		holder.mPic.setTypeface(confont);
		holder.mXinNum = (TextView) convertView.findViewById(R.id.tv_xin_num);
		holder.mPicNum = (TextView) convertView.findViewById(R.id.tv_picture_num);
		holder.mPicLayout = (LinearLayout) convertView.findViewById(R.id.id_pic_Layout);
		holder.mDelCheck = (CheckBox) convertView.findViewById(R.id.id_choice);
	}

	/**
	 * 背景颜色
	 * 
	 * @return
	 */
	private int getBackgroud(int poisition) {
		int backgroud;
		// Positions 0 to 4 get their own drawable; anything else, including 5, falls to the
		// default.
		switch (poisition) {
		case 0:
			backgroud = R.drawable.ff8fa2a6_bg;
			break;
		case 1:
			backgroud = R.drawable.ff8fbac0_bg;
			break;
		case 2:
			backgroud = R.drawable.ffa3a6b9_bg;
			break;
		case 3:
			backgroud = R.drawable.ffb09ab1_bg;
			break;
		case 4:
			backgroud = R.drawable.ffb1c5a2_bg;
			break;
		default:
			backgroud = R.drawable.ffc3b19d_bg;
			break;
		}
		return backgroud;
	}

	/**
	 * 设置图片的宽度和高度
	 * 
	 * @param img
	 * @param mMap
	 */
	private void setImageWidthHeight(ImageView img, Map<String, Object> mMap) {
		try {
			// 图片宽度
			int imageWidth = Util.getInt(mMap.get("width"));
			// 图片高度
			int imageHeight = Util.getInt(mMap.get("height"));
			// Example: a screen 1080 px wide with a font_15 offset of 30 px gives 510. An 800×1200
			// image then gets 510 × 1200 / 800 = 765 px, and a missing size gives 510 × 4 / 3 =
			// 680 px. Integer division truncates.
			int width = (metrics.widthPixels / 2) - mContext.getResources().getDimensionPixelOffset(R.dimen.font_15);
			if (imageWidth > 0 && imageHeight > 0) {
				// 己方高度
				imageHeight = width * imageHeight / imageWidth;
			} else {
				// 默认为4:3
				imageHeight = width * 4 / 3;
			}
			// 构建一个ViewGroup的LayoutParams
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
			// 设置当前imageView 的LayoutParams
			img.setLayoutParams(params);
		} catch (Exception e) {

		}
	}

	/**
	 * 原生广告
	 * 
	 * @param position
	 * @param convertView
	 */
	private void setNativeAd(final int position, View convertView) {
		// The provider type picks which list supplies the ad; getView resets these ad-only visual
		// changes when the view is reused.
		holder.mXinLayout.setVisibility(View.GONE);
		String imgUrl = "";
		if (AdvertisUtil.getmType().equalsIgnoreCase("baidu")) {
			imgUrl = getBaiduImgUrl(position, convertView);
		} else if (AdvertisUtil.getmType().equalsIgnoreCase("gdt")) {
			imgUrl = getGdtImgUrl(position, convertView);
		}
		Glide.with(mContext).load(imgUrl).fitCenter().crossFade().placeholder(getBackgroud(position % 6)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
		holder.mPic.setVisibility(View.GONE);
		// The count slot shows a fixed label and a colored background to mark the cell as an ad.
		holder.mPicNum.setText(R.string.extension);
		holder.mPicLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_8ec52f));
	}

	/**
	 * 获取百度图片链接
	 * 
	 * @param position
	 * @param convertView
	 * @return
	 */
	private String getBaiduImgUrl(final int position, View convertView) {
		int nSize = BaiduAdvertis.getNrAdList().size();
		int randomNum = 0;
		// 没有就生成
		if (mRandomMap.containsKey(position)) {
			randomNum = mRandomMap.get(position);
		} else {
			randomNum = Util.getInt(Util.getRandomNumber(1, nSize));
			mRandomMap.put(position, randomNum);
		}
		NativeResponse nrAd;
		// An index at or past the list size falls back to the first ad; for example, size 3 with
		// index 3 uses index 0.
		if (nSize > randomNum) {
			nrAd = BaiduAdvertis.getNrAdList().get(randomNum);
		} else {
			nrAd = BaiduAdvertis.getNrAdList().get(0);
		}
		// The impression is recorded on every bind of this row, not just the first.
		nrAd.recordImpression(convertView);
		// Both the whole row and the image send taps to the ad's handleClick; getView clears the
		// row listener again for non-ad rows.
		convertView.setOnClickListener(new NativeAdClick(nrAd));
		holder.imageView.setOnClickListener(new NativeAdClick(nrAd));
		return nrAd.getImageUrl();
	}

	/**
	 * 获取gdt图片链接
	 * 
	 * @param position
	 * @param convertView
	 * @return
	 */
	private String getGdtImgUrl(final int position, View convertView) {
		int nSize = GdtAdvertis.getNativeAdList().size();
		int randomNum = 0;
		// 没有就生成
		if (mRandomMap.containsKey(position)) {
			// Same caching and fallback as the Baidu path, applied to the GDT list.
			randomNum = mRandomMap.get(position);
		} else {
			randomNum = Util.getInt(Util.getRandomNumber(1, nSize));
			mRandomMap.put(position, randomNum);
		}
		NativeADDataRef gdtAd;
		if (nSize > randomNum) {
			gdtAd = GdtAdvertis.getNativeAdList().get(randomNum);
		} else {
			gdtAd = GdtAdvertis.getNativeAdList().get(0);
		}
		// Exposure is reported on every bind, and taps go to onClicked.
		gdtAd.onExposured(convertView);
		convertView.setOnClickListener(new NativeAdClick(gdtAd));
		holder.imageView.setOnClickListener(new NativeAdClick(gdtAd));
		return gdtAd.getImgUrl();
	}

	// ViewHolder静态类
	static class ViewHolder {
		ImageView imageView;
		TextView mPicNum;
		TextView mXinNum;
		TextView mXin;
		TextView mPic;
		LinearLayout mXinLayout;
		LinearLayout mPicLayout;
		CheckBox mDelCheck;
	}

	private class ImageClick implements View.OnClickListener {
		private Map<String, Object> mMap;
		private int mPosition;

		public ImageClick(Map<String, Object> mMap, int mPosition) {
			this.mMap = mMap;
			this.mPosition = mPosition;
		}

		@Override
		public void onClick(View v) {
			// The album id, item count, full cover URL, list position, channel id and album id
			// list are passed to the details screen.
			Intent mIntent = new Intent(mContext, ImageDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("albumId", Util.getString(mMap.get("id")));
			bundle.putString("itemNum", Util.getString(mMap.get("item_num")));
			String image;
			if (mPageInfo != null) {
				bundle.putString("media", mPageInfo.getMedia());
				image = mPageInfo.getMedia() + Util.getString(mMap.get("image"));
			} else {
				image = Util.getString(mMap.get("image"));
			}
			bundle.putString("coverUrl", image);
			bundle.putInt("POSITION", mPosition);
			bundle.putString("CHANNELID", mChannelId);
			bundle.putString("albumIds", mAlbumIds);
			// The tapped position is saved to preferences only outside the saved-albums page.
			if (!isCollecte) {
				SharePreUtil.saveInt(mContext, "ZAN_POSITION_TAG", "ZAN_POSITION_KEY", mPosition);
			}
			mIntent.putExtras(bundle);
			mContext.startActivity(mIntent);
		}
	}

	private class NativeAdClick implements View.OnClickListener {
		private Object object;

		public NativeAdClick(Object object) {
			this.object = object;
		}

		@Override
		public void onClick(View v) {
			// Sends the tap to whichever ad SDK the object belongs to; other types do nothing.
			if (object instanceof NativeResponse) {
				((NativeResponse) object).handleClick(v);
			} else if (object instanceof NativeADDataRef) {
				((NativeADDataRef) object).onClicked(v);
			}
		}
	}
}
