/*
 * Horizontal row that inflates the loading-message layout and drives the frame animation of its
 * gem image. Gallery uses one for the first load and one for loading more. The image's drawable
 * must be an AnimationDrawable, or the cast in init fails.
 */
package com.ea.gp.thesims4companion.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ea.gp.thesims4companion.R;

public class LoadingMessage extends LinearLayout {

    private AnimationDrawable loadingAnimImg;

    public LoadingMessage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingMessage(Context context) {
        super(context);
        init();
    }

    protected void init() {
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_msg, this);

        ImageView loadAnim = (ImageView) this.findViewById(R.id.animatedGem);
        loadingAnimImg = (AnimationDrawable) loadAnim.getDrawable();
    }

    /**
     * Starting and stopping only affect the drawable's frames; showing or hiding the row is left
     * to the caller.
     */
    public void startAnimation(){
        loadingAnimImg.start();
    }

    public void stopAnimation(){
        loadingAnimImg.stop();
    }
}
