/*
 * A vertical card that inflates the sim description layout and fills it from an EATraySimMetadata
 * model. It shows the sim's full name, an avatar bitmap or a loading animation, the aspiration and
 * primary trait icons, and up to three trait icons. Every constructor runs init, which finds the
 * child views. setModel stores the model and then calls updateFromModel, so the views are always
 * found before any model is drawn. Each icon id comes from TSMGApp.getAspirationId; a zero id
 * leaves that icon's drawable unchanged and marks it not clickable.
 */
package com.ea.gp.thesims4companion.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.InformationImageHelper;
import com.ea.gp.thesims4companion.models.EATraySimMetadata;

public class SimView extends LinearLayout {

    /**
     * Sizes the traits array and caps how many trackers are shown; init fills exactly three slots,
     * so changing it also needs matching layout ids.
     */
    private static final int MAX_TRAITS = 3;

    private ImageView simAvatar;
    private ImageView simLoading;
    private ImageView aspiration;
    private ImageView primaryTrait;
    private ImageView[] traits;
    private ImageView divider;
    private TextView simName;


    /**
     * Last model given to setModel; when it is null, updateFromModel changes nothing.
     */
    private EATraySimMetadata model;

    public SimView(Context context) {
        super(context);

        init();
    }

    public SimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    protected void init() {
        // The array must exist before init assigns the trait slots below.
        traits= new ImageView[MAX_TRAITS];
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With this as the root, the layout's children attach to this view, so the lookups below
        // search the inflated tree.
        View thisView = inflater.inflate(R.layout.layout_sim_description, this);
        simAvatar=(ImageView)thisView.findViewById(R.id.sim_avatar);
        simLoading=(ImageView)thisView.findViewById(R.id.sim_loading);
        simName =(TextView)thisView.findViewById(R.id.descSiminfoNameTV);
        aspiration = (ImageView)thisView.findViewById(R.id.aspiration);
        primaryTrait = (ImageView)thisView.findViewById(R.id.primaryTrait);
        traits[0] = (ImageView)thisView.findViewById(R.id.trait1);
        traits[1] = (ImageView)thisView.findViewById(R.id.trait2);
        traits[2] = (ImageView)thisView.findViewById(R.id.trait3);
        divider =(ImageView) thisView.findViewById(R.id.item_divider);
    }

    /**
     * GONE also removes the divider's space from the layout, not just its image.
     */
    public void hideDivider(){
        divider.setVisibility(GONE);
    }

    private void updateFromModel() {
        if(model != null) {
            simName.setText(model.firstName + " " + model.lastName);


            // The avatar's parent works as a framed box, so the whole box is hidden when there is
            // no avatar.
            View bckSimAvatar = (View) simAvatar.getParent();
                // model.avatar only decides which branch runs; the bitmap itself is fetched by
                // model.id.
                if(model.avatar != null) {
                    bckSimAvatar.setBackgroundResource(R.drawable.img_box);
                    simAvatar.setImageBitmap(InformationImageHelper.getImageById(model.id));
                    bckSimAvatar.setVisibility(VISIBLE);
                    simLoading.setVisibility(GONE);
                }else{
                    bckSimAvatar.setVisibility(GONE);
                    simLoading.setVisibility(VISIBLE);
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AnimationDrawable frameAnimation = (AnimationDrawable) simLoading.getBackground();
                            frameAnimation.start();
                        }
                    });
                }

            // Unless the aspiration icon key is present, both the aspiration and primary trait
            // icons keep their earlier image and clickable state.
            if(model.aspirationInfo != null && model.aspirationInfo.icon != null && model.aspirationInfo.icon.instance!=null){
                boolean clickable = false;
                int idAspiration = TSMGApp.getAspirationId(model.aspirationInfo.icon.instance);
                if(idAspiration != 0) {
                    aspiration.setImageDrawable(getResources().getDrawable(idAspiration));
                    clickable = true;
                }
                aspiration.setClickable(clickable);
                // Reset so the primary trait's clickability does not inherit the aspiration's
                // result.
                clickable = false;
                if(model.aspirationInfo.primaryTrait != null && model.aspirationInfo.primaryTrait.iconKey != null && model.aspirationInfo.primaryTrait.iconKey.instance != null){
                    int idPT = TSMGApp.getAspirationId(model.aspirationInfo.primaryTrait.iconKey.instance);
                    if(idPT != 0){
                        primaryTrait.setImageDrawable(getResources().getDrawable(idPT));
                        clickable = true;
                    }
                }
                primaryTrait.setClickable(clickable);
            }


            // Slots past the tracker's size keep their previous icon; for example, 2 trackers
            // update slots 0 and 1 only, and 5 trackers are cut to 3.
            if(model.webTraitTracker != null ){
                // Only as many traits as there are trait views
                int max = Math.min(model.webTraitTracker.size(), MAX_TRAITS);
                for (int i=0; i<max; i++){
                    boolean clickable = false;
                    // Assumes each tracker entry has a non-null iconKey.
                    int idTrait = TSMGApp.getAspirationId(model.webTraitTracker.get(i).iconKey.instance);
                    if(idTrait != 0) {
                        traits[i].setImageDrawable(getResources().getDrawable(idTrait));
                        clickable = true;
                    }
                    traits[i].setClickable(clickable);
                }
            }

        }
    }

    public EATraySimMetadata getModel() {
        return model;
    }

    public void setModel(EATraySimMetadata model) {
        this.model = model;
        updateFromModel();
    }


}
