/*
 * Grid that builds its children from a GalleryAdapter. Each data change triggers refresh, which
 * reuses existing children as convert views, places them by row and column, drops extra children
 * and then fades in new tiles. A non-tile view in position 0 is laid out as a two-column header.
 * Separate loading views are added as full-width rows for the first load and for loading more.
 * Tile taps open the item screen, and setGalleryFragment must be called first, since clicks and
 * the post-animation callback use the fragment.
 */
package com.ea.gp.thesims4companion.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.CommunityItemActivity;
import com.ea.gp.thesims4companion.adapters.GalleryAdapter;
import com.ea.gp.thesims4companion.fragments.GalleryFragment;
import com.ea.gp.thesims4companion.misc.BackgroundWebServiceController;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;

import java.util.ArrayList;
import java.util.Iterator;

public class Gallery extends GridLayout {
    private static final String TAG = "Gallery";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";

    private GalleryAdapter adapter = null;
    /**
     * Pixel gap between columns, subtracted in the cell-width calculation.
     */
    private int horizontalSpacing = 15;
    /**
     * Static, so it is the widest measured width seen by any Gallery; this keeps cell widths
     * usable when a refresh runs before layout, while getMeasuredWidth is still 0.
     */
    private static int staticMeasuredWidth = 0;

    protected View emptyView;
    protected boolean showEmptyView = false;

    private GalleryFragment galleryFragment = null;

    /**
     * True while the first-load view is up; it suppresses the fragment's items-added callback.
     */
    private boolean isFirstLoading = false;

    protected View firstLoadingView;
    protected View loadingMoreView;
    private LoadingMessage firstLoadingAnimation;
    private LoadingMessage loadingMoreAnimation;

    public Gallery(Context context) {
        super(context);
        init();
    }

    public Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Gallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        // Both loading views are inflated without a parent, so the show methods can attach them
        // later with their own spanning layout params.
        firstLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading, null);
        firstLoadingAnimation = (LoadingMessage) firstLoadingView.findViewById(R.id.loading_msg);
        loadingMoreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_more, null);
        loadingMoreAnimation = (LoadingMessage) loadingMoreView.findViewById(R.id.loading_msg);

        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = GridLayout.LayoutParams.MATCH_PARENT;
        lp.height = GridLayout.LayoutParams.MATCH_PARENT;

        setLayoutParams(lp);

        emptyView = findViewById(R.id.emptyList);
    }

    /**
     * Unregistering the previous adapter's observer means only the current adapter triggers
     * refresh.
     */
    public void setAdapter(GalleryAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
    }

    /**
     * Keeps the largest width ever measured, e.g. a measure of 1080 followed by one of 0 still
     * returns 1080.
     */
    private int getStaticMeasuredWidth() {
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth > staticMeasuredWidth) {
            staticMeasuredWidth = measuredWidth;
        }
        return staticMeasuredWidth;
    }

    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            refresh();

        }
    };

    /**
     * With no adapter it only requests a new layout. Otherwise it prunes reported items, lays out
     * every adapter position, trims leftover children and starts the fade-ins.
     */
    private void refresh() {
        if (adapter == null) {
            forceLayout();
            return;
        }

        if(TSMGApp.userController.getLoggedUser() != null)
        {
            // For a logged-in user, each item the user has reported is removed from the adapter by
            // uuid. When this callback runs is up to the controller, so the layout below uses
            // whatever count the adapter has at that moment.
            TSMGApp.myReportedItemsController.loadItems(false, new BackgroundWebServiceController.Callback(){
                @Override
                public void run(Object appInfo) {

                    if(appInfo != null) {
                        ArrayList<EAExchangeEnvelope> reportedItemList = (ArrayList<EAExchangeEnvelope>)appInfo;

                        Iterator<EAExchangeEnvelope> reportedItemIterator = reportedItemList.iterator();

                        while(reportedItemIterator.hasNext()) {
                            adapter.removeIfHas(reportedItemIterator.next().uuid);
                        }
                    }
                }
            });
        }

        Log.d("GalleryRefresh", "Adapter Size= " + adapter.getCount());

        int columnCount = getColumnCount();
        int measuredWidth = getStaticMeasuredWidth();
        // Splits the width minus padding and gaps evenly: width 1080, padding 30 + 30, 2 columns
        // and spacing 15 give (1080 - 60 - 15) / 2 = 502 px.
        int cellWidth = (measuredWidth - getPaddingRight() - getPaddingLeft() - horizontalSpacing * (columnCount - 1)) / columnCount;
        int count = adapter.getCount();
        for (int i = 0, gridPosition = 0; i < count; i++, gridPosition++) {
            // Passing the existing child at i lets the adapter reuse it rather than inflate a new
            // view.
            final View v = adapter.getView(i, getChildAt(i), this);
            LayoutParams newLP = new LayoutParams();
            newLP.height = LayoutParams.WRAP_CONTENT;
            // Only a non-tile view at index 0 becomes a header: it occupies row 0 across columns
            // 0–1, and gridPosition skips one more slot, so with 2 columns the first tile lands in
            // row 1, column 0.
            boolean fullWidth = !(v instanceof ItemSmallView) && i == 0;

            if (fullWidth) {
                gridPosition++;
                newLP.width = LayoutParams.MATCH_PARENT;
                newLP.columnSpec = GridLayout.spec(0, 2);
                newLP.rowSpec = GridLayout.spec(0);
                newLP.bottomMargin = 15;
                v.setVisibility(View.VISIBLE);
            } else {
                // Row and column come from gridPosition; in 2 columns, position 5 is row 2, column
                // 1 and gets right gravity.
                newLP.rowSpec = GridLayout.spec(gridPosition / columnCount);
                newLP.columnSpec = GridLayout.spec(gridPosition % columnCount);

                if (gridPosition % columnCount == 0) {
                    newLP.setGravity(Gravity.LEFT);
                } else {
                    newLP.setGravity(Gravity.RIGHT);
                }

                newLP.width = cellWidth;
                newLP.bottomMargin = 15;

            }
            v.setLayoutParams(newLP);

            // A view that is not yet a child is detached from any other parent and added. New
            // tiles start hidden, and only they get the click listener here, so reused children
            // keep the one they already have.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != this) {
                if (parent != null) {
                    parent.removeView(v);
                }
                addView(v);
                if (v instanceof ItemSmallView) {
                    v.setVisibility(View.GONE);
                    v.setOnClickListener(onClickListener);
                }

            }
        }
        // Drops trailing children beyond the adapter count, e.g. after reported items were
        // removed.
        removeViews(count, getChildCount() - count);

        animateChildsWithMagic();
    }

    public GalleryFragment getGalleryFragment() {
        return galleryFragment;
    }

    public void setGalleryFragment(GalleryFragment galleryFragment) {
        this.galleryFragment = galleryFragment;
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Gallery.this.onItemClick(v);
        }
    };

    /**
     * Opens CommunityItemActivity with request code 1 for the tapped tile's item. Taps are ignored
     * while pull-to-refresh runs, while the load-more view is showing, or inside the one-second
     * window of checkIfBothPressed.
     */
    public void onItemClick(View v) {
        if (v instanceof ItemSmallView) {
            if (!galleryFragment.mPullRefreshScrollView.isRefreshing() && !this.isLodingMore() && !checkIfBothPressed()) {
                getGalleryFragment().saveAdvancedFiltersData();
               ItemSmallView itemView = (ItemSmallView) v;
                EAExchangeEnvelope item = itemView.getModel();
                Intent intent = new Intent(TSMGApp.INSTANCE, CommunityItemActivity.class);

                ArrayList<EAExchangeEnvelope> array = adapter.getData();
                // Sends the adapter's own entry equal to the tile's model, looked up by indexOf.
                intent.putExtra(CURRENT_ITEM, array.get(array.indexOf(item)));
                TraceAuth.Log(TAG, "onItemClick", "clicked item");
                ((Activity) getContext()).startActivityForResult(intent, 1);
                ((Activity) getContext()).overridePendingTransition(R.anim.horizontal_in, R.anim.horizontal_out);
            }
        }
    }

    /**
     * Static nanoTime of the last accepted press, shared by every Gallery.
     */
    public static long time = 0;

    // Returns true when called again within one second of the last accepted press.
    public static boolean checkIfBothPressed() {
        long startTime = System.nanoTime();
        // A press 0.4 s after the last accepted one gives 400,000,000 ns, below the 1,000,000,000
        // limit, so it returns true without moving time; presses keep being rejected until a full
        // second has passed since the accepted one.
        long delay = Math.abs(startTime) - Math.abs(time);
        Log.d("checkifbothpressed", "delay=" + delay);
        if (delay < 1000000000)
            return true;
        else {
            time = System.nanoTime();
            return false;
        }
    }

    /**
     * Runs after layout via post, so the parent's height is known. The loading view fills what is
     * left below any first child, e.g. parent 1600 minus padding 20 + 20 minus a 400 px header
     * gives 1160. isFirstLoading becomes true only when the posted runnable runs.
     */
    public void showFirstLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                int height = ((View) getParent()).getHeight() - Gallery.this.getPaddingTop() - Gallery.this.getPaddingBottom();
                View firstChild = getChildAt(0);
                if (firstChild != null) {
                    height -= firstChild.getHeight();

                }
                GridLayout.LayoutParams newLP = new GridLayout.LayoutParams();
                newLP.height = height;
                newLP.width = LayoutParams.MATCH_PARENT;
                newLP.columnSpec = GridLayout.spec(0, getColumnCount());
                firstLoadingView.setLayoutParams(newLP);
                if (firstLoadingView.getParent() == null) {
                    addView(firstLoadingView);
                }
                firstLoadingAnimation.startAnimation();
                isFirstLoading = true;
            }
        });
    }

    public void hideFirstLoading() {
        firstLoadingAnimation.stopAnimation();
        isFirstLoading = false;

        removeView(firstLoadingView);
    }

    /**
     * Adds the load-more row once, spanning all columns, and starts its animation.
     */
    public void showLoadingMore() {
        GridLayout.LayoutParams newLP = new GridLayout.LayoutParams();
        newLP.width = LayoutParams.MATCH_PARENT;
        newLP.columnSpec = GridLayout.spec(0, getColumnCount());
        loadingMoreView.setLayoutParams(newLP);
        if (loadingMoreView.getParent() == null) {
            addView(loadingMoreView);
        }
        loadingMoreAnimation.startAnimation();
    }

    public void hideLoadingMore() {
        loadingMoreAnimation.stopAnimation();
        removeView(loadingMoreView);
    }

    /**
     * isShown is true only while the view is attached and it and all its ancestors are visible, so
     * it turns false once hideLoadingMore removes the view.
     */
    public boolean isLodingMore() {
        return loadingMoreAnimation.isShown();
    }

    /**
     * Staggers fade-ins of tiles not yet animated: a short animation time of 200 ms gives a step
     * of 100, so successive new tiles start at 0, 100, 200 ms. getView is called again with each
     * current child to get the view to animate.
     */
    private void animateChildsWithMagic() {

        int offset = 0;
        int offsetStep = getResources().getInteger(android.R.integer.config_shortAnimTime) / 2;

        if (!adapter.isEmpty()) {
            for (int x = 0; x < adapter.getCount(); x++) {
                final View v = adapter.getView(x, getChildAt(x), this);

                if (v instanceof ItemSmallView) {
                    ItemSmallView itemSmallView = (ItemSmallView) v;
                    if (!itemSmallView.wasAnimated()) {
                        itemSmallView.startFadeIn(offset);
                        itemSmallView.setVisibility(View.VISIBLE);
                        offset += offsetStep;
                    }
                }
            }
        }

        // Two steps after the fade-ins begin, the fragment is told items were added, unless the
        // first load is still showing.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFirstLoading) {
                    getGalleryFragment().onAddedItemsToGallery();
                }
            }
        }, offsetStep * 2);
    }

}
