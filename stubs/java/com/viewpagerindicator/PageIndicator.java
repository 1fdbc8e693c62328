// Stand-in for PageIndicator of the ViewPagerIndicator library (com.viewpagerindicator): the type of a page
// indicator that follows a ViewPager.
package com.viewpagerindicator;

public interface PageIndicator
{
}
