// Stand-in for PullToRefreshScrollView of the pull-to-refresh library fork (com.handmark.pulltorefresh.library):
// pull-to-refresh around a ScrollView that tells listeners when a scroll reaches the bottom.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView>
{
    public PullToRefreshScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context)
    {
        ScrollViewSDK9 scrollView = new ScrollViewSDK9(context);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    /** The refreshable ScrollView; its listeners hear each downward scroll that reaches the bottom. */
    public static class ScrollViewSDK9 extends ScrollView
    {
        private final List<ReachBottomListener> mReachBottomListeners = new ArrayList<>();

        public ScrollViewSDK9(Context context)
        {
            super(context);
        }

        public void addReachBottomListener(ReachBottomListener listener)
        {
            mReachBottomListeners.add(listener);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt)
        {
            super.onScrollChanged(l, t, oldl, oldt);
            View content = getChildAt(0);
            if (content != null && t > oldt && t + getHeight() - getPaddingBottom() >= content.getBottom())
            {
                for (ReachBottomListener listener : new ArrayList<>(mReachBottomListeners))
                {
                    listener.onBottomReached();
                }
            }
        }
    }
}
