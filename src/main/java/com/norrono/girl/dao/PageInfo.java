package com.norrono.girl.dao;

/**
 * The "page_info" object of an album list reply: the page number and the media prefix that the
 * list's relative image paths are appended to.
 */
public class PageInfo {
	private int page;
	private String media;

	public int getPage() {
		return page;
	}

	public String getMedia() {
		return media;
	}
}
