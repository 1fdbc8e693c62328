/*
 * A header-free row that inflates the user layout and shows an EAUser's display name and, when one
 * is given, an avatar drawable. All three constructors call init, which centers the content at the
 * top and finds the text and avatar views. setModel stores the user and redraws. getModel returns
 * the user as IModel, and UserList's click handler casts it back.
 */
package com.ea.gp.thesims4companion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.models.EAUser;
import com.ea.gp.thesims4companion.models.IModel;

public class UserView extends RelativeLayout {

    private TypefaceableTextView text;
    private EAUser model;
    private ImageView avatar;

    public UserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public UserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        // Layout params
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // Layout inflate
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With this as the root, the children attach directly to this view.
        inflater.inflate(R.layout.layout_user_view, this);

        // Update view references
        text = (TypefaceableTextView)findViewById(R.id.text);
        avatar = (ImageView)findViewById(R.id.avatar);
    }

    public void setModel(EAUser model) {
        this.model = model;

        updateFromModel();
    }

    private void updateFromModel() {
        if(model != null) {
            text.setText(model.getDisplayName());

            // The avatar is set only when getUserAvatar returns an Integer, which is used as a
            // drawable resource id; otherwise the previous image stays.
            if(model.getUserAvatar() != null && model.getUserAvatar() instanceof Integer) {
                avatar.setImageDrawable(getContext().getResources().getDrawable((Integer)model.getUserAvatar()));
            }
        }
    }

    /**
     * Returned as IModel, so callers cast it to EAUser to read user fields.
     */
    public IModel getModel() {
        return this.model;
    }
}
