/*
 * Holds one collected picture: its URL, picture id, item and like counts, plus a separate row id.
 * Equality and hash depend only on picUrl and pic_id, so instances with different counts or row
 * ids still compare equal and collapse in hash-based collections.
 */
package com.norrono.girl.bean;

public class CollectInfo {
	private int zan_num;
	private int item_num;
	private int id;
	private int pic_id;
	private String picUrl;
	/**
	 * The first two constructors leave pic_id, item_num and zan_num at 0.
	 */
	public CollectInfo(int id, String picUrl) {
		this.id = id;
		this.picUrl = picUrl;
	}
	
	public CollectInfo(String picUrl) {
		this.picUrl = picUrl;
	}
	/**
	 * id stays 0 here; only pic_id takes part in equality.
	 */
	public CollectInfo(String picUrl,int pic_id,int item_num,int zan_num) {
		this.picUrl = picUrl;
		this.pic_id = pic_id;
		this.item_num = item_num;
		this.zan_num = zan_num;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPicUrl() {
		return picUrl;
	}
	
	public int getPic_id(){
		return pic_id;		
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	
	public int getItem_num() {
		return item_num;
	}
	public void setItem_num(int item_num) {
		this.item_num = item_num;
	}
	public int getZan_num() {
		return zan_num;
	}
	public void setZan_num(int zan_num) {
		this.zan_num = zan_num;
	}
	@Override
	public final int hashCode() {
		// hashCode dereferences picUrl, so instances used in hash collections need a non-null URL.
		// For example, a URL hash of h and a pic_id of 5 give h + 5.
		return picUrl.hashCode() + pic_id;
	}
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CollectInfo other = (CollectInfo) obj;
		// When picUrl is null, only the other URL is checked for null, and pic_id is not compared.
		if (picUrl == null) {
			if (other.picUrl != null)
				return false;
		} else if (!picUrl.equals(other.picUrl))
			return false;
		else if (pic_id != other.pic_id)
			return false;
		return true;
	}
}
