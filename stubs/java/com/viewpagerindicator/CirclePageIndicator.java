// Stand-in for CirclePageIndicator of the ViewPagerIndicator library (com.viewpagerindicator): one circle a page
// of a support ViewPager, the current page's circle filled. It hears the pager's page changes and passes them on.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener
{
    private static final float RADIUS_DP = 4f;

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mSnap;
    private int mSelectedPage;
    private int mScrollPage;
    private float mPageOffset;

    /**
     * Radius and colours are fixed here, and the attributes are only passed to View; the library's
     * constructor reads radius, colours, stroke width, snap, centring and orientation from the
     * layout's attributes and its style.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mPaintPage.setStyle(Paint.Style.STROKE);
        mPaintPage.setStrokeWidth(density);
        mPaintPage.setColor(0xFF9E9E9E);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFF1E88E5);
    }

    /** Follows the pager from its current page. */
    public void setViewPager(ViewPager view)
    {
        // There is no adapter check here; the library's setViewPager throws IllegalStateException
        // when the pager has no adapter.
        if (mViewPager != null)
        {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mSelectedPage = mScrollPage = view.getCurrentItem();
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition)
    {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /** Moves the pager and the filled circle to the page. */
    public void setCurrentItem(int item)
    {
        mViewPager.setCurrentItem(item);
        mSelectedPage = mScrollPage = item;
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    /** With snap the filled circle jumps to the selected page instead of following the scroll. */
    public void setSnap(boolean snap)
    {
        mSnap = snap;
        invalidate();
    }

    /** The listener that hears the pager's page changes after the indicator. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        mScrollPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null)
        {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // This stub updates the selected page on every selection. The library also tracks the
        // scroll state and moves its snapped page only when snap is on or the pager is idle.
        mSelectedPage = position;
        invalidate();
        if (mListener != null)
        {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (mListener != null)
        {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getCount()
    {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Circles are 2r wide with r between them.
        int count = getCount();
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(Math.max(0, 3 * count - 1) * mRadius + 2);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0)
        {
            return;
        }
        float spacing = 3 * mRadius;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float firstX = getPaddingLeft() + (innerWidth - (count - 1) * spacing) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++)
        {
            canvas.drawCircle(firstX + i * spacing, y, mRadius, mPaintPage);
        }
        float current = mSnap ? mSelectedPage : mScrollPage + mPageOffset;
        canvas.drawCircle(firstX + current * spacing, y, mRadius, mPaintFill);
    }
}
