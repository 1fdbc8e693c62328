/*
 * Mirrors a UserAdapter in a GridLayout inside a FrameLayout. Each time the adapter reports a
 * change, refresh reuses or adds a grid child for every adapter position, gives each the same
 * column width, and removes leftover children. A non-UserView at position 0 becomes a full-width
 * header row. Separate loading views are added to and removed from the grid for the first load and
 * for loading more. Tapping a non-header item opens HomeActivity for that user.
 */
package com.ea.gp.thesims4companion.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.adapters.UserAdapter;
import com.ea.gp.thesims4companion.models.EAUser;

public class UserList extends FrameLayout {

    protected GridLayout grid;
    protected View firstLoadingView;
    protected View loadingMoreView;
    private UserAdapter adapter = null;
    private LoadingMessage firstLoadingAnimation;
    private LoadingMessage loadingMoreAnimation;

    /**
     * Gap in pixels between columns, subtracted before the width is split among the columns.
     */
    private int horizontalSpacing = 15;

    protected boolean showEmptyView = false;

    public UserList(Context context) {
        super(context);
        init();
    }

    public UserList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_user_list, this);

        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

        grid = (GridLayout)findViewById(R.id.grid);

        // Inflated with no parent, so each stays detached until a show method adds it to the grid.
        firstLoadingView = inflater.inflate(R.layout.layout_loading, null);
        firstLoadingAnimation = (LoadingMessage)firstLoadingView.findViewById(R.id.loading_msg);

        loadingMoreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_more, null);
        loadingMoreAnimation = (LoadingMessage)loadingMoreView.findViewById(R.id.loading_msg);
    }

    /**
     * Unregistering from the old adapter stops it from triggering refresh; the new adapter must be
     * non-null because it is registered without a check.
     */
    public void setAdapter(UserAdapter adapter) {
        if(this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);

        refresh();
    }

    /**
     * Children past the adapter's count are removed at the end, including any loading view that
     * was added to the grid.
     */
    private void refresh() {
        if(adapter != null) {
            int numColumns = grid.getColumnCount();
            // Example: measured width 1000, padding 20 on each side, 3 columns and spacing 15 give
            // (1000-40-30)/3 = 310.
            int itemWidth = (grid.getMeasuredWidth() - getPaddingRight() - getPaddingLeft() - (horizontalSpacing * (numColumns - 1))) / numColumns;
            int adapterCount = adapter.getCount();
            int gridItemIndex = 0;

            for (int i = 0; i < adapterCount; i++,gridItemIndex++) {
                // Passing the child at the same index lets the adapter reuse it instead of
                // building a new view.
                View view = adapter.getView(i, grid.getChildAt(i), grid);

                GridLayout.LayoutParams newLP = new GridLayout.LayoutParams();
                newLP.height = GridLayout.LayoutParams.WRAP_CONTENT;

                boolean headerItem = !(view instanceof UserView) && i == 0;

                if(headerItem) { // Header item
                    // With 3 columns the header adds 2 here and 1 more from the loop, so the next
                    // item lands at index 3, which is row 1, column 0.
                    gridItemIndex += numColumns-1;
                    newLP.width = LayoutParams.MATCH_PARENT;
                    newLP.columnSpec = GridLayout.spec(0, numColumns);
                    newLP.rowSpec = GridLayout.spec(0);
                } else {
                    newLP.rowSpec = GridLayout.spec(gridItemIndex/numColumns);
                    newLP.columnSpec = GridLayout.spec(gridItemIndex%numColumns);

                    // Items in the first column align left; all others align right.
                    if((gridItemIndex%numColumns) == 0) {
                        newLP.setGravity(Gravity.LEFT);
                    } else {
                        newLP.setGravity(Gravity.RIGHT);
                    }

                    newLP.width = itemWidth;
                }

                view.setLayoutParams(newLP);

                // Add views if haven't been added yet
                if(view.getParent() == null) {
                    // Only views not yet attached are added, so reused views keep the listener
                    // they already have.
                    grid.addView(view);

                    // Set click listener; the header keeps its own
                    if (!headerItem) view.setOnClickListener(onClickListener);
                }
            }

            // Remove views beyond the adapter's items
            grid.removeViews(adapterCount, grid.getChildCount() - adapterCount);
        }
    }


    // Loading animations
    public void showFirstLoading() {
        // Example: parent height 800, padding 10 and 10, and a first child 100 tall give a loading
        // height of 680.
        int firstLoadingHeight = ((View)getParent()).getHeight()-getPaddingTop()-getPaddingBottom();
        View tabs = getChildAt(0);

        if(tabs != null) {
            firstLoadingHeight-=tabs.getHeight();
        }

        GridLayout.LayoutParams newLP = new GridLayout.LayoutParams();
        newLP.height = firstLoadingHeight;
        newLP.width = GridLayout.LayoutParams.MATCH_PARENT;
        newLP.columnSpec = GridLayout.spec(0,grid.getColumnCount());
        firstLoadingView.setLayoutParams(newLP);
        // Adding a view that already has a parent throws, so hideFirstLoading must run before this
        // is called again.
        grid.addView(firstLoadingView);

        firstLoadingAnimation.startAnimation();
    }

    public void hideFirstLoading() {
        firstLoadingAnimation.stopAnimation();
        grid.removeView(firstLoadingView);
    }

    public void showLoadingMore() {
        GridLayout.LayoutParams newLP = new GridLayout.LayoutParams();
        newLP.width = GridLayout.LayoutParams.MATCH_PARENT;
        newLP.columnSpec = GridLayout.spec(0, grid.getColumnCount());
        loadingMoreView.setLayoutParams(newLP);
        // Appended after the current items; the same re-add rule as the first loading view
        // applies.
        grid.addView(loadingMoreView);

        loadingMoreAnimation.startAnimation();
    }

    public void hideLoadingMore() {
        loadingMoreAnimation.stopAnimation();
        grid.removeView(loadingMoreView);
    }

    /**
     * Only onChanged is handled, and it rebuilds the grid layout every time.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    /**
     * Static and shared by all lists; it assumes the view is a UserView holding an EAUser and that
     * the context is an Activity. It passes the user's display name to HomeActivity and then
     * finishes the current activity.
     */
    protected static View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserView uv = (UserView)v;
            EAUser user= (EAUser)uv.getModel();

            Intent intent = new Intent(v.getContext(), HomeActivity.class);
            intent.putExtra("COME_FROM", "Activity");
            intent.putExtra("ITEM_AUTHOR", user.getDisplayName());

            Activity thisActivity = (Activity)v.getContext();
            thisActivity.startActivity(intent);
            thisActivity.finish();
        }
    };
}
