// Stand-in for PullToRefreshBase of the pull-to-refresh library fork (com.handmark.pulltorefresh.library):
// a vertical layout holding a header label and the refreshable view. Pulling down while the view is at its
// top shows the header; letting go past a threshold starts a refresh, which lasts until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
    /** Which pulls start a refresh. */
    public enum Mode
    {
        DISABLED, PULL_FROM_START
    }

    /** Hears the pulls that start a refresh. */
    public interface OnRefreshListener2<V extends View>
    {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel per pixel of pull. */
    private static final float FRICTION = 2f;
    private static final int THRESHOLD_DP = 48;

    private final T mRefreshableView;
    private final HeaderLayout mHeader;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        mHeader = new HeaderLayout(context);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Creates the view that scrolls and gets refreshed. */
    protected abstract T createRefreshableView(Context context);

    /** Children declared in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final T getRefreshableView()
    {
        return mRefreshableView;
    }

    public void setMode(Mode mode)
    {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener)
    {
        mListener = listener;
    }

    /** The header's labels and font; there is only the start (pull-down) header. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd)
    {
        return mHeader;
    }

    public boolean isRefreshing()
    {
        return mRefreshing;
    }

    /** Ends the refresh a pull started. */
    public void onRefreshComplete()
    {
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return trackPull(event) && mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return trackPull(event);
    }

    /**
     * Follows a drag: a downward move past the touch slop while the view is at its top becomes a pull.
     * Returns whether this view still wants the gesture.
     */
    private boolean trackPull(MotionEvent event)
    {
        if (mMode == Mode.DISABLED || mRefreshing)
        {
            return false;
        }
        float distance = event.getY() - mDownY;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                return !mRefreshableView.canScrollVertically(-1);
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && distance > mTouchSlop && !mRefreshableView.canScrollVertically(-1))
                {
                    mPulling = true;
                }
                if (mPulling)
                {
                    mHeader.show(distance / FRICTION >= mThreshold);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHeader.setVisibility(GONE);
                if (mPulling && event.getActionMasked() == MotionEvent.ACTION_UP && distance / FRICTION >= mThreshold)
                {
                    mRefreshing = true;
                    if (mListener != null)
                    {
                        mListener.onPullDownToRefresh(this);
                    }
                }
                mPulling = false;
                return true;
            default:
                return mPulling;
        }
    }

    /** The header: shows the pull or the release label while a pull lasts. */
    private static class HeaderLayout extends TextView implements ILoadingLayout
    {
        private CharSequence mPullLabel = "";
        private CharSequence mReleaseLabel = "";

        HeaderLayout(Context context)
        {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setVisibility(GONE);
        }

        void show(boolean release)
        {
            setText(release ? mReleaseLabel : mPullLabel);
            setVisibility(VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel)
        {
            mPullLabel = pullLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel)
        {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setTextTypeface(Typeface tf)
        {
            setTypeface(tf);
        }
    }
}
