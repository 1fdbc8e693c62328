// Stand-in for ReachBottomListener of the pull-to-refresh library fork (com.handmark.pulltorefresh.library).
package com.handmark.pulltorefresh.library;

public interface ReachBottomListener
{
    /** Called when a scroll reaches the bottom of the content. */
    void onBottomReached();
}
