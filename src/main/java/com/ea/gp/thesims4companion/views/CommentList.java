/*
 * Lays out CommentAdapter items in a GridLayout inflated into this FrameLayout and rebuilds that
 * layout whenever the adapter reports a change. A first item that is not a CommentView spans the
 * whole first row as a header, and the rest fill the grid row by row. Callers toggle a full-height
 * first-load message, a loading-more row, an empty-list view and a no-connection view. For the
 * no-connection view, this list's size is cached so the view can still be sized when the list
 * currently has no height.
 */
package com.ea.gp.thesims4companion.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.adapters.CommentAdapter;

/**
 * Special container to display a list of CommentView
 */
public class CommentList extends FrameLayout {
	////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////
	protected GridLayout grid;
	
	private CommentAdapter adapter = null;
	private int horizontalSpacing = 15;
	protected View emptyView;
	protected View noConnectionView;
	protected boolean showEmptyView = false;
	
	/**
	 * The last size and padding seen while this list had a positive height, kept for sizing the
	 * no-connection view. All four stay 0 until showNoConnectionView sees such a height.
	 */
	protected int height = 0;
	protected int width = 0;
	
	protected int paddingTop = 0;
	protected int paddingBottom = 0;
	
	protected View firstLoadingView;
	private LoadingMessage firstLoadingAnimation;
	
	protected View loadingMoreView;
	private LoadingMessage loadingMoreAnimation;
	
	
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}
	};
	private boolean emptyViewResized = false;
	/**
	 * Set after the first sizing, so later showNoConnectionView calls keep that size.
	 */
	private boolean noConnectionViewResized = false;
	
	////////////////////////////////////////////////////////////
	// Constructor / Init
	////////////////////////////////////////////////////////////
	public CommentList(Context context) {
		super(context);
		init();
	}
	
	public CommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CommentList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	protected void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_comment_list, this);
		grid = (GridLayout)findViewById(R.id.gridComment);
		emptyView = findViewById(R.id.emptyListComment);	
		noConnectionView = findViewById(R.id.noConnectionListComment);
		
		firstLoadingView = inflater.inflate(R.layout.layout_loading, null);
		firstLoadingAnimation = (LoadingMessage)firstLoadingView.findViewById(R.id.loading_msg);
		
		loadingMoreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_more, null);
		loadingMoreAnimation = (LoadingMessage)loadingMoreView.findViewById(R.id.loading_msg);
	}
	
	////////////////////////////////////////////////////////////
	// Public interface
	////////////////////////////////////////////////////////////
	public void setAdapter(CommentAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		// The new adapter is dereferenced, so it must not be null. Unregistering the old one first
		// stops it from rebuilding this list.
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
		// The grid's measured width, less padding and the gaps between columns, is shared equally.
		// For example, 3 columns, width 930 and no padding give (930 - 30) / 3 = 300 per column.
		int width = (grid.getMeasuredWidth() - getPaddingRight() - getPaddingLeft() - horizontalSpacing*(cols-1))/cols;
		
		// Add Children
		numChildren = 0;
		// After the loop, grid children past this count, left from a larger earlier data set, are
		// removed.
		int count = adapter.getCount();
		View child;
		
		for (int i=0; i < count; i++) {
			child = adapter.getView(i, grid.getChildAt(i), grid);
			lp = new GridLayout.LayoutParams();
			lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
			
			// Only position 0 can be a header. Its skip of cols - 1 cells plus the loop increment
			// puts the next item in the first cell of row 1.
			boolean isHeader = !(child instanceof CommentView) && i == 0;
			
			if (isHeader) {
				numChildren += (cols - 1); // Header takes full grid line
				lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				
				lp.columnSpec = GridLayout.spec(0, cols);
				lp.rowSpec = GridLayout.spec(0);
			} else {
				lp.rowSpec = GridLayout.spec(numChildren/cols);
				lp.columnSpec = GridLayout.spec(numChildren%cols);
				if (numChildren % cols == 0) {
					lp.setGravity(Gravity.LEFT);
				} else {
					lp.setGravity(Gravity.RIGHT);
				}
				// Unlike the activity grid, comment items get no bottom margin.
				lp.width = width;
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
				// Runs at once rather than posted, so it reads the parent's height as of this
				// call. The loading view takes that height minus this list's vertical padding and
				// its first child's height.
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
				
				grid.addView(firstLoadingView);
				firstLoadingAnimation.startAnimation();
	}
	
	public void hideFirstLoading() {
		firstLoadingAnimation.stopAnimation();
		grid.removeView(firstLoadingView);
	}

	public void showLoadingMore() {
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
		lp.width = GridLayout.LayoutParams.MATCH_PARENT;
		lp.columnSpec = GridLayout.spec(0, grid.getColumnCount());
		
		loadingMoreView.setLayoutParams(lp);
		// A view can have only one parent, and addView throws if one remains, so the loading-more
		// view is detached from wherever it was before being added at the grid's end.
		if(loadingMoreView.getParent()!=null)
			((ViewGroup)loadingMoreView.getParent()).removeView(loadingMoreView);
					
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
		// Unlike the no-connection view, the empty view keeps its layout size and is only made
		// visible.
		Log.d("commentslist", "emptyview height"+emptyView.getHeight());
		emptyView.setVisibility(VISIBLE);
		
	}
	
	public void hideEmptyView() {
		emptyView.setVisibility(GONE);
	}
	
	public void showNoConnectionView() {
		if (!noConnectionViewResized) {
			// When this list has no height yet, the sizes cached by an earlier call are used
			// instead. For example, a height of 800 with 10 px top and bottom padding gives 780.
			if(getHeight()>0)
			{
				height = getHeight();
				width = getWidth();
				paddingBottom = getPaddingBottom();
				paddingTop = getPaddingTop();
			}
			LayoutParams lp = new LayoutParams(width,
					height - paddingTop - paddingBottom);
			noConnectionView.setLayoutParams(lp);
			noConnectionViewResized = true;
		}
		noConnectionView.setVisibility(VISIBLE);
		
	}
	
	public void hideNoConnectionView() {
		noConnectionView.setVisibility(GONE);
	}
}
