/*
 * Shows a paged, filterable list of gallery items fetched from the web service, and drives its
 * loading through the fragment lifecycle, a filter spinner and pull-to-refresh. The query object
 * passed in the arguments holds the filters and the paging cursor; lastUUID and indexedCounter are
 * copied into it before each fetch and reset to null to start over from the first page. Each load
 * starts from getNewNetworkTask, which cancels the task in progress, and then runs a GetDataTask
 * whose status selects first load, pull-to-refresh or load more. The background step posts the
 * query, merges the answer into mListItems and loads thumbnails, and the UI step updates the
 * adapter, the empty views and the scroll position.
 */
package com.ea.gp.thesims4companion.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.adapters.GalleryAdapter;
import com.ea.gp.thesims4companion.helpers.CustomActionBarHelper;
import com.ea.gp.thesims4companion.interfaces.IActionBarCallbacks;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.misc.CachedHTTPConnection;
import com.ea.gp.thesims4companion.misc.NetworkTask;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.models.AdvancedFiltersData;
import com.ea.gp.thesims4companion.models.EAExchangeControlMessage;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EARestControlMessage;
import com.ea.gp.thesims4companion.tabfragments.CommunityTabFragment;
import com.ea.gp.thesims4companion.views.Gallery;
import com.ea.gp.thesims4companion.views.Toast2;
import com.ea.gp.thesims4companion.views.TypefaceableTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryFragment extends ListingFragment implements IActionBarCallbacks {

    /**
     * Bundle key for the query parcelable, which must be present; createOnlineFragment throws
     * without it.
     */
    public static final String ARG_QUERY = "query";
    public static final int SHARED_EMPTY = 0;
    public static final int SAVED_EMPTY = 1;
    static final int MENU_SET_MODE = 0;
    /**
     * Cap on the list length: load-more drops items from the front once the list grows past this
     * many.
     */
    static final int MAX_ITEMS_SHOWN = 150;
    private static final String TAG = "GalleryFragment";
    /**
     * Set by saveAdvancedFiltersData under a community tab, so the next onResume applies the
     * filters without reloading; every onResume clears it.
     */
    private boolean mbResumeFromItemSelected;
    /**
     * Container kept from onCreateView and used when the create*Fragment methods receive a null
     * container.
     */
    private ViewGroup viewContainer;
    /**
     * Returns the filters last applied or set; onResume replaces them with the shared filters or
     * with defaults.
     */
    public AdvancedFiltersData getAdvancedFiltersData() {
        return mAdvancedFiltersData;
    }

    public void setAdvancedFiltersData(AdvancedFiltersData af) {
        mAdvancedFiltersData = af;
    }
    private AdvancedFiltersData mAdvancedFiltersData;
    /**
     * Backing list shared with mAdapter by reference, so it is changed in place and never
     * reassigned after onCreate.
     */
    protected ArrayList<EAExchangeEnvelope> mListItems;
    protected GalleryAdapter mAdapter;
    /**
     * Spinner index of the last load; onResume compares it with the action bar's index to decide
     * whether to reload.
     */
    private int positionInSpinner = 0;
    protected Gallery gallery;
    protected CustomActionBarHelper actionBarHelper;
    protected View emptyListView;
    protected View emptyShared;
    protected View emptySaved;
    protected View emptyNoConnection;
    /**
     * True once a first load has finished; while it is false, onResume drops the shown items.
     */
    protected boolean finishLoading = false;
    View onlineView, offlineView;
    protected EAExchangeControlMessage query;
    protected String DEFAULT_ITEM_TYPE = EAExchangeControlMessage.ITEM_TYPE_ALL;
    /**
     * Paging cursor: UUID of the last item received, or null to fetch from the start.
     */
    protected String lastUUID = null;
    /**
     * Second paging cursor, used only by most-popular queries and reset together with lastUUID.
     */
    protected String indexedCounter = null;
    /**
     * Scroll offset kept while the list stays at MAX_ITEMS_SHOWN, so later load-more passes can
     * jump back to it; zero means unset.
     */
    protected int lastScrollPosition = 0;
    /**
     * Task currently loading the list; getNewNetworkTask cancels and replaces it, with access
     * guarded by synchronizing on this fragment.
     */
    NetworkTask currentTask;
    List<NetworkTask> networkTasks = Collections.synchronizedList(new ArrayList<NetworkTask>());
    private Button reloadPageButton;
    private boolean lastLoggedStatus;
    /**
     * Changing the spinner cancels pending tasks, drops both paging cursors, scrolls to the top
     * and starts a fresh load from the first page.
     */
    protected android.widget.AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            for (NetworkTask task : networkTasks) {
                task.cancelate();
            }
            lastUUID = null;
            query.setPagingUUID(lastUUID);
            if (query.isMostPopular()) {
                indexedCounter = null;
                query.setIndexedCounter(indexedCounter);
            }

            // Recorded so that onResume sees no spinner change for this selection and does not
            // load again.
            positionInSpinner = actionBarHelper.getSpinnerSelectedIndex();
            finishLoading = false;
            mScrollView.scrollTo(0, 0);
            TraceAuth.Log(TAG, "onItemSelected", "scrollTo = 0");
            getNewNetworkTask().executeOnExecutor(NetworkTask.THREAD_POOL_EXECUTOR, 0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Changes the label inside the empty-list view; does nothing until createOnlineFragment has
     * found that view.
     */
    protected void setEmptyText(String text) {
        if (emptyListView != null) {
            TypefaceableTextView emptyLabel = (TypefaceableTextView) emptyListView
                    .findViewById(R.id.empty_label_search);
            emptyLabel.setText(text);
        }
    }

    public GalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListItems = new ArrayList<EAExchangeEnvelope>();
        mAdapter = new GalleryAdapter(getActivity());
        mAdapter.setData(mListItems);

        mbResumeFromItemSelected = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewContainer = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void createOfflineFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            container = viewContainer;
        }
        super.createOfflineFragment(inflater, container, savedInstanceState);

        // Inflated only once and kept in the field, so a later rebuild adds the same view again.
        if (offlineView == null) {
            offlineView = inflater.inflate(R.layout.layout_no_connection, container, false);
        }
        rootView.addView(offlineView);
        reloadPageButton = (Button) rootView.findViewById(R.id.reload_page);
        if (reloadPageButton != null) {
            reloadPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onResume();
                }
            });
        }
        // An action bar helper is created here as well, because onResume uses it even when the
        // offline layout is shown.
        actionBarHelper = new CustomActionBarHelper(getActivity());

    }

    @Override
    public void createOnlineFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            container = viewContainer;
        }
        super.createOnlineFragment(inflater, container, savedInstanceState);

        if (onlineView == null) {
            onlineView = inflater.inflate(R.layout.fragment_gallery, container, false);
        }
        rootView.addView(onlineView);
        // Both the saved and the shared empty states offer a button back to the home screen.
        emptySaved = rootView.findViewById(R.id.emptyListSaved);
        Button browseTheGalleryButtonSaved = (Button) emptySaved.findViewById(R.id.browse_the_gallery_btn);
        browseTheGalleryButtonSaved.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TSMGApp.screenManager.showHomeScreen(getActivity());
            }
        });
        emptyNoConnection = rootView.findViewById(R.id.emptyNoConnection);

        reloadPageButton = (Button) rootView.findViewById(R.id.reload_page);
        if (reloadPageButton != null) {
            reloadPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onResume();
                }
            });
        }

        emptyShared = rootView.findViewById(R.id.emptyListShared);
        Button browseTheGalleryButtonShared = (Button) emptyShared.findViewById(R.id.browse_the_gallery_btn);
        browseTheGalleryButtonShared.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TSMGApp.screenManager.showHomeScreen(getActivity());
            }
        });
        // Scroll-to-bottom loading stays off until onResume or onAddedItemsToGallery turns it on.
        setCanScrollToBottom(false);
        setPTRHandlers();
        emptyListView = rootView.findViewById(R.id.emptyList);
        // The gallery lives inside the pull-to-refresh scroll view and receives a reference to
        // this fragment.
        gallery = (Gallery) mPullRefreshScrollView.findViewById(R.id.boxCreations);

        gallery.setAdapter(mAdapter);
        gallery.setGalleryFragment(this);

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_QUERY)) {
            query = args.getParcelable(ARG_QUERY);
        } else {
            throw new IllegalStateException("Gallery Fragment requires a query parameter by Bundle");
        }

        actionBarHelper = new CustomActionBarHelper(getActivity());
        actionBarHelper.setCallbacks(this);
        if (!TSMGApp.userController.isSomeoneLoggedIn()) {
            actionBarHelper.notLoggedUserBehaviour();
        } else {
            actionBarHelper.loggedUserBehaviour();
        }

        // Login state at build time; onResume compares against it to reload after a sign-in or
        // sign-out.
        lastLoggedStatus = TSMGApp.userController.isSomeoneLoggedIn();

        // Every scrollTo and smoothScrollTo in this class goes through this inner scroll view.
        mScrollView = (PullToRefreshScrollView.ScrollViewSDK9) mPullRefreshScrollView.getRefreshableView();

        setEventHandlers();
    }

    /**
     * Empties the shared list if it has items; with notify false the adapter is told later, as
     * GetDataTask.onPostExecute does with notifyDataSetChanged.
     */
    private void clearListItems(boolean notify) {
        TraceAuth.Log(TAG, "clearListItems", "notify = ", String.valueOf(notify));
        if (mListItems != null && mListItems.size() > 0) {
            mListItems.clear();
            TraceAuth.Log(TAG, "clearListItems", "mListItems cleared");
            if (notify) {
                mAdapter.notifyDataSetChanged();
                TraceAuth.Log(TAG, "clearListItems", "adapter notified of mListItems cleared");
            }
        }
    }

    private void clearListItems() {
        clearListItems(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: " + toString());
        if (actionBarHelper != null)
            actionBarHelper.deleteSpinnerListener();

        boolean wasRunning = false;
        synchronized (this) {
            for (NetworkTask task : networkTasks) {
                task.cancelate();
            }
            networkTasks = Collections.synchronizedList(new ArrayList<NetworkTask>());
            if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                currentTask.cancelate();
                currentTask = null;
                wasRunning = true;
            }
        }
        if (wasRunning) {
            // notify needed when stopping a running task which clears items
            clearListItems(true);
        }
        // Indicators are hidden here because a cancelled task skips its onPostExecute, where they
        // would otherwise be hidden.
        if (gallery != null) {
            gallery.hideFirstLoading();
            gallery.hideLoadingMore();
        }
    }

    /**
     * Applies filter data to the query without starting a load: cancels listed tasks, resets the
     * most-popular counter, sets the content type, then the item type and advanced filters.
     */
    private void updateFiltersData(AdvancedFiltersData filterData) {
        mAdvancedFiltersData = filterData;
        for (NetworkTask task : networkTasks) {
            task.cancelate();
        }
        if (query != null) {
            if (query.isMostPopular()) {
                indexedCounter = null;
                query.setIndexedCounter(indexedCounter);
            }
            // Maxis selects curated content and any other value selects global content.
            if (filterData.getContentType() == AdvancedFiltersData.ContentType.Maxis) {
                query.setContentType(EAExchangeControlMessage.CONTENT_TYPE_CURATED);
            } else {
                query.setContentType(EAExchangeControlMessage.CONTENT_TYPE_GLOBAL);
            }
            setQueryAdvancedFilters(filterData);
        }
    }

    /**
     * Entry point for a filter change: clears the paging cursor, applies the filters, scrolls to
     * the top and starts a first-page load that replaces the current task.
     */
    public void onUpdateQuery(AdvancedFiltersData filterData) {
        lastUUID = null;
        if (query != null) {
            query.setPagingUUID(lastUUID);
        }
        updateFiltersData(filterData);
        finishLoading = false;
        mScrollView.scrollTo(0, 0);
        TraceAuth.Log(TAG, "onUpdateQuery", "scrollTo = 0");
        getNewNetworkTask().executeOnExecutor(NetworkTask.THREAD_POOL_EXECUTOR, 0);
    }

    private void setQueryAdvancedFilters(AdvancedFiltersData filterData) {
        // All seven advanced filters are zeroed first, so only the ones for the chosen category
        // are ever sent. The categories Household, Lot and Room select households, blueprints and
        // rooms, and anything else all types.
        if (query != null) {
            query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.HouseholdSize, 0);
            query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.LotSize, 0);
            query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.LotPrice, 0);
            query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.LotType, 0);
            query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.RoomSize, 0);
            query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.RoomType, 0);
            query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.RoomPrice, 0);
            if (filterData.getCategoryType() == AdvancedFiltersData.CategoryType.Household) {
                query.setItemType(EAExchangeControlMessage.ITEM_TYPE_HOUSEHOLD);
                // Enum ordinals are sent as filter values, so the position of each enum constant
                // decides the number sent; for example the third household size sends 2.
                int value = filterData.getHouseholdSize().ordinal();
                query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.HouseholdSize, value);
            } else if (filterData.getCategoryType() == AdvancedFiltersData.CategoryType.Lot) {
                query.setItemType(EAExchangeControlMessage.ITEM_TYPE_BLUEPRINT);
                int value = filterData.getLotSize().ordinal();
                query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.LotSize, value);
                value = filterData.getLotPrice().ordinal();
                query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.LotPrice, value);
                value = filterData.getLotType().ordinal();
                query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.LotType, value);
            } else if (filterData.getCategoryType() == AdvancedFiltersData.CategoryType.Room) {
                query.setItemType(EAExchangeControlMessage.ITEM_TYPE_ROOM);
                int value = filterData.getRoomSize().ordinal();
                query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.RoomSize, value);
                value = filterData.getRoomType().ordinal();
                query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.RoomType, value);
                value = filterData.getRoomPrice().ordinal();
                query.setAdvancedFilter(EAExchangeControlMessage.AdvancedFilters.RoomPrice, value);
            } else {
                query.setItemType(EAExchangeControlMessage.ITEM_TYPE_ALL);
            }
        }
    }

    /**
     * Reloads the filters (the shared ones under a community tab, defaults elsewhere), forces
     * curated content when nobody is logged in, and then decides whether to load.
     */
    public void onResume() {
        super.onResume();
        if (getParentFragment() instanceof CommunityTabFragment) {
            mAdvancedFiltersData = TSMGApp.getAdvancedFiltersData();
            setQueryAdvancedFilters(mAdvancedFiltersData);
        } else {
            mAdvancedFiltersData = new AdvancedFiltersData();
        }
        if (!TSMGApp.userController.isSomeoneLoggedIn()) {
            mAdvancedFiltersData.setContentType(AdvancedFiltersData.ContentType.Maxis);
        }
        actionBarHelper.setAdvancedFiltersData(mAdvancedFiltersData);

        // When not returning from an item, onUpdateQuery starts a first-page load; any load
        // started further down replaces it, since getNewNetworkTask cancels the current task.
        if (mAdvancedFiltersData != null && query != null) {
            if (mbResumeFromItemSelected) {   // coming back from an item: update the query filters without reloading
                updateFiltersData(mAdvancedFiltersData);
            } else {
                onUpdateQuery(mAdvancedFiltersData);
            }
        }
        mbResumeFromItemSelected = false;

        // A pull-to-refresh still in progress gets a new task; otherwise the spinner and the login
        // state decide whether to reload.
        if (mPullRefreshScrollView != null && mPullRefreshScrollView.isRefreshing()) {
            getNewNetworkTask().executeOnExecutor(NetworkTask.THREAD_POOL_EXECUTOR, 0);
        } else {
            setCanScrollToBottom(true);
            // Items from an unfinished first load are dropped without notifying the adapter.
            if (!finishLoading) {
                clearListItems();
            }
            if (previouslyOnline) {
                actionBarHelper.actualPosition = actionBarHelper.getSpinnerSelectedIndex();
                actionBarHelper.setSpinnerData(R.array.gallery_filters);
                actionBarHelper.setSpinnerListener(spinnerListener);

                if (!TSMGApp.userController.isSomeoneLoggedIn()) {
                    actionBarHelper.notLoggedUserBehaviour();
                } else {
                    actionBarHelper.loggedUserBehaviour();
                }

                // Login changed since last seen: logging in selects the first spinner entry, a
                // newest-filter query is swapped for the first tab's default, and the list reloads
                // from the top.
                if (TSMGApp.userController.isSomeoneLoggedIn() != lastLoggedStatus) {
                    if (TSMGApp.userController.isSomeoneLoggedIn()) {
                        actionBarHelper.setSpinnerSelectedIndex(0);
                    }
                    finishLoading = false;
                    lastLoggedStatus = TSMGApp.userController.isSomeoneLoggedIn();
                    Log.d(TAG, "Change in login status");
                    mScrollView.scrollTo(0, 0);
                    TraceAuth.Log(TAG, "onResume", "scrollTo = 0");
                    if (query.toString().contains(EAExchangeControlMessage.FILTER_TYPE_NEWEST)) {
                        query = CommunityTabFragment.getFirstTabDefaultQuery();
                    }
                    lastUUID = null;
                    if (query.isMostPopular()) {
                        indexedCounter = null;
                    }

                    getNewNetworkTask().executeOnExecutor(NetworkTask.THREAD_POOL_EXECUTOR, 0);
                } else if (mListItems.size() == 0 || firstRun) {
                    lastUUID = null;
                    if (query.isMostPopular()) {
                        indexedCounter = null;
                    }
                    getNewNetworkTask().executeOnExecutor(NetworkTask.THREAD_POOL_EXECUTOR, 0);
                    firstRun = false;
                } else if (TSMGApp.userController.isSomeoneLoggedIn()) {
                    // A logged-in user gets a reload only when the spinner moved since the last
                    // load, for example from entry 0 to entry 2 while another screen was shown.
                    if (positionInSpinner != actionBarHelper.actualPosition) {
                        finishLoading = false;
                        lastUUID = null;
                        if (query.isMostPopular()) {
                            indexedCounter = null;
                        }
                        getNewNetworkTask().executeOnExecutor(NetworkTask.THREAD_POOL_EXECUTOR, 0);
                        positionInSpinner = actionBarHelper.actualPosition;
                    }
                }
            }
        }
    }

    /**
     * Cancels every task and drops currentTask under the same lock that getNewNetworkTask takes.
     */
    public void onPause() {
        synchronized (this) {
            for (NetworkTask task : networkTasks) {
                task.cancelate();
            }
            if (currentTask != null) {
                currentTask.cancelate();
                currentTask = null;
            }
        }

        // Outside the community tab the app-wide filters are reset to defaults, so filters chosen
        // here do not carry over to other screens.
        if (!(getParentFragment() instanceof CommunityTabFragment)) {
            TSMGApp.setAdvancedFiltersData(new AdvancedFiltersData());
        }

        super.onPause();
    }

    /**
     * Makes a new GetDataTask the current task; callers then execute it.
     */
    protected NetworkTask getNewNetworkTask() {
        return getNewNetworkTask(new GetDataTask());
    }

    /**
     * Cancels the previous current task and returns the given one unstarted, so only the newest
     * task's onPostExecute does its work, since cancelled tasks skip it.
     */
    protected NetworkTask getNewNetworkTask(NetworkTask task) {
        synchronized (this) {
            if (currentTask != null) {
                currentTask.cancelate();
            }
            currentTask = task;
            return currentTask;
        }
    }

    /**
     * Turns back on the scroll-to-bottom loading and the pull-from-start refresh that
     * GetDataTask.onPreExecute switched off.
     */
    public void onAddedItemsToGallery() {
        setCanScrollToBottom(true);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Stores the current filters app-wide before leaving; under a community tab it also marks the
     * next onResume as a return that must not reload.
     */
    public void saveAdvancedFiltersData() {
        if (getParentFragment() instanceof CommunityTabFragment) {
            mbResumeFromItemSelected = true;
        }
        TSMGApp.setAdvancedFiltersData(mAdvancedFiltersData);
    }

    /**
     * Fetches one item's thumbnail through the cached HTTP connection and sets it on the item when
     * a bitmap was made.
     */
    protected class DownloadThumbTask extends NetworkTask {
        EAExchangeEnvelope model;

        public DownloadThumbTask(EAExchangeEnvelope item) {
            model = item;
        }

        protected Bitmap doInBackground(Void... nothing) {
            String urldisplay = model.getUrl();
            byte[] buf = null;
            try {
                cachedHttp = CachedHTTPConnection.getInstance(CachedHTTPConnection.GET, null);
                buf = cachedHttp.postAsBytes(urldisplay, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return TSMGApp.makeBitmap(buf);
        }

        /**
         * Only a non-null result is stored, so a failed download keeps any thumb the item already
         * had.
         */
        protected void onPostExecute(Object result) {
            if (result != null)
                model.thumb = (Bitmap) result;
        }
    }

    /**
     * Loads one page; status selects first load (0), pull-to-refresh (1) or load more (2).
     * onPreExecute prepares the UI, doInBackground fetches and merges, and onPostExecute updates
     * the views.
     */
    protected class GetDataTask extends NetworkTask {
        @Override
        protected void onPreExecute() {
            if (!this.isCancelled()) {
                setCanScrollToBottom(false);
                // Both loading triggers are off during the load; pull-to-refresh turns its own
                // mode back on below, and onAddedItemsToGallery restores them afterwards.
                mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                switch (status) {
                    case 0: // first load
                        emptyListView.setVisibility(View.GONE);
                        emptyShared.setVisibility(View.GONE);
                        emptySaved.setVisibility(View.GONE);
                        emptyNoConnection.setVisibility(View.GONE);
                        // Clearing with notify empties the grid at once, before the first-loading
                        // indicator shows.
                        clearListItems(true);
                        gallery.showFirstLoading();
                        break;
                    case 1: // pull to refresh
                        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        // A refresh restarts paging from the top, so doInBackground fetches the
                        // first page again.
                        lastUUID = null;
                        if (query.isMostPopular()) {
                            indexedCounter = null;
                        }
                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.smoothScrollTo(0, 0);
                            }
                        }, 100);
                        TraceAuth.Log(TAG, "onPreExecute", "smoothScrollTo = 0 (delayed 100)");
                        break;
                    case 2: // load more
                        gallery.showLoadingMore();
                        // Scrolls to the gallery's full height after 100 ms, bringing the
                        // load-more indicator below the items into view.
                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.smoothScrollTo(0, gallery.getHeight());
                            }
                        }, 100);
                        TraceAuth.Log(TAG, "onPreExecute", "smoothScrollTo = ", String.valueOf(gallery.getHeight()), " (delayed 100)");
                        break;
                }
            }
        }

        protected Object doInBackground(Void... params) {
            // Returns the count of new items, or -1 when no network is available, which
            // onPostExecute shows as the no-connection view.
            int results = 0;
            if (!this.isCancelled()) {
                ArrayList<EAExchangeEnvelope> newResults = null;
                switch (status) {
                    case 0:
                        // A first load forgets the seen UUIDs and then falls through into the
                        // refresh path, so every fetched item counts as new.
                        itemUUIDs.clear();
                    case 1:

                        query.setPagingUUID(lastUUID);
                        if (query.isMostPopular()) {
                            query.setIndexedCounter(indexedCounter);
                        }
                        // Checked before the request, so an offline device yields -1 rather than
                        // an empty page.
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            return -1;
                        }
                        newResults = getResults();
                        // A task cancelled while it fetched (its answer cut short, so empty)
                        // leaves the list to the task that replaced it.
                        results = isCancelled() ? 0 : refreshResults(newResults);
                        break;
                    case 2:
                        // Load more keeps the cursors from the previous page and appends to the
                        // list.
                        newResults = getResults();
                        results = isCancelled() ? 0 : getMoreResults(newResults);
                        break;
                    default:
                }
                // try to either create the thumb bitmap or return an error
                for (EAExchangeEnvelope item : newResults) {
                    String urldisplay = item.getUrl();
                    byte[] buf = null;
                    try {
                        cachedHttp = CachedHTTPConnection.getInstance(CachedHTTPConnection.GET, null);
                        buf = cachedHttp.postAsBytes(urldisplay, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An item whose thumbnail fails keeps its tile without a picture.
                    Bitmap bitmap = TSMGApp.makeBitmap(buf);
                    if (bitmap != null) {
                        item.thumb = bitmap;
                    }
                }
                return results;
            }
            return 0;
        }

        protected void onPostExecute(Object result) {
            if (!this.isCancelled()) {
                int results = (Integer) result;
                switch (status) {
                    case 0:
                        gallery.hideFirstLoading();
                        finishLoading = true;
                        break;
                    case 1:
                        break;
                    case 2:
                        gallery.hideLoadingMore();
                        break;
                }
                // -1 means no network; the list and the adapter are left as they are.
                if (results == -1) {
                    emptyNoConnection.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.notifyDataSetChanged();
                    // An empty result picks one of several empty states: for a text search or a
                    // non-first spinner entry the empty view shows, unless the query is
                    // most-popular, which is only logged; a logged-out user sees the empty view; a
                    // logged-in user sees it when the query's persona is someone else or the
                    // filters changed, and otherwise sees the shared-empty view with the filter
                    // button disabled.
                    if (mListItems.size() == 0) {
                        if (query.isKeyboardSearch() || actionBarHelper.getSpinnerSelectedIndex() != 0)
                            if (query.isMostPopular())
                                Log.d("querymostpopular", query.toString());
                            else
                                emptyListView.setVisibility(View.VISIBLE);
                        else if (!TSMGApp.userController.isSomeoneLoggedIn()) {
                            emptyListView.setVisibility(View.VISIBLE);
                        }
                        else {
                            if (!TSMGApp.userController.getSafeLoggedUserDisplayName().equals(query.getPersona()))
                                emptyListView.setVisibility(View.VISIBLE);
                            else if (actionBarHelper.initialFiltersChanged())
                                emptyListView.setVisibility(View.VISIBLE);
                            else {
                                actionBarHelper.notLoggedUserBehaviour();
                                actionBarHelper.disableFilterButton();
                                emptyShared.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Only a refresh that found unseen UUIDs shows a toast, for example "3" plus
                    // the new-items text when three UUIDs were not seen before.
                    if (status == 1 && results != 0)
                        Toast2.makeText(getActivity(), results + " " + getString(R.string.new_items), Toast.LENGTH_LONG).show();

                    TraceAuth.Log(TAG, "onPostExecute", "lastScrollPosition = ", String.valueOf(lastScrollPosition));
                    TraceAuth.Log(TAG, "onPostExecute", "getScrollY() = ", String.valueOf(mScrollView.getScrollY()));
                    TraceAuth.Log(TAG, "onPostExecute", "status = ", getStatusLabel(status));

                    if (status == 2 && results != 0) {    // keep the scroll position once the list is capped
                        // Example: a load-more takes the list from 140 to 150 items and the
                        // current scroll Y is stored; the next load-more trims the front to stay
                        // at 150 and jumps back to that stored offset.
                        if (mAdapter.getCount() == MAX_ITEMS_SHOWN && lastScrollPosition == 0) {
                            lastScrollPosition = mScrollView.getScrollY();
                        } else if (mAdapter.getCount() == MAX_ITEMS_SHOWN && lastScrollPosition != 0) {
                            mScrollView.scrollTo(0, lastScrollPosition);
                            TraceAuth.Log(TAG, "onPostExecute", "scrollTo = ", String.valueOf(lastScrollPosition));
                        }
                    } else {
                        // Any other pass, including a load-more that brought nothing, clears the
                        // stored offset.
                        lastScrollPosition = 0;
                    }
                    TraceAuth.Log(TAG, "onPostExecute", "lastScrollPosition = ", String.valueOf(lastScrollPosition));
                    TraceAuth.Log(TAG, "onPostExecute", "getScrollY() = ", String.valueOf(mScrollView.getScrollY()));
                }
                // Ends the pull-to-refresh animation, whichever status ran.
                mPullRefreshScrollView.onRefreshComplete();
                super.onPostExecute(results);
            }
        }

        /**
         * Replaces the list with the fetched page and returns how many UUIDs were not seen before;
         * for example 20 items, 17 of them already in itemUUIDs, give 3. The last item's UUID
         * becomes the cursor only when there are at least two items, and its counter is taken when
         * the query is most-popular.
         */
        public int refreshResults(ArrayList<EAExchangeEnvelope> newResults) {
            int newItemCount = 0;
            clearListItems();
            try {
                if (newResults != null && newResults.size() > 0) {
                    mListItems.addAll(newResults);
                    for (EAExchangeEnvelope item : newResults) {
                        if (!itemUUIDs.contains(item.getUUID())) {
                            itemUUIDs.add(item.getUUID());
                            newItemCount++;
                        }
                    }
                    if (newResults.size() > 1)
                        lastUUID = newResults.get(newResults.size() - 1).getUUID();
                    if (query.isMostPopular()) {
                        indexedCounter = newResults.get(newResults.size() - 1).getIndexedCounter();
                    }
                }
            } catch (Exception e) {
            }
            return newItemCount;
        }

        /**
         * Appends a page of at least two items, trims from the front down to MAX_ITEMS_SHOWN and
         * takes both cursors from the new last item. Example: 140 items plus 20 make 160, the
         * first 10 are removed, and 20 is returned.
         */
        public int getMoreResults(ArrayList<EAExchangeEnvelope> newResults) {
            int newItemCount = 0;
            if (newResults != null && newResults.size() > 1) {
                mListItems.addAll(mListItems.size(), newResults);
                while (mListItems.size() > MAX_ITEMS_SHOWN)
                    mListItems.remove(0);
                lastUUID = mListItems.get(mListItems.size() - 1).getUUID();
                indexedCounter = mListItems.get(mListItems.size() - 1).getIndexedCounter();
                newItemCount = newResults.size();
            }
            return newItemCount;
        }

        /**
         * Posts the query to the gallery endpoint and reads the exchange message; an I/O error, a
         * parse error or any missing level gives an empty list, so the result is never null.
         */
        public ArrayList<EAExchangeEnvelope> getResults() {
            ArrayList<EAExchangeEnvelope> results = null;
            JSONObject json = null;
            // The cursors are copied again here, since the load-more path calls this without
            // setting them first.
            query.setPagingUUID(lastUUID);
            if (query.isMostPopular()) {
                query.setIndexedCounter(indexedCounter);
            }

            try {
                json = http.postAsJSON(TSMGApp.getWebServiceUrl()
                        + "gallery", query.toString());
                TraceAuth.Log(TAG, "getResults", "Posted Query = ", query.toString());
            } catch (IOException e) {
                e.printStackTrace();
                return new ArrayList<EAExchangeEnvelope>();
            }

            try {
                EARestControlMessage message = new EARestControlMessage(json);
                if (message != null && message.exchange != null && message.exchange.getListMsg != null && message.exchange.getListMsg.results != null) {
                    results = message.exchange.getListMsg.results;
                } else {
                    results = new ArrayList<EAExchangeEnvelope>();
                }
            } catch (Exception e) {
                e.printStackTrace();
                results = new ArrayList<EAExchangeEnvelope>();
            }
            return results;
        }
    }
}
