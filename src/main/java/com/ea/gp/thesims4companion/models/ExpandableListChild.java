/*
 * A named list row with a selection flag, which starts false unless the constructor is given a
 * value.
 */
package com.ea.gp.thesims4companion.models;

public class ExpandableListChild {
    private String mName;
    private boolean mIsSelected;

    public String getName() { return mName; }
    public void setName(String name) { mName = name; }

    public void setSelected(boolean state) { mIsSelected = state; }
    public boolean isSelected() { return mIsSelected; }

    public ExpandableListChild(String name){
        mName = name;
        mIsSelected = false;
    }

    public ExpandableListChild(String name, boolean isSelected){
        mName = name;
        mIsSelected = isSelected;
    }

    /**
     * Matches by name alone, ignoring selection; two null names count as equal.
     */
    public boolean equals(ExpandableListChild o) {
        return this.mName == null ? o.getName() == null : this.mName.equals(o.getName());
    }

}
