package com.ea.gp.thesims4companion.models;

import com.ea.gp.thesims4companion.helpers.LeftMenuBuilder;

/**
 * One row of the left menu: its place in the menu, its title and whether it can be chosen.
 */
public class RowItem {
    private LeftMenuBuilder.LEFT_MENU_POSITION position;
    private String title;
    private boolean enabled;

    public RowItem(LeftMenuBuilder.LEFT_MENU_POSITION position, String title, boolean enabled) {
        this.position = position;
        this.title = title;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The title, which the list adapter shows.
     */
    @Override
    public String toString() {
        return title;
    }
}
