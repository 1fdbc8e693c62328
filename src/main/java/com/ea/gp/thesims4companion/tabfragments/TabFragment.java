/*
 * Base class for screens built from a FragmentTabHost. onCreateView creates the host, lets the
 * subclass add tabs through addTabHostTabs, styles them, selects the starting tab and sets up the
 * action bar helper. Each tab change restyles the tabs and, when tracking is on, logs a count
 * event for the "newest" and "mostpopular" ids. As an Observer of a drawer-state Observable passed
 * to observeDrawerState, it swaps the action bar background between the activity and fragment
 * drawables. It unregisters in onStop and registers again in onStart.
 */
package com.ea.gp.thesims4companion.tabfragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.CustomActionBarHelper;
import com.ea.gp.thesims4companion.managers.FontManager;
import com.ea.gp.thesims4companion.misc.TrackingUtils;
import com.ea.gp.thesims4companion.models.TrackableEvent;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;

import java.util.Observable;
import java.util.Observer;

public abstract class TabFragment extends Fragment implements Observer {
    protected FragmentTabHost mTabHost;
    protected TabWidget mTabWidget;
    /**
     * Tab index selected after creation; a "TAB" argument overrides the default 0.
     */
    protected int initialPosition = 0;

    private static final String TAG = "TabFragment";
    protected CustomActionBarHelper actionBarHelper;
    protected Drawable activityHeaderBarDrawable;
    /**
     * Both fields start as the same Drawable object. update changes the background only when a
     * subclass later assigns a different object here.
     */
    protected Drawable fragmentHeaderBarDrawable;
    /**
     * Set by observeDrawerState; onStart and onStop use it to register and unregister.
     */
    Observable drawerState = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A failure to get or enable the Nimble tracking component is logged and leaves
        // trackingComponent null. That turns trackTabClick into a no-op.
        if (TSMGApp.APP_IS_TRACKING) {
            try {
                trackingComponent = Tracking.getComponent();
                if (trackingComponent != null) {
                    trackingComponent.setEnable(true);
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        mTabHost = new FragmentTabHost(getActivity());
        // Tab contents go into R.id.tab_content_frame and are managed by the child fragment
        // manager, so they live inside this fragment.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.tab_content_frame);
        mTabWidget = mTabHost.getTabWidget();

        // Tabs must exist before styling, because styleTabHostTabs and showCurrentTab read the
        // widget child at the current tab index.
        addTabHostTabs();
        styleTabHostTabs();

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Restyling on every change moves the blue selected-title color to the newly
                // chosen tab.
                styleTabHostTabs();
                showCurrentTab();

                // Log Tracking Events
                if (TSMGApp.APP_IS_TRACKING == true) {
                    if (tabId.equals("newest"))
                        trackTabClick(TrackingUtils.EventType.EVT_NEWEST_CLICK);
                    else if (tabId.equals("mostpopular"))
                        trackTabClick(TrackingUtils.EventType.EVT_MOST_POPULAR_CLICK);
                }
            }
        });

        Bundle args = getArguments();
        if (args != null && args.containsKey("TAB")) {
            initialPosition = args.getInt("TAB");
        }
        mTabHost.setCurrentTab(initialPosition);
        showCurrentTab();

        // Both header drawables start as the same object, so the base update leaves the background
        // alone unless fragmentHeaderBarDrawable is replaced after this point.
        actionBarHelper = new CustomActionBarHelper(getActivity());
        actionBarHelper.setIcon(android.R.color.transparent);
        actionBarHelper.setSpinnerSelectedIndex(0);
        activityHeaderBarDrawable = getActivity().getResources().getDrawable(R.drawable.topbar);
        fragmentHeaderBarDrawable = activityHeaderBarDrawable;

        // The tab host itself is the fragment's root view.
        return mTabHost;
    }

    protected void showCurrentTab() {
        final TextView tv = (TextView) mTabWidget.getChildAt(mTabHost.getCurrentTab()).findViewById(android.R.id.title);
        tv.setTypeface(FontManager.getTypeface(getActivity(), FontManager.THE_SIMS_SANS_BOLD));
    }

    /**
     * Every titled tab is first reset to the unselected look, then only the current tab's title is
     * recolored blue.
     */
    protected void styleTabHostTabs() {
        mTabWidget.setBackgroundResource(R.drawable.tabbar);

        // Un-Selected Tabs
        for (int i = 0; i < mTabWidget.getChildCount(); i++) {
            View v = mTabWidget.getChildAt(i);
            final TextView tv = (TextView) v.findViewById(android.R.id.title);
            // Tab views without a title TextView are left unstyled.
            if (tv == null) {
                continue;
            }
            v.setBackgroundResource(R.drawable.tab_indicator_color);
            tv.setTextColor(getResources().getColor(R.color.gray_tab_unused));
            tv.setTypeface(FontManager.getTypeface(getActivity(), FontManager.THE_SIMS_SANS_BOLD));
            tv.setTextSize(16);
            tv.setAllCaps(false);
        }

        // Selected Tabs
        View currentV = mTabWidget.getChildAt(mTabHost.getCurrentTab());
        TextView currentTitle = (TextView) currentV.findViewById(android.R.id.title);
        currentTitle.setTextColor(getResources().getColor(R.color.blueText));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new host is created on every onCreateView, so the old reference is cleared along with
        // the view.
        mTabHost = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Removing and then adding registers again with the Observable saved by
            // observeDrawerState, after onStop removed it.
            if (drawerState != null) {
                drawerState.deleteObserver(this);
                drawerState.addObserver(this);
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onStop() {
        if (drawerState != null)
            drawerState.deleteObserver(this);
        super.onStop();
    }

    /**
     * data must be an Integer: DRAWER_STATE_OPENED restores the activity header and
     * DRAWER_STATE_CLOSED applies the fragment header. Other values are ignored.
     */
    @Override
    /**
     * Updates the observer
     */
    public void update(Observable observable, Object data) {
        int message = (Integer) data;
        switch (message) {
            case HomeActivity.DRAWER_STATE_OPENED:
                // This is a reference comparison, so nothing changes while both fields hold the
                // same object.
                if (activityHeaderBarDrawable != fragmentHeaderBarDrawable)
                    getActivity().getActionBar().setBackgroundDrawable(activityHeaderBarDrawable);
                break;
            case HomeActivity.DRAWER_STATE_CLOSED:
                if (activityHeaderBarDrawable != fragmentHeaderBarDrawable)
                    getActivity().getActionBar().setBackgroundDrawable(fragmentHeaderBarDrawable);
                break;
            default:
                break;
        }
    }

    /**
     * Registers at once and keeps the Observable, so later onStart calls can register again.
     */
    public void observeDrawerState(Observable o) {
        drawerState = o;
        o.addObserver(this);
    }

    private ITracking trackingComponent = null;
    /**
     * Builds an event-count event with value 1 and logs it as SYNERGYTRACKING::CUSTOM. Exceptions
     * are logged rather than thrown.
     */
    private void trackTabClick(TrackingUtils.EventType evt) {
        TrackableEvent tevent = new TrackableEvent();
        tevent.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
        tevent.setValue(1);
        try {
            if (trackingComponent != null) {
                trackingComponent.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(evt, tevent));
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Called once per onCreateView, after the host is set up and before styling. It must add at
     * least one tab, because the styling code reads the view at the current index.
     */
    protected abstract void addTabHostTabs();
}
