/*
 * Plain activity-entry model with public fields; the names list starts empty and is reached only
 * through setWho and getWho.
 */
package com.ea.gp.thesims4companion.models;

import java.util.ArrayList;

public class ActivityItem implements IModel{
    public Integer userThumb;
    public String timestamp;
    public String action;
    public String object;
    public int itemThumb;
    public boolean isRead;
    public String id;
    private ArrayList<String> who;

    public ActivityItem(){
        this.who = new ArrayList<>();
    }

    public void setWho(String who){
        this.who.clear();
        this.who.add(who);
    }

    public void setWho(ArrayList<String> who){
        // Stores the caller's list, not a copy, so the single-name setWho later clears and refills
        // that same list.
        this.who = who;
    }

    public ArrayList<String> getWho() {
        return this.who;
    }
}
