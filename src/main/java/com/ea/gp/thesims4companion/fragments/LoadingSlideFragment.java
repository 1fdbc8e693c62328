package com.ea.gp.thesims4companion.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.views.LoadingMessage;

/**
 * The last page of an item's picture pager while more pictures load: the animated loading message.
 */
public final class LoadingSlideFragment extends Fragment {

    public static LoadingSlideFragment newInstance() {
        return new LoadingSlideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_loading, container, false);
        ((LoadingMessage) view.findViewById(R.id.loading_msg)).startAnimation();
        return view;
    }
}
