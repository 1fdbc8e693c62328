/*
 * Lets an implementer receive the group and child index of a selected entry.
 */
package com.ea.gp.thesims4companion.interfaces;

public interface IExpandableRadialListCallbacks
{
    void selectCommonFiltersChild(int group, int child);
}
