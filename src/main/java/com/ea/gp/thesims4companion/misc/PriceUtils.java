package com.ea.gp.thesims4companion.misc;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ea.gp.thesims4companion.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Renders simoleon amounts with grouping and word placement taken from the device's default
 * locale.
 */
public class PriceUtils {
    /*
     * Format price
     *
     * @param context Context
     * @param priceStr Price value
     *
     * @return Formatted price value
     */
    @SuppressLint("UseValueOf")
    public static String getFormattedPrice(Context context, String priceStr) {
        // Throws NumberFormatException unless priceStr is a plain integer, e.g. "12.5" or "1,000"
        // fail.
        final Integer priceInt = new Integer(priceStr);
        // Grouping follows the locale: 12345 becomes "12,345" in English and "12.345" in German.
        NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        String price = numFormat.format(priceInt);
        // Format SIM-oleons text according to locale
        String locale = Locale.getDefault().getLanguage();
        // Only the language is compared. For fr, de and es the number comes first, then a space
        // and simoleon_formatted. Other languages place the number through the simoleon format
        // string, which must take one string argument.
        if (locale.equalsIgnoreCase(Locale.FRENCH.getLanguage()) ||
                locale.equalsIgnoreCase(Locale.GERMAN.getLanguage()) ||
                locale.equalsIgnoreCase("es")) {

            price += " " + context.getString(R.string.simoleon_formatted);

        }else {
            price = String.format(context.getString(R.string.simoleon), price);
        }
        return price;
    }

    /*
     * Format price
     *
     * @param context Context
     * @param price Price value
     *
     * @return Formatted price value
     */
    public static String getFormattedPrice(Context context, int price) {
        NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        String priceStr = "";
        // Format SIM-oleons text according to locale
        String locale = Locale.getDefault().getLanguage();
        if (locale.equalsIgnoreCase(Locale.FRENCH.getLanguage()) ||
                locale.equalsIgnoreCase(Locale.GERMAN.getLanguage()) ||
                locale.equalsIgnoreCase("es")) {
            priceStr += numFormat.format(price);
            priceStr += " " + context.getString(R.string.simoleon_formatted);

        }else {
            priceStr += String.format(context.getString(R.string.simoleon), numFormat.format(price));
        }
        return priceStr;
    }

    /*
     * Format price
     *
     * @param context Context
     * @param price Price value
     *
     * @return Formatted price value
     */
    public static String getFormattedPricePlus(Context context, int price) {
        NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        String priceStr = "";
        // Format SIM-oleons text according to locale
        String locale = Locale.getDefault().getLanguage();
        if (locale.equalsIgnoreCase(Locale.FRENCH.getLanguage()) ||
                locale.equalsIgnoreCase(Locale.GERMAN.getLanguage()) ||
                locale.equalsIgnoreCase("es")) {
            priceStr += numFormat.format(price);
            // In fr, de and es the plus follows the number, giving "1.000+" before the currency
            // text. Elsewhere it follows the whole formatted string.
            priceStr += "+ " + context.getString(R.string.simoleon_formatted);

        }else {
            priceStr += String.format(context.getString(R.string.simoleon), numFormat.format(price));
            priceStr += "+";
        }
        return priceStr;
    }

    /*
     * Format price
     *
     * @param context Context
     * @param priceLow Price low value
     * @param priceHigh Price high value
     *
     * @return Formatted price value
     */
    public static String getFormattedPriceRange(Context context, int priceLow, int priceHigh) {
        NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        String priceStr = "";
        // Format SIM-oleons text according to locale
        String locale = Locale.getDefault().getLanguage();
        if (locale.equalsIgnoreCase(Locale.FRENCH.getLanguage()) ||
                locale.equalsIgnoreCase(Locale.GERMAN.getLanguage()) ||
                locale.equalsIgnoreCase("es")) {
            // Each end is grouped separately and joined with " - ", e.g. "1,000 - 5,000", with the
            // currency text applied once to the whole range.
            priceStr += numFormat.format(priceLow) + " - " + numFormat.format(priceHigh);
            priceStr += " " + context.getString(R.string.simoleon_formatted);

        }else {
            priceStr += String.format(context.getString(R.string.simoleon),
                    numFormat.format(priceLow) + " - " + numFormat.format(priceHigh));
        }
        return priceStr;
    }
}
