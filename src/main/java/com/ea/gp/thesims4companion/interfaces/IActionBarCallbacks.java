/*
 * Lets an implementer receive new AdvancedFiltersData whenever a query is updated.
 */
package com.ea.gp.thesims4companion.interfaces;

import com.ea.gp.thesims4companion.models.AdvancedFiltersData;

public interface IActionBarCallbacks
{
    void onUpdateQuery(AdvancedFiltersData data);
}
