/*
 * One page of an image slider: an ImageView that fits a bitmap centered in its bounds. newInstance
 * sets the page position, the lot flag and optionally the bitmap as plain fields. Only the bitmap
 * goes into the saved-instance bundle, and onCreate restores it from there.
 */
package com.ea.gp.thesims4companion.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ea.gp.thesims4companion.helpers.UIUtils;

public final class PlaceSlideFragment extends Fragment {
    private Bitmap mContent;
    private boolean isLot;
    private int pos;

    /**
     * This overload leaves mContent null, so the page shows no image unless onCreate restores a
     * bitmap from saved state.
     */
    public static PlaceSlideFragment newInstance(int position, boolean isLot) {
        PlaceSlideFragment f = new PlaceSlideFragment();

        f.pos = position;
        f.isLot = isLot;

        return f;
    }

    public static PlaceSlideFragment newInstance(Bitmap content, int position, boolean isLot) {
        PlaceSlideFragment f = newInstance(position, isLot);
        f.mContent = content;
        return f;
    }

    private static final String KEY_CONTENT = "TestFragment:Content";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the bitmap written by onSaveInstanceState; this works because Bitmap is
        // Parcelable.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getParcelable(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ImageView image = new ImageView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        image.setLayoutParams(params);
        image.setImageBitmap(mContent);

        // Both branches fit the image centered; a non-lot image also reports its baseline at its
        // bottom edge, which matters when a parent aligns children by baseline.
        if (UIUtils.isTablet(getActivity())) {

            image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if(!isLot) {
                image.setBaselineAlignBottom(true);
            }
        } else{

            image.setScaleType(ImageView.ScaleType.FIT_CENTER);


            if(!isLot) {
                image.setBaselineAlignBottom(true);
            }

        }

        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);


        return image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the bitmap even when it is null, and onCreate then restores null.
        outState.putParcelable(KEY_CONTENT, mContent);
    }

}
