/*
 * Backs a ViewPager with a fixed list of fragments, where the page count is the list size and page
 * i is element i of the list.
 */
package com.belneza.kompas.official.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One pager page per given fragment, in the order of the list. getItem gives the fragment itself;
 * a page out of the pager's reach only loses its view, the fragment stays with the activity.
 */
public class DetailViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public DetailViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is held by reference, so later changes to it show up in getCount and getItem.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
