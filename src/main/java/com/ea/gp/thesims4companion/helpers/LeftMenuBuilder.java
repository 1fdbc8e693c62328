package com.ea.gp.thesims4companion.helpers;

import android.content.Context;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.models.RowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This small helper return's the items for the left menu of the application.
 * Depending on the user's log in the application, it creates different type of items.
 */
public class LeftMenuBuilder {
    /**
     * Names of the menu options for the application.
     */
    private static String[] menuOptionsTitles = null;
    /**
     * Both title arrays are loaded on the first call and kept for the life of the process. Later
     * resource changes, such as a new locale, are not picked up.
     */
    private static String[] menuOptionsTitlesNotLogged = null;

    /**
     * The possible positions inside the list. The increasing number will be related to the position in the list.
     */
    public enum LEFT_MENU_POSITION {
        /**
         * The positions must match the indexes used in buildMenu and the order of both string
         * arrays.
         */
        COMMUNITY(0), ACTIVITY(1), MY_LIBRARY(2), PROFILE(3), BUY_THE_SIMS_4(4),
        HELP_ABOUT(5), LOG_IN_OUT(6);

        private int position;

        /**
         * Pass the position in the list.
         * @param position the position in the list.
         */
        LEFT_MENU_POSITION(int position) {
            this.position = position;
        }

        public int getPosition() {
            return  this.position;
        }
    }

    public static List<RowItem> buildLeftMenu(Context context) {
        if (menuOptionsTitles == null) {
            menuOptionsTitles = context.getResources().getStringArray(R.array.menu_options_array);
        }

        if (menuOptionsTitlesNotLogged == null) {
            menuOptionsTitlesNotLogged = context.getResources().getStringArray(R.array.menu_options_array_not_logged);
        }

        // The login state is read on every call, so the menu should be rebuilt after logging in or
        // out.
        return TSMGApp.userController.isSomeoneLoggedIn() ? buildMenu(menuOptionsTitles, true) : buildMenu(menuOptionsTitlesNotLogged, false);
    }

    /**
     * Build the menu with the menu items names and the state enabled.
     * @param menuOptionsTitles The names of the menu items.
     * @param isEnabled The state enabled for the library and profile items.
     * @return A list with the menu options with the correct names and the correct state.
     */
    private static List<RowItem> buildMenu(String[] menuOptionsTitles, boolean isEnabled) {
        // Reads indexes 0 to 6, so each title array needs at least seven entries in
        // LEFT_MENU_POSITION order, or an ArrayIndexOutOfBoundsException is thrown. Only library
        // and profile depend on isEnabled; the other rows are always enabled.
        List<RowItem> leftItems = new ArrayList<>();

        RowItem row = new RowItem(LEFT_MENU_POSITION.COMMUNITY, menuOptionsTitles[0], true);
        leftItems.add(row);
        row = new RowItem(LEFT_MENU_POSITION.ACTIVITY, menuOptionsTitles[1], true);
        leftItems.add(row);
        row = new RowItem(LEFT_MENU_POSITION.MY_LIBRARY, menuOptionsTitles[2], isEnabled);
        leftItems.add(row);
        row = new RowItem(LEFT_MENU_POSITION.PROFILE, menuOptionsTitles[3], isEnabled);
        leftItems.add(row);
        row = new RowItem(LEFT_MENU_POSITION.BUY_THE_SIMS_4, menuOptionsTitles[4], true);
        leftItems.add(row);
        row = new RowItem(LEFT_MENU_POSITION.HELP_ABOUT, menuOptionsTitles[5], true);
        leftItems.add(row);
        row = new RowItem(LEFT_MENU_POSITION.LOG_IN_OUT, menuOptionsTitles[6], true);
        leftItems.add(row);

        return leftItems;
    }

}
