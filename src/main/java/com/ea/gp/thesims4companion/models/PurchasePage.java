/*
 * Holds a purchase page's title, optional description and image resource id. No setters exist. The
 * two-argument constructor stores an empty description, which hasDescription reports as false.
 */
package com.ea.gp.thesims4companion.models;

public class PurchasePage {
    private String mTitle;
    private String mDescription;
    private int mImageResource;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getImage() {
        return mImageResource;
    }

    /**
     * Any non-empty string counts as a description.
     */
    public boolean hasDescription() {
        return !mDescription.equalsIgnoreCase("");
    }

    public PurchasePage(String title, int imageResource) {
        mTitle = title;
        mDescription = "";
        mImageResource = imageResource;
    }

    public PurchasePage(String title, String description, int imageResource) {
        mTitle = title;
        mDescription = description;
        mImageResource = imageResource;
    }
}
