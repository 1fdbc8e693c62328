/*
 * Maps integer font ids to font files in the app's assets/fonts folder and loads each Typeface
 * once, keeping it in a static cache for the life of the process. The int constants are indexes
 * into fontPath, so the two must stay in the same order and grow together. Callers either pass an
 * id directly or pass a bare file name, which a linear search turns into an id before it is served
 * from the same cache.
 */
package com.ea.gp.thesims4companion.managers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

import com.ea.gp.thesims4companion.views.Toast2;

public class FontManager {

    public static final int THE_SIMS_SANS                       = 0;
    public static final int THE_SIMS_SANS_BOLD                  = 1;
    public static final int THE_SIMS_SANS_BOLD_SC               = 2;
    public static final int THE_SIMS_SANS_SC                    = 3;

    public static final int BENTON_SANS_BOLD                    = 4;
    public static final int BENTON_SANS_BOLD_ITALIC             = 5;
    public static final int BENTON_SANS_BOLD_ITALIC_SC          = 6;

    public static final int BENTON_SANS_BOLD_SC                 = 7;

    public static final int BENTON_SANS_BOOK                    = 8;
    public static final int BENTON_SANS_BOOK_ITALIC             = 9;
    public static final int BENTON_SANS_BOOK_ITALIC_SC          = 10;

    public static final int BENTON_SANS_BOOK_SC                 = 11;

    public static final int BENTON_SANS_MEDIUM                   = 12;
    public static final int BENTON_SANS_MEDIUM_ITALIC            = 13;
    public static final int BENTON_SANS_MEDIUM_ITALIC_SC         = 14;

    public static final int BENTON_SANS_MEDIUM_SC               = 15;

    public static final int BENTON_SANS_REGULAR                 = 16;
    public static final int BENTON_SANS_REGULAR_ITALIC          = 17;
    public static final int BENTON_SANS_REGULAR_ITALIC_SC       = 18;

    public static final int BENTON_SANS_REGULAR_SC              = 19;

    public static final int BENTON_SANS_BLACK                   = 20;
    public static final int BENTON_SANS_BLACK_ITALIC            = 21;
    public static final int BENTON_SANS_BLACK_ITALIC_SC         = 22;

    public static final int BENTON_SANS_BLACK_SC                = 23;


    /**
     * Entries are bare file names; the "fonts/" folder prefix is added only when a file is loaded.
     */
    private static String[] fontPath = { // these must be in same order as the int font identifiers
            "The_Sims_Sans.ttf",
            "The_Sims_Sans-Bold.ttf",
            "The_Sims_Sans-Bold-SC.ttf",
            "The_Sims_Sans-SC.ttf",
            "BentonSans-Bold.otf",
            "BentonSans-BoldItalic.otf",
            "BentonSans-BoldItalicSC.otf",
            "BentonSans-BoldSC.otf",
		    "BentonSans-Book.otf",
		    "BentonSans-BookItalic.otf",
		    "BentonSans-BookItalicSC.otf",
		    "BentonSans-BookSC.otf",
		    "BentonSans-Medium.otf",
		    "BentonSans-MediumItalic.otf",
		    "BentonSans-MediumItalicSC.otf",
		    "BentonSans-MediumSC.otf",
		    "BentonSans-Regular.otf",
		    "BentonSans-RegularItalic.otf",
		    "BentonSans-RegularItalicSC.otf",
		    "BentonSans-RegularSC.otf",
            "BentonSans-Black.otf",
            "BentonSans-BlackItalic.otf",
            "BentonSans-BlackItalicSC.otf",
            "BentonSans-BlackSC.otf"
		    
    };

    private static final int NUM_OF_CUSTOM_FONTS = fontPath.length;

    /**
     * One slot per font file, null until that font is first requested. The array is sized from
     * fontPath, so it cannot fall out of step with the name list.
     */
    private static Typeface fonts[] = new Typeface[NUM_OF_CUSTOM_FONTS];



    public static Typeface getTypeface(Context context, int fontIdentifier) {
        // fontIdentifier must be in 0..NUM_OF_CUSTOM_FONTS-1, or the array access throws
        // ArrayIndexOutOfBoundsException before any asset is touched. For example, id 8 loads
        // fonts/BentonSans-Book.otf on its first call and returns that same cached object on later
        // calls.
        if (fonts[fontIdentifier] == null) {
            fonts[fontIdentifier] = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath[fontIdentifier]);
        }
        return fonts[fontIdentifier];
    }

    public static Typeface getTypeface(Context context, String fontPathIdentifier) {
        int i;

        // Convert the path to the fontIdentifier we use in getTypeface(Context, int);
        for (i = 0; i < NUM_OF_CUSTOM_FONTS; i++) {
            // Exact, case-sensitive match against the bare file name, so a name that includes the
            // fonts/ prefix will not match. A null name matches nothing and takes the fallback
            // below.
            if (fontPath[i].equals(fontPathIdentifier)) {
                break;
            }
        }

        // A search with no match leaves i equal to the array length. The code then falls back to
        // index 0 and shows a long toast that names the bad path.
        if (i == NUM_OF_CUSTOM_FONTS) {
            // we had bogus name for font, return the default simsFont
            i = THE_SIMS_SANS;
            Toast2.makeText(context, "Invalid font path: " + fontPathIdentifier, Toast.LENGTH_LONG).show();
        }


        return getTypeface(context, i);
    }


}
