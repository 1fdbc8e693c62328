/*
 * Gives a ViewPager one inflated page view for each entry of the list it was given, in list order.
 * instantiateItem adds each view to the container and returns that same view as the page's key.
 * That is why isViewFromObject can compare by identity and destroyItem can remove the key as a
 * view.
 */
package com.ea.gp.thesims4companion.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.models.PurchasePage;

import java.util.ArrayList;

/**
 * The About the game pages: each shows its picture, title and, when it has one, description.
 */
public class PurchasePagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<PurchasePage> pages;

    public PurchasePagerAdapter(Context context, ArrayList<PurchasePage> pages) {
        inflater = LayoutInflater.from(context);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PurchasePage page = pages.get(position);
        // Not attached here; addView below attaches it, once.
        View view = inflater.inflate(R.layout.layout_purchase_page, container, false);
        ((ImageView) view.findViewById(R.id.purchase_page_image)).setImageResource(page.getImage());
        ((TextView) view.findViewById(R.id.purchase_page_title)).setText(page.getTitle());
        TextView description = (TextView) view.findViewById(R.id.purchase_page_description);
        description.setText(page.getDescription());
        // GONE rather than INVISIBLE, so a page without a description leaves no empty space.
        description.setVisibility(page.hasDescription() ? View.VISIBLE : View.GONE);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
