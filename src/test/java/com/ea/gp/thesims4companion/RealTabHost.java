package com.ea.gp.thesims4companion;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: lets TabHost and its TabSpec run their own code, in place of Robolectric's default shadow, which keeps
 * tabs in a list of its own and has no TabWidget, so the support library's FragmentTabHost works as
 * on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
    /** Lets a TabSpec keep its own indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec
    {
    }
}
