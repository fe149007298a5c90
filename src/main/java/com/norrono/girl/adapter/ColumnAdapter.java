/*
 * Pages a list of fragments in a ViewPager, one page per fragment. getItemPosition returns
 * POSITION_NONE, so each notifyDataSetChanged drops and rebuilds every page. getItemId gives each
 * fragment's hashCode as the id that FragmentPagerAdapter uses to tag and find a page's fragment.
 */
package com.norrono.girl.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 专辑适配器
 */
public class ColumnAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public ColumnAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragments = fragmentList;
	}

	@Override
	public final Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final long getItemId(int position) {
		// One tag per fragment, so a new channel list does not get the old list's pages back.
		return fragments.get(position).hashCode();
	}

	@Override
	public final int getItemPosition(Object object) {
		// Because of POSITION_NONE, the pager asks for every page again after a data change,
		// rather than keeping the ones it has.
		return POSITION_NONE;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		Object obj = super.instantiateItem(container, position);
		return obj;

	}
}
