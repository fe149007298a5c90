package com.norrono.girl.dao;

/**
 * One ad slot of the update reply (banner, stream, screen, click): the ad source ("baidu" or
 * "gdt"), the ad id at that source, and the chance (1 to 100) of showing it.
 */
public class AdvertisEntity {
	private String from;
	private String id;
	private int rand;

	public String getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public int getRand() {
		return rand;
	}
}
