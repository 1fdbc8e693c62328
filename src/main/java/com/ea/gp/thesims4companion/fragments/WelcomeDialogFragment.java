/*
 * Shows a full-screen, untitled dialog that holds a five-page swipeable welcome tour with a dot
 * indicator. onCreateView inflates the pager layout and builds the page fragments through
 * getFragments. It hands them to a WelcomeAdapter on the child fragment manager and binds the
 * indicator only after the adapter is set. Each page receives this dialog so that its controls can
 * dismiss it.
 */
package com.ea.gp.thesims4companion.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.adapters.WelcomeAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class WelcomeDialogFragment extends DialogFragment {

    ViewPager mViewPager;
    CirclePageIndicator mIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager_welcome, container);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_welcome);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicatorWelcome);
        // With snap on, the indicator dot jumps when a page is selected instead of following the
        // scroll.
        mIndicator.setSnap(true);
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                // Keeps the pager on the page that the indicator reports as selected.
                mViewPager.setCurrentItem(position);
            }
        });

        List fragments = getFragments();
        WelcomeAdapter adapter = new WelcomeAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.invalidate();
        // Bound after setAdapter, since the indicator takes its page count from the pager's
        // adapter.
        mIndicator.setViewPager(mViewPager);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Outside taps do not close the dialog; only the pages' cancel and start controls dismiss
        // it.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }


    private List getFragments() {
        List fList = new ArrayList();
        fList.add(WelcomeFragment.newInstance(this, 1));
        fList.add(WelcomeFragment.newInstance(this, 2));
        fList.add(WelcomeFragment.newInstance(this, 3));
        fList.add(WelcomeFragment.newInstance(this, 4));
        fList.add(WelcomeFragment.newInstance(this, 5));
        return fList;
    }
}
