package com.belneza.kompas.official.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One pager page per given fragment, in the order of the list. getItem gives the fragment itself.
 */
public class DetailViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public DetailViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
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
