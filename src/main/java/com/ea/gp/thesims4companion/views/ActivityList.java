/*
 * Lays out items from an ActivityAdapter in a GridLayout inflated into this FrameLayout. The
 * layout pass re-runs whenever the adapter reports a data change through the registered observer.
 * A first item that is not an ActivityView is treated as a header spanning the whole first row,
 * and the remaining items fill the grid row by row. Separate calls overlay a full-height loading
 * message, a loading-more row at the end of the grid, and an empty-list view; the caller shows and
 * hides each one.
 */
package com.ea.gp.thesims4companion.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.adapters.ActivityAdapter;

/**
 * Special container to display a list of Activitys
 */
public class ActivityList extends FrameLayout {
	////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////
	protected GridLayout grid;
	
	private ActivityAdapter adapter = null;
	/**
	 * Pixels between grid columns; the same value is reused as each item's bottom margin.
	 */
	private int horizontalSpacing = 15;
	protected View emptyView;
	protected boolean showEmptyView = false;
	
	protected View firstLoadingView;
	private LoadingMessage firstLoadingAnimation;
	
	protected View loadingMoreView;
	private LoadingMessage loadingMoreAnimation;
	
	
	/**
	 * Each data change reported by the adapter rebuilds the grid layout through refresh().
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}
	};
	/**
	 * Set once the empty view has been sized, so later showEmptyView calls keep the first size.
	 */
	private boolean emptyViewResized = false;
	
	////////////////////////////////////////////////////////////
	// Constructor / Init
	////////////////////////////////////////////////////////////
	public ActivityList(Context context) {
		super(context);
		init();
	}
	
	public ActivityList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ActivityList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Runs from every constructor. The two loading views are inflated with no parent, so they stay
	 * detached until the loading methods add them to the grid.
	 */
	protected void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_activity_list, this);
		this.grid = (GridLayout)findViewById(R.id.grid);
		this.emptyView = findViewById(R.id.emptyList);
		
		firstLoadingView = inflater.inflate(R.layout.layout_loading, null);
		firstLoadingAnimation = (LoadingMessage)firstLoadingView.findViewById(R.id.loading_msg);
		
		loadingMoreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_more, null);
		loadingMoreAnimation = (LoadingMessage)loadingMoreView.findViewById(R.id.loading_msg);
	}
	
	////////////////////////////////////////////////////////////
	// Public interface
	////////////////////////////////////////////////////////////
	public void setAdapter(ActivityAdapter adapter) {
		// Detaching from the previous adapter stops its changes from rebuilding this list. The new
		// adapter is dereferenced right after, so it must not be null.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataObserver);
		refresh();
	}
	
	
	////////////////////////////////////////////////////////////
	// Refresh
	////////////////////////////////////////////////////////////
	private void refresh() {
		if (adapter == null)
			return;
		
		int numChildren = 0;
		GridLayout.LayoutParams lp;
		
		int cols = this.grid.getColumnCount();
		// The grid's measured width, less padding and the gaps between columns, is split equally
		// among the columns. For example, 2 columns, width 1000 and padding 20 on each side give
		// (1000 - 40 - 15) / 2 = 472 with integer division.
		int width = (grid.getMeasuredWidth() - getPaddingRight() - getPaddingLeft() - horizontalSpacing*(cols-1))/cols;
		
		// Add Children
		numChildren = 0;
		// The adapter's count also bounds the grid: after the loop, grid children past it, left
		// over when the data shrank, are removed.
		int count = adapter.getCount();
		View child;
		for (int i=0; i < count; i++) {
			// The grid's current child at the same position is passed as the view to reuse. A
			// returned view that already has a parent is not added again below.
			child = adapter.getView(i, grid.getChildAt(i), grid);
			lp = new GridLayout.LayoutParams();
			lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
			
			boolean isHeader = !(child instanceof ActivityView) && i == 0;
			
			if (isHeader) {
				// Only position 0 can be a header. With the increment at the loop end, the next
				// item starts at numChildren = cols, the first cell of row 1; with 2 columns,
				// items then go to (1,0), (1,1), (2,0).
				numChildren += (cols - 1); // Header takes full grid line
				lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				
				lp.columnSpec = GridLayout.spec(0, cols);
				lp.rowSpec = GridLayout.spec(0);
			} else {
				lp.rowSpec = GridLayout.spec(numChildren/cols);
				lp.columnSpec = GridLayout.spec(numChildren%cols);
				// Items in the first column hug the left edge and all others the right, so in a
				// two-column grid the gap sits between them.
				if (numChildren % cols == 0) {
					lp.setGravity(Gravity.LEFT);
				} else {
					lp.setGravity(Gravity.RIGHT);
				}
				lp.width = width;
				lp.bottomMargin = horizontalSpacing;
			}
			child.setLayoutParams(lp);
			if (child.getParent() == null)
				grid.addView(child);
			
			numChildren++;
		}
		
		// Discard stale children
		grid.removeViews(count, grid.getChildCount() - count);
	}
	
	////////////////////////////////////////////////////////////
	// Loading
	////////////////////////////////////////////////////////////
	public void showFirstLoading() {
		// Posted so the size is read after the pending layout pass, when the parent's height is
		// known.
		this.post(new Runnable() {
			@Override
			public void run() {
				// The loading view fills the parent's height minus this list's vertical padding
				// and the height of this container's first child.
				int height = ((View)getParent()).getHeight() - getPaddingTop() - getPaddingBottom();
				View header = getChildAt(0);
				if (header != null) {
					// Subtract header height
					height -= header.getHeight();
				}
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
				lp.height = height;
				lp.width = GridLayout.LayoutParams.MATCH_PARENT;
				lp.columnSpec = GridLayout.spec(0, grid.getColumnCount());
				
				firstLoadingView.setLayoutParams(lp);
				
				ViewGroup firstLoadingViewParent = (ViewGroup)firstLoadingView.getParent();
				// A view may have only one parent, and addView throws if it still has one, so the
				// view is detached first.
				if (firstLoadingViewParent != null && firstLoadingViewParent != ActivityList.this) {
					firstLoadingViewParent.removeView(firstLoadingView);
				}
				
				grid.addView(firstLoadingView);
				firstLoadingAnimation.startAnimation();
			}
		});
	}
	
	public void hideFirstLoading() {
		firstLoadingAnimation.stopAnimation();
		grid.removeView(firstLoadingView);
	}

	/**
	 * With no row set, GridLayout places this row automatically after the existing children,
	 * spanning every column.
	 */
	public void showLoadingMore() {
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
		lp.width = GridLayout.LayoutParams.MATCH_PARENT;
		lp.columnSpec = GridLayout.spec(0, grid.getColumnCount());
		
		loadingMoreView.setLayoutParams(lp);
		grid.addView(loadingMoreView);
		loadingMoreAnimation.startAnimation();
	}
	
	public void hideLoadingMore() {
		loadingMoreAnimation.stopAnimation();
		grid.removeView(loadingMoreView);
	}
	
	////////////////////////////////////////////////////////////
	// Empty list
	////////////////////////////////////////////////////////////
	public void showEmptyView() {
		// Sized only on the first call, from this list's current size minus its vertical padding.
		if (!emptyViewResized) {
			LayoutParams lp = new LayoutParams(getWidth(),
					getHeight() - getPaddingTop() - getPaddingBottom());
			emptyView.setLayoutParams(lp);
			emptyViewResized = true;
		}
		emptyView.setVisibility(VISIBLE);
		
	}
	
	public void hideEmptyView() {
		emptyView.setVisibility(GONE);
	}
	
}
