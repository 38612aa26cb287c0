/*
 * Supplies five SectionFragment tabs, one per data section, and caches each created fragment at
 * its position so MainActivity can push beacon updates to it. getFragment and getFragmentListSize
 * expose that cache. Because saveState returns null, the pager keeps no saved fragment state.
 */
package com.obnono.autocar;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PagerAdapter extends FragmentStatePagerAdapter {
	List<SectionFragment> fragmentList;

	public PagerAdapter(FragmentManager fm) {
		super(fm);
		// Prefilling with getCount() nulls makes set(i, ...) in getItem valid for every position
		// from 0 to 4.
		fragmentList = new ArrayList<SectionFragment>(Collections.<SectionFragment>nCopies(getCount(), null));
	}

	/**
	 * Returns the cached fragment when there is one; otherwise it creates a fragment carrying i as
	 * its section number and caches it.
	 */
	@Override
	public Fragment getItem(int i) {
		if (fragmentList != null) {
			Fragment existing = getFragment(i);
			if (existing != null) {
				return existing;
			}
		}
		Fragment fragment = new SectionFragment();
		Bundle args = new Bundle();
		args.putInt(SectionFragment.ARG_SECTION_NUMBER, i);
		fragment.setArguments(args);

		// set at its position to keep instance of fragment
		fragmentList.set(i, (SectionFragment) fragment);

		return fragment;
	}

	@Override
	public int getCount() {
		return 5;
	}

	public SectionFragment getFragment(int pos) {
		// A position past the list, for example 5, yields null instead of throwing.
		if (fragmentList != null && fragmentList.size() > pos) {
			return fragmentList.get(pos);
		} else {
			return null;
		}
	}

	public int getFragmentListSize() {
		return fragmentList != null ? fragmentList.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside 0 to 4 get a null title.
		String title = null;
		switch (position) {
		case 0:
			title = "Data STNK";
			break;
		case 1:
			title = "Data KIR";
			break;
		case 2:
			title = "Angsuran";
			break;
		case 3:
			title = "Lain-lain";
			break;
		case 4:
			title = "Riwayat Servis";
			break;

		default:
			break;
		}

		return title;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
