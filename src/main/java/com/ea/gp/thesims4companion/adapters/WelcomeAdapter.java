/*
 * Serves a ViewPager from a list of ready-made fragments: the list's order is the page order and
 * its size the page count.
 */
package com.ea.gp.thesims4companion.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The welcome pages, one given fragment a page.
 */
public class WelcomeAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public WelcomeAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only when its fragment manager holds no
        // fragment for it yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
