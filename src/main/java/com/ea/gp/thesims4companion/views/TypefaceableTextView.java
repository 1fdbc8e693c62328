package com.ea.gp.thesims4companion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.managers.FontManager;

/**
 * A TextView in one of the bundled fonts of FontManager: the one the XML attribute fontName names
 * (a file name such as BentonSans-Book.otf), or FontManager.THE_SIMS_SANS when none is given.
 */
public class TypefaceableTextView extends TextView {

    public TypefaceableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceableTextView);
            String fontName = a.getString(R.styleable.TypefaceableTextView_fontName);
            a.recycle();
            Typeface font = fontName == null ? FontManager.getTypeface(context, FontManager.THE_SIMS_SANS)
                    : FontManager.getTypeface(context, fontName);
            // Keeps a textStyle given in XML.
            setTypeface(font, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        }
    }

    /**
     * Sets the text colour from a colour (or colour state list) resource.
     */
    public void setColorStyle(int colorRes) {
        setTextColor(getResources().getColorStateList(colorRes));
    }

    /**
     * Switches the text to the bold font, FontManager.THE_SIMS_SANS_BOLD.
     */
    public void setBoldTextStyle() {
        setTypeface(FontManager.getTypeface(getContext(), FontManager.THE_SIMS_SANS_BOLD));
    }
}
