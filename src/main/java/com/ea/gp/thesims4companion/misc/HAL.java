package com.ea.gp.thesims4companion.misc;

import android.content.Context;
import android.content.res.Resources;

import com.ea.gp.thesims4companion.R;

import java.lang.reflect.Field;
import java.util.Locale;

public class HAL
{
    public static final int GENDER_MALE = 4096;
    public static final int GENDER_FEMALE = 8192;


    /**
     * Each marker is {TAG.text}. Group 1 captures up to the first '}', so the text cannot contain
     * '}'.
     */
    protected static final String REG_SINGULAR = "\\{S1\\.([^}]*)\\}";
    protected static final String REG_SINGULAR_ZERO = "\\{S0\\.([^}]*)\\}";
    protected static final String REG_PLURAL = "\\{P1\\.([^}]*)\\}";
    protected static final String REG_PLURAL_ZERO = "\\{P0\\.([^}]*)\\}";

    protected static final String REG_MALE = "\\{M0\\.([^}]*)\\}";
    protected static final String REG_FEMALE = "\\{F0\\.([^}]*)\\}";

    /**
     * Gets a string from the apps' resources on its hash. If the string is not found, the default string is genderized and returned.
     *
     * @param defaultString the default string to return
     * @param hash          the hash of the desired string
     * @param gender        the gender used to choose the gendered parts of the string
     * @param context       the context to perform the gets
     * @return the string in the current locale
     */
    public static CharSequence translate(String defaultString, String hash, int gender, Context context)
    {
        // The resource name is "hal_" plus the hash, looked up by reflection on R.string.
        String id = "hal_" + hash;

        try
        {
            Field field = R.string.class.getField(id);
            String result = context.getResources().getString(field.getInt(null));
            return genderize(result, gender);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        // Any lookup failure falls back to the default string, which is still genderized.
        return genderize(defaultString, gender);
    }

    /**
     * Same lookup as translate but without genderize, so {M0.…} and {F0.…} markers stay in the
     * text.
     */
    public static CharSequence translateRoomOrLot(String defaultString, String hash, Context context)
    {
        String id = "hal_" + hash;

        try
        {
            Field field = R.string.class.getField(id);
            return context.getResources().getString(field.getInt(null));
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }


        return defaultString;
    }

    /**
     * For GENDER_MALE, "{M0.he}{F0.she} left" becomes "he left". Any other gender value leaves all
     * markers in place.
     */
    private static String genderize(String defaultString, int gender)
    {
        switch (gender)
        {
            case GENDER_MALE:
                defaultString = defaultString.replaceAll(REG_FEMALE, "").replaceAll(REG_MALE, "$1");
                break;

            case GENDER_FEMALE:
                defaultString = defaultString.replaceAll(REG_MALE, "").replaceAll(REG_FEMALE, "$1");
                break;
        }

        return defaultString;
    }

    /**
     * Formats a string as a plural if the given quantity isn't empty or '1'. Otherwise formats as a singular.
     *
     * @param defaultString the string to format
     * @param quantity      the amount or quantity returned by a responder
     * @return the singular or plural formatted string
     */
    public static String pluralize(String defaultString, String quantity)
    {
        // Only "" and "1" count as singular, so "0" is plural; quantity must not be null. E.g.
        // "{S1.item}{P1.items}" with "3" gives "items".
        if (quantity.isEmpty() || quantity.equals("1"))
        {
            defaultString = defaultString.replaceAll(REG_PLURAL, "").replaceAll(REG_SINGULAR, "$1");
            defaultString = defaultString.replaceAll(REG_PLURAL_ZERO, "").replaceAll(REG_SINGULAR_ZERO, "$1");
        }
        else
        {
            defaultString = defaultString.replaceAll(REG_SINGULAR, "").replaceAll(REG_PLURAL, "$1");
            defaultString = defaultString.replaceAll(REG_SINGULAR_ZERO, "").replaceAll(REG_PLURAL_ZERO, "$1");
        }

        return defaultString;
    }

    public static String transformNumber(Integer number)
    {
        // Integer division truncates: 1999 gives "1k" and 999 gives "999". Negative numbers are
        // never abbreviated.
        return (number >= 1000)? String.valueOf(number / 1000) + "k": String.valueOf(number);
    }

    public static String getLocalizedURL(String URL){

        String language = Locale.getDefault().getLanguage();

        // Any language not listed gets en_US. The path is appended to URL with nothing inserted
        // between.
        if(language.equalsIgnoreCase("es")) URL = URL + "es_ES/news?mobile=true";
        else if(language.equalsIgnoreCase("de")) URL = URL + "de_DE/news?mobile=true";
        else if(language.equalsIgnoreCase("fr")) URL = URL + "fr_FR/news?mobile=true";
        else if(language.equalsIgnoreCase("it")) URL = URL + "it_IT/news?mobile=true";
        else  URL = URL + "en_US/news?mobile=true";

        return URL;
    }

    public static String getNeutralURL(String URL){

        URL = URL + "news?mobile=true";

        return URL;
    }
}
