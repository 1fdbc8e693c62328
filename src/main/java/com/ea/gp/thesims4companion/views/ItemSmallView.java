/*
 * Gallery tile showing one item's thumbnail, title, creator name, download and favourite counts,
 * and a badge for MTX content. setModel stores the item and refills every field. Gallery hides a
 * new tile, then calls startFadeIn with a staggered offset; that fade-in runs only once per view.
 */
package com.ea.gp.thesims4companion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.helpers.UIUtils;
import com.ea.gp.thesims4companion.misc.HAL;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;

public class ItemSmallView extends RelativeLayout {


    public ImageView mThumb;

    private TextView mAuthor;
    private TextView mTitle;
    private TextView mDownloadsStat;
    private TextView mFavsStat;

    private EAExchangeEnvelope model = null;
    private Animation mAnimationFadeIn;
    /**
     * Becomes true on the first fade-in and stays true when the tile is reused for another model.
     */
    private boolean mAnimated = false;

    public ItemSmallView(Context context) {
        super(context);
        init();
    }

    public ItemSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemSmallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        // Same 15 px used by Gallery for margins and spacing.
        int padding = 15;
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.shaped_item_background);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_small_view, this);
        mThumb = (ImageView) v.findViewById(R.id.pic);
        mTitle = (TextView) v.findViewById(R.id.itemName);
        mAuthor = (TextView) v.findViewById(R.id.itemAuthor);
        mDownloadsStat = (TextView) v.findViewById(R.id.gallery_item_stats_downloads_text);
        mFavsStat = (TextView) v.findViewById(R.id.gallery_item_stats_favs_text);

        mAnimationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.layout_fade_in);
    }

    /**
     * Fades in after the given offset in milliseconds; later calls do nothing.
     */
    public void startFadeIn(int offset) {
        if (!mAnimated) {
            this.mAnimationFadeIn.setStartOffset(offset);
            this.startAnimation(mAnimationFadeIn);
            mAnimated = true;
        }
    }

    private void updateFromModel() {
        if (model != null) {
            mTitle.setText(model.getName());
            mAuthor.setText(" " + model.getCreatorName());
            // Both counts arrive as strings and are parsed with Integer.parseInt, so a non-numeric
            // value throws NumberFormatException.
            mDownloadsStat.setText(HAL.transformNumber(Integer.parseInt(model.getDownloads())));
            mFavsStat.setText(HAL.transformNumber(Integer.parseInt(model.getFavorites())));
            // A reused tile hides the badge of the item it showed before.
            findViewById(R.id.mtxIV).setVisibility(model.isMTXContent() ? VISIBLE : GONE);

            if (model.thumb != null) {
                mThumb.setImageBitmap(model.thumb);
                // On tablets the thumbnail height is fixed at 360 px once a bitmap is set.
                if (UIUtils.isTablet(getContext())) {
                    mThumb.getLayoutParams().height = 360;
                }
            }
        }
    }

    public EAExchangeEnvelope getModel() {
        return model;
    }

    public void setModel(EAExchangeEnvelope model) {
        this.model = model;
        updateFromModel();
    }

    public boolean wasAnimated() {
        return mAnimated;
    }
}
