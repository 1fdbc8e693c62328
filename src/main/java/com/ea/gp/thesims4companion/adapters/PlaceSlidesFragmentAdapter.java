/*
 * Serves one fragment per bitmap to a view pager. If the set is not marked definitive, an extra
 * loading fragment follows the last image. getItemPosition marks every page as changed, so the
 * pager rebuilds its fragments on each data change.
 */
package com.ea.gp.thesims4companion.adapters;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.ea.gp.thesims4companion.fragments.LoadingSlideFragment;
import com.ea.gp.thesims4companion.fragments.PlaceSlideFragment;

public class PlaceSlidesFragmentAdapter extends FragmentStatePagerAdapter {
    private Bitmap[] bitmaps;
    private boolean isLot;
    private boolean definitive;

    public PlaceSlidesFragmentAdapter(FragmentManager fragmentManager, Bitmap[] bitmaps, int position, boolean isLot, boolean definitive) {
        super(fragmentManager);
        this.bitmaps = bitmaps;
        this.isLot = isLot;
        this.definitive = definitive;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Example: with 3 bitmaps and definitive false, the count is 4 and position 3 gives the
        // loading slide.
        if(!definitive && position == bitmaps.length){
            Log.d("get Item loading",""+position);
            fragment = LoadingSlideFragment.newInstance();
        }else {
            Log.d("get Item",""+position);
            // The modulo keeps the index in range, so the position is passed on unchanged while
            // the bitmap index wraps.
            fragment = PlaceSlideFragment.newInstance(bitmaps[position%bitmaps.length], position,isLot);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return (definitive? bitmaps.length: bitmaps.length+1);
    }


    @Override
    public int getItemPosition(Object item) {
        // Returning POSITION_NONE makes the pager drop and recreate every fragment when
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }
}
