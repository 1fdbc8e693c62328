/*
 * Tab fragment with a news tab at index 0 and an activity tab at index 1; it keeps the last shown
 * tab in TSMGApp. onCreateView seeds that state from the "DefaultActivityTab" argument, onResume
 * selects the tab it names, and onPause writes the current tab back.
 */
package com.ea.gp.thesims4companion.tabfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.fragments.ActivityFragment;
import com.ea.gp.thesims4companion.fragments.NewsFragment;

import java.util.Locale;

public class NewsAndActivityTabFragment extends TabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call builds the tab host and adds the tabs first, so the header drawable
        // assigned below replaces the one the base class set.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Use alternate action bar background
        fragmentHeaderBarDrawable = getActivity().getResources().getDrawable(R.drawable.topbar);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Missing arguments and a missing key both lead to the news tab.
        if (bundle != null) {
            TSMGApp.setNewsActivitySelectedTab(bundle.getBoolean("DefaultActivityTab", false));
        }
        else {
            TSMGApp.setNewsActivitySelectedTab(false);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the stored flag overrides the base class's initial tab: true
        // selects activity (1), false selects news (0).
        if (TSMGApp.getNewsActivitySelectedTab()) {
            mTabHost.setCurrentTab(1);
        }
        else {
            mTabHost.setCurrentTab(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current tab index so the next onResume can reselect it.
        TSMGApp.setNewsActivitySelectedTab(mTabHost.getCurrentTab());
    }

    @Override
    protected void addTabHostTabs() {
        // Add tab content
        mTabHost.addTab(mTabHost.newTabSpec("news").setIndicator(getResources().getString(R.string.tab_news).toUpperCase(Locale.getDefault())), NewsFragment.class, new Bundle());
        mTabHost.addTab(mTabHost.newTabSpec("activity").setIndicator(getResources().getString(R.string.activity).toUpperCase(Locale.getDefault())), ActivityFragment.class, new Bundle());
    }
}
