/*
 * Holds one group of an expandable list: a title, a subtitle, a radial flag and an ordered list of
 * ExpandableListChild entries, each with its own name and selected flag. Every selection query
 * walks the list in index order and reads isSelected. The radial flag is stored, but none of this
 * class's own methods read it, so callers decide how many children may be selected.
 * generateConcatenatedSubtitle rebuilds the subtitle from the current selection, so the subtitle
 * matches the selection only after it is called.
 */
package com.ea.gp.thesims4companion.models;

import java.util.ArrayList;

public class ExpandableListGroup {
    private String mTitle;
    private String mSubTitle;
    private boolean mIsRadial;
    private ArrayList<ExpandableListChild> mChildList;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public boolean isRadial() {
        return mIsRadial;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this group.
     */
    public ArrayList<ExpandableListChild> getChildList() {
        return mChildList;
    }

    public int getChildCount() {
        return mChildList.size();
    }

    public void addChild(ExpandableListChild child) {
        mChildList.add(child);
    }

    public ExpandableListChild getChild(int index) {
        return mChildList.get(index);
    }

    /**
     * childList must hold at least one child, because the subtitle starts as the first child's
     * name and ArrayList.get(0) throws IndexOutOfBoundsException on an empty list. The list is
     * stored by reference, not copied.
     */
    public ExpandableListGroup(boolean isRadial, String title, ArrayList<ExpandableListChild> childList) {
        mIsRadial = isRadial;
        mTitle = title;
        mSubTitle = childList.get(0).getName();
        mChildList = childList;
    }

    /**
     * Returns the first selected child in list order, or null when none is selected.
     */
    public ExpandableListChild getSelectedChild() {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            ExpandableListChild child = getChild(i);
            if (child.isSelected()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the list position of the first selected child, not an id stored on the child, or -1
     * when none is selected.
     */
    public int getSelectedChildId() {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            ExpandableListChild child = getChild(i);
            if (child.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<ExpandableListChild> getSelectedChildren() {
        int childCount = getChildCount();
        ArrayList<ExpandableListChild> selectedChildren = new ArrayList<ExpandableListChild>();
        for (int i = 0; i < childCount; ++i) {
            ExpandableListChild child = getChild(i);
            if (child.isSelected()) {
                selectedChildren.add(child);
            }
        }
        return selectedChildren;
    }

    public ArrayList<Integer> getSelectedChildrenIds() {
        int childCount = getChildCount();
        ArrayList<Integer> selectedChildrenIds = new ArrayList<Integer>();
        for (int i = 0; i < childCount; ++i) {
            if (getChild(i).isSelected()) {
                selectedChildrenIds.add(i);
            }
        }
        return selectedChildrenIds;
    }

    public ArrayList<String> getSelectedChildrenNames() {
        int childCount = getChildCount();
        ArrayList<String> selectedChildrenNames = new ArrayList<String>();
        for (int i = 0; i < childCount; ++i) {
            ExpandableListChild child = getChild(i);
            if (child.isSelected()) {
                selectedChildrenNames.add(child.getName());
            }
        }
        return selectedChildrenNames;
    }

    /**
     * True when no child other than targetChild is selected, compared with equals. This also holds
     * when nothing is selected at all. Example: with A and B both selected, isOnlyChildSelected(A)
     * is false.
     */
    public boolean isOnlyChildSelected(ExpandableListChild targetChild) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            ExpandableListChild child = getChild(i);
            if (child.isSelected() && !child.equals(targetChild)) {
                return false;
            }
        }
        return true;
    }

    public void resetSelectedChildren() {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            getChild(i).setSelected(false);
        }
    }

    /**
     * Joins the names of selected children in list order with ", ". Example: A selected, B not, C
     * selected gives "A, C". With no selection the subtitle becomes empty, replacing the
     * first-child name set by the constructor.
     */
    public void generateConcatenatedSubtitle() {
        int childCount = getChildCount();
        mSubTitle = "";
        for (int i = 0; i < childCount; ++i) {
            ExpandableListChild child = getChild(i);
            if (child.isSelected()) {
                // An empty subtitle marks the first selected name, so no leading separator is
                // added.
                if (mSubTitle.equals("")) {
                    mSubTitle = child.getName();
                }
                else {
                    mSubTitle += ", " + child.getName();
                }
            }
        }
    }
}
