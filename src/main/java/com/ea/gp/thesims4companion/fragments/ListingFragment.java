/*
 * Base for screens that show a pull-to-refresh scrolling list fed by network tasks. onCreateView
 * builds or reuses a LinearLayout root and hands it to createOnlineFragment or
 * createOfflineFragment depending on current connectivity. onResume calls the other hook only when
 * connectivity changed since the last check. Subclasses fill the root in those hooks, assign
 * mScrollView, call setPTRHandlers before setEventHandlers (which uses both scroll fields), and
 * supply getNewNetworkTask. Pull-down starts a task with 1, and reaching the bottom starts one
 * with 2, then blocks further bottom loads until setCanScrollToBottom(true) is called.
 */
package com.ea.gp.thesims4companion.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;
import com.ea.gp.thesims4companion.managers.FontManager;
import com.ea.gp.thesims4companion.misc.NetworkTask;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ReachBottomListener;

import java.util.ArrayList;

public abstract class ListingFragment extends Fragment {

    private static final String TAG = "ListingFragment";
    /**
     * Never assigned in this class; a subclass must set it before setEventHandlers runs, which
     * adds a listener to it.
     */
    protected PullToRefreshScrollView.ScrollViewSDK9 mScrollView;
    /**
     * All reads and writes of canScrollToBottom go through the accessors synchronized on this
     * lock.
     */
    protected Object canScrollToBottomSyncObject = new Object();
    /**
     * True means the next bottom-reached event may start a page load.
     */
    protected boolean canScrollToBottom = true;
    public PullToRefreshScrollView mPullRefreshScrollView;
    static final int MENU_SET_MODE = 0;
    protected LinearLayout rootView;
    /**
     * Connectivity at the last onCreateView or onResume; onResume compares against it so the
     * content is rebuilt only on a change.
     */
    protected boolean previouslyOnline;
    protected boolean firstRun = true;
    ArrayList<String> itemUUIDs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: " + this.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused across view recreation. A view can have only one parent, so it must
        // be detached from the old container, if it is still in one, before being returned again.
        if (rootView == null) {
            rootView = new LinearLayout(getActivity());
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        boolean currentlyOnline = NetworkUtils.isNetworkAvailable(getActivity());
        // Recording the state here means the onResume right after creation sees no change and does
        // not build the content a second time.
        previouslyOnline = currentlyOnline;

        if(currentlyOnline) {
            createOnlineFragment(inflater, container, savedInstanceState);
        } else {
            createOfflineFragment(inflater, container, savedInstanceState);
        }

        return rootView;
    }

    protected void createOfflineFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default hooks only clear the root; subclasses override them to inflate the offline
        // or online content.
        rootView.removeAllViews();
    }

    protected void createOnlineFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView.removeAllViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: " + this.toString());
    }

    @Override
    public void onResume() {
        TraceAuth.Log(TAG, "onResume", this.getClass().getSimpleName());

        super.onResume();
        // Covers an onResume reached when no root exists yet, so the hooks below always have a
        // layout to clear.
        if (rootView == null) {
            rootView = new LinearLayout(getActivity());
        }

        boolean currentlyOnline = NetworkUtils.isNetworkAvailable(getActivity());
        if(currentlyOnline) {
            if(!previouslyOnline) {
                // Called with a null container and null saved state, so overrides must not rely on
                // either here.
                createOnlineFragment(LayoutInflater.from(getActivity()), null, null);
            }
        } else {
            if(previouslyOnline) {
                createOfflineFragment(LayoutInflater.from(getActivity()), null, null);
            }
        }
        previouslyOnline = currentlyOnline;

        // Runs on every resume, whether or not connectivity changed.
        NimbleAuthenticationHelper.checkForAutoLoginRequired( null );

    }

    public void setEventHandlers() {
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The integer is the task's only argument (1 here, 2 for a bottom load); what each
                // value does is decided by the subclass's task.
                getNewNetworkTask().executeOnExecutor(NetworkTask.THREAD_POOL_EXECUTOR, 1);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        mScrollView.addReachBottomListener(new ReachBottomListener() {
            public void onBottomReached() {
                if (getCanScrollToBottom()) {
                    getNewNetworkTask().executeOnExecutor(NetworkTask.THREAD_POOL_EXECUTOR, 2);
                }
                // The flag is cleared even when no task started, so only the first bottom event
                // after a reset loads a page; another needs setCanScrollToBottom(true).
                setCanScrollToBottom(false);
            }
        });
    }

    protected abstract NetworkTask getNewNetworkTask();

    protected boolean getCanScrollToBottom() {
        synchronized(canScrollToBottomSyncObject) {
            return canScrollToBottom;
        }
    }

    public void setCanScrollToBottom(boolean canScroll) {
        synchronized(canScrollToBottomSyncObject) {
            canScrollToBottom = canScroll;
        }
    }

    protected void setPTRHandlers() {
        mPullRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.ptr_scroll_view);
        // The arguments (true, false) select only the start loading layout, so only the pull-down
        // labels are restyled.
        ILoadingLayout layoutProxy = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);

        Resources res = getResources();

        SpannableString releaseToRefresh = new SpannableString(res.getString(R.string.release_to_refresh));
        SpannableString pullToRefresh = new SpannableString(res.getString(R.string.pull_to_refresh));

        // The same span instance is applied to both strings, each over its full length, with flags
        // 0.
        ForegroundColorSpan textColor = new ForegroundColorSpan(getResources().getColor(R.color.community_item_by_color));

        releaseToRefresh.setSpan(textColor, 0, releaseToRefresh.length(), 0);
        pullToRefresh.setSpan(textColor, 0, pullToRefresh.length(), 0);

        layoutProxy.setPullLabel(pullToRefresh);
        layoutProxy.setReleaseLabel(releaseToRefresh);
        layoutProxy.setTextTypeface(FontManager.getTypeface(getActivity(), FontManager.BENTON_SANS_BOOK));
    }
}
