package com.norrono.girl.bean;

/**
 * One row of the favour table: the liked album (stored as favour_pic_url) and its status, 0 liked
 * and not yet sent, -1 unliked, 1 sent.
 */
public class FavourInfo {
	private String picUrl;
	private int mStatus;

	public FavourInfo(String picUrl, int status) {
		this.picUrl = picUrl;
		this.mStatus = status;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getmStatus() {
		return mStatus;
	}
}
