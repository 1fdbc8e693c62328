// Stand-in for ILoadingLayout of the pull-to-refresh library fork (com.handmark.pulltorefresh.library):
// the labels and font of the header shown while the list is pulled.
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;

public interface ILoadingLayout
{
    /** Text shown while the pull is not yet far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Text shown once letting go would start a refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    void setTextTypeface(Typeface tf);
}
